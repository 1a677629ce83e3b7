/*
 * Single handler for the "subscriptions" table, marked HIGH_NEVER_ERASE priority.
 */
package com.lorvivel.internal;

import com.lorvivel.android.database.BaseTableHandler;

public class SubscriptionsTableHandler extends BaseTableHandler {

    public static SubscriptionsTableHandler instance = null;

    public static SubscriptionsTableHandler getInstance() {
        // The instance is created on the first call, and the same one is returned afterwards.
        if (instance == null) {
            instance = new SubscriptionsTableHandler();
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "subscriptions";
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH_NEVER_ERASE;
    }
}
