/*
 * Public fields that Gson writes under these exact names within DeviceContext.
 */
package com.ixtazo.lib.ersdk.elements.devicecontext;

public class App {
    public String appInstanceReference;
    public String appName;
    public String appVersion;
}
