/*
 * Pairs a DiscoveredNetwork with the devices found on it.
 */
package com.lorvivel.internal;

import java.util.ArrayList;
import java.util.List;

public class NetworkScanResult {

    public DiscoveredNetwork origin;

    public List<ConnectionInfo> devices;

    public NetworkScanResult() {
        devices = new ArrayList<ConnectionInfo>(10);
    }

    public NetworkScanResult(DiscoveredNetwork network, List<ConnectionInfo> result) {
        this.origin = network;
        // Stores the caller's list itself, not a copy, so later changes to it show here.
        this.devices = result;
    }
}
