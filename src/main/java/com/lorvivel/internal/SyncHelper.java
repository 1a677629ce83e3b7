/*
 * Static helpers for the sync code: a bitmap downsampling factor, lenient parsing of sync source
 * and sync type names, and starting location collection once location access is granted. The
 * parsers log bad names and fall back to fixed results instead of throwing.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

public class SyncHelper {
    /**
     * Example: a 4000x3000 image for an 800x600 target gives round(5.0) twice, so 5. For 1000x700
     * against 600x600 the ratios round to 2 and 1, and the smaller, 1, wins. When neither side
     * exceeds the target, the factor stays 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight)
    {
        int height=options.outHeight;
        int width=options.outWidth;
        int inSampleSize=1;
        if(height>reqHeight || width>reqWidth){
            final int halfWidth=Math.round((float)width/(float)reqWidth);
            final int halfHeight=Math.round((float)height/(float)reqHeight);
            inSampleSize=Math.min(halfHeight,halfWidth);
        }
        return inSampleSize;
    }

    /**
     * @param context
     * @param syncSource - as string
     * @param defaultSyncSource - default sync source to use in case nothing was sent
     * @return syncSource
     */
    public static SyncSource parseSyncSource(Context context, String syncSource, SyncSource defaultSyncSource) {
        // Names must match the enum constant exactly. Null or empty uses the default, and an
        // unknown name gives ErrorCantExtractSource.
        if (!TextUtils.isEmpty(syncSource)) {
            try {
                return SyncSource.valueOf(syncSource);
            } catch (IllegalArgumentException e) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, "SyncHelper", "getSyncSource", e);
                return SyncSource.ErrorCantExtractSource;
            }
        }

        return defaultSyncSource;
    }

    /**
     * Converts <code>String[] requestedSyncs</code> to <code>SyncType[]</code>
     *
     * @param requestedSyncs - String array with SyncType enum names.
     *                       <code>null</code> gives an empty array
     * @return Array of <code>SyncType</code> values. In case of parse error - empty array is returned
     */
    public static SyncType[] parseSyncTypes(Context context, String[] requestedSyncs) {
        if (requestedSyncs == null) {
            return new SyncType[]{};
        }
        SyncType[] types = new SyncType[requestedSyncs.length];
        for (int i = 0; i < requestedSyncs.length; i++) {
            try {
                // Names are upper-cased first, so "device_state" parses to DEVICE_STATE.
                types[i] = SyncType.valueOf(requestedSyncs[i].toUpperCase());
            } catch (IllegalArgumentException e) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, "SyncHelper", "getSyncTypes", e);
                // One unknown name discards the whole array, not just that entry.
                return new SyncType[]{};
            }
        }
        return types;
    }

    public static void requestLocationSync(Context ctx) {
        boolean isLocationGranted = StateAlertManager.getInstance().handleLocationRequest(ctx);

        // Nothing happens unless StateAlertManager reports location as granted.
        if (isLocationGranted) {
            DataProviderManager providerManager = DataProviderManager.getInstance();
            DataProvider locationDataProvider = providerManager.providers.get(DataProvider.DataType.LOCATION);
            // A NetworkSyncProvider is registered only when none exists for LOCATION or the
            // existing one is not started. startAll is then called on the manager.
            if (locationDataProvider == null || !locationDataProvider.isStarted()) {
                providerManager.register(
                        new NetworkSyncProvider(ctx, DataProvider.DataType.LOCATION));
                // start all data providers
                providerManager.startAll();
            }
        }
    }
}
