// Stand-in for io.fabric.sdk.android.Kit (Fabric 1.4), written from its callers: what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
