/*
 * Declares an empty class holding no fields, methods or behaviour.
 */
package com.ixtazo.twpublishing.utils;

public class DialogUtil {
}
