package com.lorvivel.internal;

import com.lorvivel.android.database.BaseTableHandler;

/**
 * A manager class for `awareness` table.
 */
public class AwarenessTable extends RecordTableHandler {

    /**
     * Retrieve instance of the table manager
     */
    public static AwarenessTable getInstance() {
        // Created on first use, then reused for all later calls.
        if (instance == null) {
            instance = new AwarenessTable();
        }
        return instance;
    }

    public static AwarenessTable instance = null;

    /**
     * Retrieve `awareness` table name
     *
     * @return table name
     */
    @Override
    public String getTableName() {
        // The stored table name. Changing it points the handler at a different table.
        return "awareness";
    }

    /**
     * Retrieve `awareness` priority
     *
     * @return table priority
     */
    @Override
    public BaseTableHandler.Priority getPriority() {
        return BaseTableHandler.Priority.HIGH;
    }
}
