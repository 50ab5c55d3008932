package com.ixtazo.lib.ersdk.network;

/**
 * Network connectivity changed listener
 */
public interface NetworkConnectivityChangeListener {

    /**
     * Called when the network connectivity changes
     *
     * @param connectionType      Type of the new connection
     * @param connectedToNetwork  If connectied to network
     * @param connectedToInternet If connected to internet
     */
    void onConnectionChanged(int connectionType, boolean connectedToNetwork, boolean connectedToInternet);
}
