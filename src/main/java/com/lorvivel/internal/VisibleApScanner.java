/*
 * Runs a visible access-point scan through the shared VapScanner instance and reports the outcome
 * through the base class. It calls onCompleted when the scan finishes, or onFailed with a numeric
 * code when the scan cannot start or is stopped.
 */
package com.lorvivel.internal;

import android.content.Context;

public class VisibleApScanner extends ScanCollectorBase {

    public VisibleApScanner(Context context){
        super(context);
    }

    public boolean startScan(boolean checkPermissions){
        // Set before the scan starts; a failed start is reported through onFailed and is not reset
        // here.
        running = true;
        boolean started = VapScanner.getInstance().scan(context, checkPermissions, new Callback() {
            @Override
            public void onComplete() {
                VisibleApScanner.this.onCompleted();
            }
        });
        if(!started){
            onFailed(2097153, "Unable to start visible access points scan");
        }
        return started;
    }

    @Override
    public boolean start() {
        return startScan(false);
    }

    @Override
    public void stop() {
        VapScanner.getInstance().stopScan(context, true);
        // Reports a failure on every stop, even when no scan was running.
        onFailed(2097154, "Visible access points scan stopped/canceled");
    }

}
