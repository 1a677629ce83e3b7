package com.lorvivel.internal;

import com.lorvivel.android.database.BaseTableHandler;

/**
 * The `lorvivel_user_attributes` table. Rows are written by LorvivelUtils.setUserAttribute and
 * removed once uploaded (UserAttributesSyncJob); the table has no timestamp, so it is not pruned by
 * age.
 */
public class UserAttributesTableHandler extends BaseTableHandler {

    @Override
    public String getTableName() {
        return "lorvivel_user_attributes";
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH_NEVER_ERASE;
    }
}
