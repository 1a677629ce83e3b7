// Stand-in for com.github.pwittchen.reactivesensors.library.ReactiveSensorFilter (ReactiveSensors 0.1, rx 1), written from its callers.
package com.github.pwittchen.reactivesensors.library;

import rx.functions.Func1;

public class ReactiveSensorFilter {

    /** Lets readings through and drops accuracy changes. */
    public static Func1<ReactiveSensorEvent, Boolean> filterSensorChanged() {
        return event -> event.getSensorEvent() != null;
    }
}
