package com.mirolio;

import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call returns a new empty mutable list, so callers may append their own packages.
 */
public class TargetSpecificPackages {

    // This class is responsible to save target specific react packages
    public static List<ReactPackage> getTargetSpecificPackages() {
        return new ArrayList<>();
    }
}
