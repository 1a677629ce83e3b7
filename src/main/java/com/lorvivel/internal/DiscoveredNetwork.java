package com.lorvivel.internal;

/**
 * The network a discovery scan ran on (NetworkScanResult.origin). timestamp is in milliseconds.
 */
public class DiscoveredNetwork {
    public String connectionType;
    public String localIp;
    public String remoteIp;
    public String macAddress;
    public String gatewayIp;
    public long timestamp;
}
