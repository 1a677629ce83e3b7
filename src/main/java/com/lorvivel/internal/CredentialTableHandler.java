/*
 * Keeps one string value per integer credential type in table "cred", with the type in column
 * cred_id. saveCredential replaces a type's value by deleting its rows and then inserting one.
 * getCredential reads the first row for the type, or returns null. The table reports
 * HIGH_NEVER_ERASE priority.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;

public class CredentialTableHandler extends BaseTableHandler {

    public static CredentialTableHandler instance;

    @Override
    public String getTableName() {
        return "cred";
    }

    public static CredentialTableHandler getInstance() {
        if(instance == null) {
            instance = new CredentialTableHandler();
        }

        return instance;
    }

    /**
     * A null or empty key returns false without touching the table. Otherwise a nonzero insert
     * result counts as success. If the insert fails, the earlier value has already been deleted.
     */
    public boolean saveCredential(Context context, @NonNull String key, int type) {
        if(TextUtils.isEmpty(key)) {
            return false;
        }

        String selection = "cred_id=?";
        String[] selectionArgs = new String[]{String.valueOf(type)};
        DataCollectionUtils.deleteRecords(context, getTableName(), selection, selectionArgs);

        ContentValues contentValues = new ContentValues();
        contentValues.put("column_value", key);
        contentValues.put("cred_id", type);

        return DataCollectionUtils.insertRecord(context, getTableName(), contentValues) != 0;

    }

    public String getCredential(Context context, int type) {
        String credential = null;
        String[] selectionArgss = new String[]{String.valueOf(type)};

        String selection = "cred_id=?";
        TableQuery.TableQueryBuilder builder = new TableQuery.TableQueryBuilder(getTableName());
        // With limit 1 and ordering by id, only the row with the lowest id is read.
        builder.setLimit(1);
        builder.orderBy = "id";
        builder.groupBy = "id";
        builder.selection = selection;
        builder.selectionArgs = selectionArgss;

        Cursor c = DataCollectionUtils.queryRecords(context, builder.build());

        if(c != null) {
            try {
                // When no row matches, moveToFirst fails and getString throws. The exception is
                // logged and null is returned.
                c.moveToFirst();
                credential = c.getString(c.getColumnIndex("column_value"));

            } catch (Exception ex) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.CREDENTIALS, "CredentialTableHandler", "getCredential()", ex);

            } finally {
                // The cursor is closed on both the success and the exception path.
                c.close();
            }
        }

        return credential;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH_NEVER_ERASE;
    }
}
