package com.lorvivel.internal;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Collector over BluetoothScanner, the bluetooth twin of VisibleApScanner.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothScanner2 extends ScanCollectorBase {

    public BluetoothScanner2(Context context) {
        super(context);
    }

    /**
     * running is set before the scan starts. A scan that cannot start is reported through onFailed
     * with code 2097153, and the method returns false.
     */
    public boolean startScan(boolean isSimulation) {
        running = true;
        boolean started = BluetoothScanner.getInstance().startScan(context, isSimulation, new Callback() {
            @Override
            public void onComplete() {
                BluetoothScanner2.this.onCompleted();
            }
        });
        if (!started) {
            onFailed(2097153, "Unable to start bluetooth scan");
        }
        return started;
    }

    @Override
    public boolean start() {
        return startScan(false);
    }

    @Override
    public void stop() {
        BluetoothScanner.getInstance().stopScanning(context);
        onFailed(2097154, "Bluetooth scan stopped/canceled");
    }
}
