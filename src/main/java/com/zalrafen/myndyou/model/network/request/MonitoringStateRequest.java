/*
 * Body shared by the three monitor switches, sending a single flag as is_monitor_on.
 */
package com.zalrafen.myndyou.model.network.request;

import com.google.gson.annotations.SerializedName;

public class MonitoringStateRequest {
    @SerializedName("is_monitor_on")
    public boolean isMonitoringOn;

    public MonitoringStateRequest(boolean isMonitoringOn) {
        this.isMonitoringOn = isMonitoringOn;
    }
}
