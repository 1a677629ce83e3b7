// Stand-in for org.sqlite.database.sqlite.SQLiteException (SQLite's Android bindings), written from its callers; wraps android.database.sqlite.SQLiteException.
package org.sqlite.database.sqlite;

public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(android.database.sqlite.SQLiteException cause) {
        super(cause.getMessage(), cause);
    }
}
