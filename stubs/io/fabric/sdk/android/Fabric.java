// Stand-in for io.fabric.sdk.android.Fabric (Fabric 1.4), written from its callers: crash reporting is not rebuilt, so starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
