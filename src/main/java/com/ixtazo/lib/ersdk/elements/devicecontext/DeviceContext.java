/*
 * Both fields start null until a caller assigns an App and a Device.
 */
package com.ixtazo.lib.ersdk.elements.devicecontext;

/**
 * The app and the device an event comes from; serialised with Gson for the JavaScript SDK.
 */
public class DeviceContext {
    public App app;
    public Device device;
}
