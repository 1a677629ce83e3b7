package com.lorvivel.internal;

/**
 * One host found on the local network. DeviceDiscover fills name with the SSID, gateway with the
 * host's IP, macAddress with its reachability (UP or DOWN) and ipAddress with its MAC.
 */
public class ConnectionInfo {

    public String name;
    public long timestamp;
    public String gateway;
    public String macAddress;
    public String ipAddress;
}
