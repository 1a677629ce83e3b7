package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.lorvivel.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One LAN discovery run (NetworkDiscoverJobService / NetworkDiscoverIntentService): every host of
 * the wifi's /24 network is probed through DeviceDiscover; the network and the devices found are
 * stored (lorvivel_discovered_networks / _devices) and DeviceDiscover's completion broadcast is sent.
 */
public class NetworkDiscover {

    public volatile boolean discovering;
    public DeviceDiscover deviceDiscover;

    public void startDiscover(final Context context) {
        final Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        String gateway = LorvivelUtils.getGatewayIp(appContext);
        DhcpInfo dhcpInfo = wifiManager != null ? wifiManager.getDhcpInfo() : null;
        final DeviceDiscover discover = new DeviceDiscover(appContext,
                wifiManager != null && wifiManager.getConnectionInfo() != null ? wifiManager.getConnectionInfo().getSSID() : null,
                gateway != null ? gateway : "", System.currentTimeMillis());
        deviceDiscover = discover;
        if (dhcpInfo == null || dhcpInfo.ipAddress == 0 || !LorvivelUtils.isConnectedToRouter(appContext)) {
            discover.sendDiscoverBroadcast(false, "Not connected to a wifi network");
            return;
        }
        discovering = true;
        final String dnsIp = LorvivelUtils.intToIp(dhcpInfo.dns1);
        // ipToLong gives the first host of the /24 network (x.x.x.1).
        long firstHost = LorvivelUtils.ipToLong(LorvivelUtils.intToIp(dhcpInfo.ipAddress));
        for (int i = 0; i < 254; i++) {
            discover.executor.execute(discover.new DiscoverRunnable(firstHost + i));
        }
        discover.executor.shutdown();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    discover.executor.awaitTermination(5, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    Logger.logException(appContext, Logger.Level.ERROR, Logger.Category.NETWORK, "NetworkDiscover", "startDiscover()", e);
                }
                if (!discovering) {
                    return;
                }
                discovering = false;
                List<ConnectionInfo> devices;
                synchronized (discover.lock) {
                    devices = new ArrayList<>(discover.devices);
                }
                storeNetwork(appContext, discover, devices, dnsIp);
                LorvivelUtils.storeDiscoveredDevices(appContext, devices);
                discover.sendDiscoverBroadcast(true, null);
            }
        }, "NetworkDiscover").start();
    }

    public void stopDiscover() {
        discovering = false;
        if (deviceDiscover != null) {
            deviceDiscover.executor.shutdownNow();
            deviceDiscover.sendDiscoverBroadcast(false, "Discovery stopped");
        }
    }

    /**
     * The network row ChannelsSyncTask reads the devices by (nuid and timestamp). The gateway's MAC
     * comes from its own scan result, where ConnectionInfo.gateway holds the IP and ipAddress the
     * MAC (see DeviceDiscover.scanHost).
     */
    public final void storeNetwork(Context context, DeviceDiscover discover, List<ConnectionInfo> devices, String dnsIp) {
        String gatewayMac = null;
        for (ConnectionInfo device : devices) {
            if (discover.gateway.equals(device.gateway)) {
                gatewayMac = device.ipAddress;
            }
        }
        ContentValues values = new ContentValues();
        values.put("nuid", discover.network);
        values.put("timestamp", discover.timestamp);
        values.put("gateway_ip", discover.gateway);
        values.put("gateway_mac", gatewayMac);
        values.put("dns_ip", dnsIp);
        DataCollectionUtils.insertRecord(context, "lorvivel_discovered_networks", values);
    }
}
