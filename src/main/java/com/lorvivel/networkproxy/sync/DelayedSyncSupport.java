/*
 * An IntentService path for delayed syncs. It accepts only intents with action DELAYED_SYNC, in
 * any letter case, and a "types" array. It parses the source and the types through SyncHelper,
 * clears the PreferenceStore flag keyed by the request id, and passes the types to
 * SyncManager.syncTypes.
 */
package com.lorvivel.networkproxy.sync;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.SyncHelper;
import com.lorvivel.internal.SyncManager;

public class DelayedSyncSupport extends IntentService {

    protected DelayedSyncSupport () {
        super(null);
    }

    @Override
    public void onHandleIntent (@Nullable Intent intent) {

        boolean validIntent = intent != null && !TextUtils.isEmpty(intent.getAction())
                && intent.getAction().equalsIgnoreCase("DELAYED_SYNC") && intent.getStringArrayExtra("types") != null;

        // This check also rejects a null intent, in which case the log line prints null.
        if (!validIntent) {
            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, "DelayedSyncSupport", "onHandleIntent", "Invalid intent: " + intent);
            return;
        }

        // Intents without REQUEST_ID fall back to a fixed default id, so all of their flags share
        // one key.
        int requestCode = intent.getIntExtra("REQUEST_ID", 802160643);
        String sourceStr = intent.getStringExtra("source");
        SyncSource source = SyncHelper.parseSyncSource(getApplicationContext(), sourceStr, SyncSource.DelayedSync);
        String[] syncTypes = intent.getStringArrayExtra("types");

        SyncType[] types = SyncHelper.parseSyncTypes(getApplicationContext(), syncTypes);

        // mark the delayed request as handled
        PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext());
        String tag = String.valueOf(requestCode);
        // The flag is cleared before the empty-types check, so a request whose types all fail to
        // parse still counts as handled.
        ps.preferences.edit().putBoolean(tag, false).apply();

        if (types.length == 0) {
            return;
        }

        SyncManager.getInstance().syncTypes(getApplicationContext(), true, source, types);
    }
}
