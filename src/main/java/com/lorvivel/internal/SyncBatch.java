/*
 * Holds one batch of device rows to upload along with the time range it covers, so the rows can be
 * deleted by that range after a successful upload.
 */
package com.lorvivel.internal;

import org.json.JSONArray;

public class SyncBatch {
    public SyncBatch(long startTime, long endTime, JSONArray devices) {

        this.startTime = startTime;
        this.endTime = endTime;
        this.devices = devices;
    }

    public long startTime;
    public long endTime;

    public JSONArray devices;
}
