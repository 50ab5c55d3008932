/*
 * One public field, written by Gson within DeviceContext under its name.
 */
package com.ixtazo.lib.ersdk.elements.devicecontext;

public class Device {
    public String deviceType;
}
