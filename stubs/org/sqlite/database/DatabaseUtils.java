// Stand-in for org.sqlite.database.DatabaseUtils (SQLite's Android bindings), written from its callers; hands on to android.database.DatabaseUtils.
package org.sqlite.database;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class DatabaseUtils {

    public static long queryNumEntries(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db.database, table);
    }
}
