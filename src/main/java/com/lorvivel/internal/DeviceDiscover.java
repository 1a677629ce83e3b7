/*
 * Probes single hosts for reachability and MAC address and collects the ones that answer. Each
 * DiscoverRunnable turns a 32-bit address into dotted form, and scanHost checks and resolves it.
 * Hosts with a MAC are appended to the shared devices list under lock. resolveMac asks the gateway
 * directly and other hosts through ARP. ConnectionInfo is filled as scanHost marks it: gateway
 * holds the IP, macAddress the UP/DOWN state, ipAddress the MAC.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DeviceDiscover {

    public ThreadPoolExecutor executor;
    public List<ConnectionInfo> devices;
    public String network;
    public final String gateway;
    public final Object lock = new Object();
    public long timestamp;
    public Context context;

    public DeviceDiscover(Context context, String ssid, String gateway, long timestamp) {
        this.context = context;
        devices = new ArrayList<>(10);
        network = ssid;
        // Core and max size are both 10 and the queue is unbounded, so extra tasks wait in the
        // queue; DiscardPolicy only drops tasks once the pool is shut down.
        executor = new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());
        this.gateway = gateway;
        this.timestamp = timestamp;
    }

    public final boolean isNullMac(ConnectionInfo info) {
        // Compares ipAddress, the field scanHost fills with the resolved MAC, and ignores case.
        return "00:00:00:00:00:00".equalsIgnoreCase(info.ipAddress);
    }

    public static String resolveMac(DeviceDiscover discover, String endpoint) {
        String mac = "00:00:00:00:00:00";

        // The gateway goes through getMacByHost, and a socket or host lookup failure is logged and
        // leaves the null MAC; every other host uses the ARP lookup.
        if (discover.gateway.equalsIgnoreCase(endpoint)) {
            try {
                mac = LorvivelUtils.getMacByHost(endpoint);
            } catch (SocketException e) {
                Logger.logException(discover.context, Logger.Level.ERROR, Logger.Category.NETWORK, "DeviceDiscover", "resolveMacAddress", e);
            } catch (UnknownHostException e) {
                Logger.logException(discover.context, Logger.Level.ERROR, Logger.Category.NETWORK, "DeviceDiscover", "resolveMacAddress", e);
            }
        } else {
            mac = LorvivelUtils.getArpMacAddress(discover.context, endpoint);
        }

        return mac;
    }

    public final String checkReachability(InetAddress addr) throws IOException {
        // Waits up to 300 ms; an IOException from the probe propagates through scanHost to run.
        return addr.isReachable(300) ? "UP" : "DOWN";
    }

    public final void sendDiscoverBroadcast(boolean success, String reason) {
        Intent intent = new Intent();
        intent.setAction("lorvivel_network_discover_completed");
        intent.putExtra("lorvivel_network_discover_success_flag", success);
        // TextUtils.isEmpty also covers null, so a null or empty reason adds no description extra.
        if (!TextUtils.isEmpty(reason)) {
            intent.putExtra("lorvivel_network_discover_description", reason);
        }
        context.sendBroadcast(intent);
    }

    public final void addDevice(ConnectionInfo device) {
        // run may call this from several threads, so adds go through lock; a null result (no MAC
        // or a failed probe) is skipped.
        synchronized (lock) {
            if (device != null) {
                devices.add(device);
            }
        }
    }

    public class DiscoverRunnable implements Runnable {

        public final String baseAddress;

        public DiscoverRunnable(long address) {
            String result = "";
            // Takes bytes from most to least significant: 167772161 (0x0A000001) gives 10, 0, 0, 1
            // and "10.0.0.1.", then the trailing dot is cut off; bits above the lowest 32 are
            // ignored.
            for (int i = 3; i > -1; --i) {
                result += ((address >> i * 8) & 0xFF) + ".";
            }

            baseAddress = result.substring(0, result.length() - 1);
        }

        /**
         * @param address - not in long format - 10.0.0.1
         * @return populated {@link ConnectionInfo} with MAC address, if there's no MAC resolved NULL is returned
         * @throws IOException if the host lookup or reachability check fails
         */
        public final ConnectionInfo scanHost(String address) throws IOException {
            // Fast fail from thread
            if (Thread.interrupted()) {
                // Thread.interrupted also clears the interrupt flag, so the interruption is
                // consumed here.
                return null;
            }

            // Preparing connection
            ConnectionInfo info = new ConnectionInfo();
            info.name = network;
            info.timestamp = timestamp;

            // discover logic
            info.gateway = address; // IP Address

            InetAddress addr = InetAddress.getByName(address);
            info.macAddress = checkReachability(addr); // reachability: UP or DOWN
            info.ipAddress = resolveMac(DeviceDiscover.this, address);  // resolved MAC, may be the null MAC

            // repeats up to 2 times to get the MAC address
            if (isNullMac(info)) {
                // With i starting at 1, the loop runs at most twice more, so a host gets three MAC
                // lookups in all; the loop's own test is case-sensitive while isNullMac ignores
                // case.
                int i = 1;
                do {
                    info.macAddress = checkReachability(addr);
                    info.ipAddress = resolveMac(DeviceDiscover.this, address);
                    if ("00:00:00:00:00:00".equals(info.ipAddress)) {
                        i++;
                    } else {
                        break;
                    }
                } while (i <= 2);
            }

            // A host whose MAC never resolved is dropped, whether it was UP or DOWN.
            if (isNullMac(info)) {
                return null;
            }

            return info;
        }

        @Override
        public void run() {
            try {
                ConnectionInfo ci = scanHost(baseAddress);
                addDevice(ci);
            } catch (IOException e) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.UTILS, "DeviceDiscover", "DiscoverRunnable", e);
                // Passing null adds nothing, so a failed probe leaves no entry; only IOException
                // is caught here.
                addDevice(null);
            }
        }
    }
}
