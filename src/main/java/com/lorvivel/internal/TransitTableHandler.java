package com.lorvivel.internal;

import com.lorvivel.android.database.BaseTableHandler;

/**
 * A manager class for `transit` table.
 */
public class TransitTableHandler extends RecordTableHandler {

    public static TransitTableHandler instance = null;

    public static TransitTableHandler getInstance() {
        if (instance == null) {
            instance = new TransitTableHandler();
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "transit";
    }

    @Override
    public BaseTableHandler.Priority getPriority() {
        return BaseTableHandler.Priority.HIGH;
    }
}
