/*
 * Groups a start time, end time, event name and SimulateEventCallBack into one object. The
 * constructor copies its four arguments into public fields without checks.
 */
package com.lorvivel.internal;

import com.lorvivel.sdk.service.SimulateEventCallBack;

public class SimulateEventTask {
    public long startTime;
    public long endTime;
    public String eventName;
    public SimulateEventCallBack callback;

    public SimulateEventTask(long startTime, long endTime, String eventName, SimulateEventCallBack callback) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.eventName = eventName;
        this.callback = callback;
    }
}
