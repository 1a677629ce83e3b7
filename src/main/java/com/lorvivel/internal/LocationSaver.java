package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a reported location (LocationHandlerJob / LocationHandlerService): keeps it as the last
 * known location, writes it to the location table and, when asked, syncs it at once.
 */
public class LocationSaver {

    public Context context;

    public LocationSaver(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps the location as the last known one and returns its time.
     */
    public long getLocationTime(LocationSnapshot location) {
        try {
            JSONObject json = new JSONObject();
            json.put("lat", location.latitude);
            json.put("lon", location.longitude);
            json.put("accuracy", location.accuracy);
            json.put("provider", location.provider);
            json.put("time", location.time);
            PreferenceStore.getInstance(context).setLastKnownLocation(json.toString());
        } catch (JSONException e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.DATA, "LocationSaver", "getLocationTime()", e);
        }
        return location.time;
    }

    /**
     * source is the LocationSource ordinal and triggerSource the SyncSource ordinal, as
     * LorvivelUtils.reportLocation sends them.
     */
    public void saveLocation(LocationSnapshot location, int source, int triggerSource, boolean forceSync) {
        LocationsLoggingTableHandler.LocationSource[] sources = LocationsLoggingTableHandler.LocationSource.values();
        LocationsLoggingTableHandler.LocationSource locationSource = (source >= 0 && source < sources.length)
                ? sources[source] : LocationsLoggingTableHandler.LocationSource.none;
        LocationsLoggingTableHandler.getInstance().logLocation(context, location.toLocation(), locationSource);
        if (forceSync) {
            SyncSource[] syncSources = SyncSource.values();
            SyncSource syncSource = (triggerSource >= 0 && triggerSource < syncSources.length)
                    ? syncSources[triggerSource] : SyncSource.LocationUpdate;
            SyncManager.getInstance().syncTypes(context, true, syncSource,
                    new SyncType[]{SyncType.SILENT_PUSH_LOCATION});
        }
    }
}
