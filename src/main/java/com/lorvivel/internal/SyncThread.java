/*
 * Under DeviceStateMonitor's shared lock, samples device state and queues it for upload. For sync
 * types 1 to 3 it queries a set of device readings, updates the charging and connectivity state,
 * and reacts when the screen turns on or airplane mode changes. The non-null readings are inserted
 * through CommandBuilder, and the monitor saves its state when anything was inserted or changed.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;

import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.ArrayList;
import java.util.List;

public class SyncThread extends Thread {

    public final DeviceStateMonitor collector;
    public final int syncType;

    public SyncThread(DeviceStateMonitor collector, int syncType) {
        this.collector = collector;
        this.syncType = syncType;
    }

    @Override
    public void run() {
        // The shared lock serialises runs of this thread, so two runs cannot interleave their
        // before-and-after state comparisons.
        synchronized (DeviceStateMonitor.lock) {
            // Ends quietly if there is no context reference, the context has been collected, or
            // Lorvivel is in the foreground.
            if (collector.contextRef == null) {
                return;
            }
            Context context = collector.contextRef.get();
            if (context == null) {
                return;
            }
            if (PreferenceStore.getInstance(context).isLorvivelForeground()) {
                return;
            }
            boolean changed = false;
            List<ContentValues> data = null;
            if (syncType == 1 || syncType == 2 || syncType == 3) {
                // Both flags are copied before the monitors update the state; the airplane flag is
                // kept negated and is compared with the negated new value below.
                boolean previousScreenOn = collector.state.screenWasOn;
                boolean previousAirplaneMode = !collector.state.airPlaneWasOn;
                data = new ArrayList<>(4);
                data.add(collector.queryBluetoothState(context));
                data.add(collector.queryBatteryState(context));
                data.add(collector.queryWifiState(context));
                data.add(this.collector.queryProviders(context));
                data.add(this.collector.queryRingerMode(context));
                data.add(this.collector.querySoundMode(context));
                data.add(this.collector.queryEarphonesConnected(context));
                data.add(this.collector.queryMusicActive(context));
                data.add(this.collector.queryScreenOrientation(context));
                // Both monitors are called before their results are combined, so short-circuit
                // evaluation cannot skip either one.
                boolean one = collector.monitorChargingState(context);
                boolean two = collector.monitorConnectivityState(context);
                changed = one || two;
                // The screen was off at the last check and is on now
                if (collector.state.screenWasOn && !previousScreenOn) {
                    WakeupManager.getInstance().onScreenOn(context);
                }

                // If the airplane mode was changed
                if (!collector.state.airPlaneWasOn != previousAirplaneMode) {
                    WakeupManager.getInstance().onAirplaneModeChanged(context);

                    // if the airplane mode is no longer active, sync
                    if (!collector.state.airPlaneWasOn) {
                        DataCollectionUtils.syncWithServerIfNecessary(context.getApplicationContext(), true, SyncSource.SyncAirplaneModeNotActive, null);
                    }
                }
            }
            if (data != null) {
                while (data.remove(null)) ;
                if (!data.isEmpty()) {
                    CommandBuilder.getInstance().insertAll(context, data);
                    // An insert marks the state as changed even when neither monitor reported a
                    // change.
                    changed = true;
                }
            }
            if (changed) {
                // Saved only after a change, so an unchanged device causes no write.
                collector.saveState(context);
            }
        }
    }
}
