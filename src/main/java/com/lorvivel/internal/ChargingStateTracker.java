/*
 * Lazily created shared handler that points the inherited data-table logic at the "charging_state"
 * table; getInstance builds it on first call.
 */
package com.lorvivel.internal;

public class ChargingStateTracker extends DataTableHandlerBase {

    public static ChargingStateTracker instance;

    public static ChargingStateTracker getInstance() {
        if (instance == null) {
            instance = new ChargingStateTracker();
        }

        return instance;
    }

    @Override
    public String getTableName() {
        return "charging_state";
    }
}
