package com.lorvivel.android.database;

public class BaseChannelsDSContract {

    /**
     * name() is stored in the "state" column.
     */
    public enum State {
        on,
        off
    }
}
