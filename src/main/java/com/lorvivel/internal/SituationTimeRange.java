/*
 * Holds a time value together with an enabled flag, both set by the constructor.
 */
package com.lorvivel.internal;

public class SituationTimeRange {
    public boolean enabled = false;
    public long time;

    public SituationTimeRange(long time, boolean enabled) {
        this.enabled = enabled;
        this.time = time;
    }
}
