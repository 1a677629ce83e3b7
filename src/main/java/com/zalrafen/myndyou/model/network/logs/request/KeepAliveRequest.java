/*
 * Keepalive body: the caller supplies the battery level and token, and the constructor captures
 * the device and time-zone fields from the system.
 */
package com.zalrafen.myndyou.model.network.logs.request;

import android.os.Build;

import java.util.Date;
import java.util.TimeZone;

public class KeepAliveRequest {
    public double batteryLevel;
    public String token;
    public int appVersionCode = 83;
    int offsetInHours;
    String deviceName = Build.MODEL;
    String deviceMan = Build.MANUFACTURER;
    int androidApiVersion = Build.VERSION.SDK_INT;
    private int offsetInMilliseconds;

    public KeepAliveRequest(double batteryLevel, String token) {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();


        this.batteryLevel = batteryLevel;
        this.token = token;
        // The offset at the current instant includes daylight saving, and integer division
        // truncates toward zero: +5:30 is 19800000 ms, which gives 5 hours, and -3:30 gives -3.
        offsetInMilliseconds = tz.getOffset(now.getTime());
        offsetInHours = offsetInMilliseconds / (60 * 60 * 1000);

    }
}
