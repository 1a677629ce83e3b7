// Stand-in for org.sqlite.database.sqlite.SQLiteOpenHelper (SQLite's Android bindings), written from its callers; runs on android.database.sqlite.SQLiteOpenHelper.
package org.sqlite.database.sqlite;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase wrapper;

    public SQLiteOpenHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onConfigure(wrap(db));
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapper == null || wrapper.database != db) {
            wrapper = new SQLiteDatabase(db);
        }
        return wrapper;
    }

    public SQLiteDatabase getWritableDatabase() {
        try {
            return wrap(helper.getWritableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw e instanceof SQLiteException ? e : new SQLiteException(e);
        }
    }

    public void close() {
        helper.close();
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
