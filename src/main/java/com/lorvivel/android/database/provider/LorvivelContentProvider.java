/*
 * Exposes a local SQLite database, opened through DatabaseHelper with the org.sqlite bindings, for
 * query, insert, update and delete. Each of these four calls takes its table name and its
 * group-by, having and limit clauses from the URI via DataCollectionUtils.parseQueryUri. Each one
 * first passes isReady, which needs a helper and enabled data collection. The helper is created by
 * initDB, either from onCreate when a stored flag or access token allows it or on demand through
 * call("INIT_DB"), and is released by call("CLOSE_DB") or shutdown. SQLite failures are logged and
 * reported as null or -1 instead of being thrown.
 */
package com.lorvivel.android.database.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.internal.DatabaseHelper;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.TableQuery;

import java.io.File;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteException;

public class LorvivelContentProvider extends ContentProvider {

    /**
     * Static, so one cached value is shared by every instance in the process; getAuthority fills
     * it on first use.
     */
    public static String authority;
    /**
     * Built lazily on the first insert from the authority; insert refuses to write while it stays
     * null, though the returned Uri is derived from the caller's uri, not from this one.
     */
    public static Uri contentUri;
    /**
     * initDB holds this monitor while it deletes old files and creates the helper.
     */
    public final Object lock = new Object();
    /**
     * Null until initDB succeeds and null again after CLOSE_DB; isReady depends on it, so every
     * CRUD call is a no-op while it is null.
     */
    public DatabaseHelper databaseHelper;
    /**
     * Assigned at the start of initDB, before the helper, so whenever databaseHelper is non-null
     * the logger is set too; the CRUD paths rely on this after isReady.
     */
    public Logger logger;


    /**
     * Only "INIT_DB" and "CLOSE_DB" are recognised; any other method name returns null. INIT_DB
     * reports whether a helper exists after initialisation, and CLOSE_DB reports true because the
     * field has just been cleared.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (method.equals("INIT_DB")) {
            initDB(getContext());
            Bundle bundle = new Bundle();
            bundle.putBoolean("INIT_DB", databaseHelper != null);
            return bundle;
        }
        if ("CLOSE_DB".equals(method)) {
            if (databaseHelper != null) {
                databaseHelper.close();
                databaseHelper = null;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("CLOSE_DB", databaseHelper == null);
            return bundle;
        }
        return null;
    }

    /**
     * Returns the number of deleted rows, or -1 when the provider is not ready, the database
     * opened read-only, or SQLite threw; selection and selectionArgs go to SQLite unchanged.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (isReady()) {
            // Only the parsed tableName is used for a delete; the other clauses parsed from the
            // URI are ignored.
            TableQuery tableQuery = DataCollectionUtils.parseQueryUri(uri);
            try {
                SQLiteDatabase readableDatabase = this.databaseHelper.getWritableDatabase();
                if (!readableDatabase.isReadOnly()) {
                    return readableDatabase.delete(tableQuery.tableName, selection, selectionArgs);
                }
                this.logger.log(Logger.Level.ERROR, Logger.Category.DATABASE, Logger.Type.DEFAULT, "LorvivelContentProvider", "delete", "DB is readable only, cannot delete values");
            } catch (SQLiteException sQLiteException) {
                this.logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "LorvivelContentProvider", "delete", sQLiteException);
            }
        }
        return -1;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        if (isReady()) {
            TableQuery tableQuery = DataCollectionUtils.parseQueryUri(uri);
            Context context = getContext();
            if (contentUri == null) {
                String authority = getAuthority(context);
                if (authority != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("content://");
                    sb.append(authority);
                    contentUri = Uri.parse(sb.toString());
                }
            }
            if (contentUri == null) {
                this.logger.log(Logger.Level.ERROR, Logger.Category.DATABASE, Logger.Type.DEFAULT, "LorvivelContentProvider", "insert", "Content URI is null - cannot execute insert.");
                return null;
            } else if (contentValues != null) {
                try {
                    SQLiteDatabase readableDatabase = this.databaseHelper.getWritableDatabase();
                    if (!readableDatabase.isReadOnly()) {
                        return Uri.withAppendedPath(uri, String.valueOf(readableDatabase.insert(tableQuery.tableName, null, contentValues)));
                    }
                    this.logger.log(Logger.Level.ERROR, Logger.Category.DATABASE, Logger.Type.DEFAULT, "LorvivelContentProvider", "insert", "DB is readable only, cannot insert values");
                } catch (SQLiteException sQLiteException) {
                    this.logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "LorvivelContentProvider", "insert", sQLiteException);
                }
            }
        }
        return null;
    }

    /**
     * Always returns true, so the provider is registered even when the database stays closed; CRUD
     * calls then return null or -1 until a later INIT_DB call creates the helper.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context.getApplicationContext());
        // Use the stored flag if present, otherwise fall back to whether an access token is stored
        if (preferenceStore.preferences.contains("INIT_NATIVE_LIBS")
                ? preferenceStore.preferences.getBoolean("INIT_NATIVE_LIBS", false)
                : !TextUtils.isEmpty(preferenceStore.getAccessToken())) {
            // The native SQLite library is loaded before initDB. Without it DatabaseHelper can
            // throw UnsatisfiedLinkError, which initDB only logs, leaving the helper null.
            LorvivelUtils.loadSqliteLibrary(getContext());
            initDB(getContext());
        }
        return true;
    }

    /**
     * The caller supplies projection, selection and sort order, while group-by, having and limit
     * come from the parsed URI. The writable database is opened even for reads, and null is
     * returned when not ready or on a SQLiteException.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (!isReady()) {
            return null;
        }
        TableQuery tableQuery = DataCollectionUtils.parseQueryUri(uri);
        try {
            return this.databaseHelper.getWritableDatabase().query(tableQuery.tableName, projection, selection, selectionArgs, tableQuery.groupBy, tableQuery.having, sortOrder, tableQuery.limit);
        } catch (SQLiteException e) {
            this.logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "LorvivelContentProvider", "query", e);
            return null;
        }
    }

    /**
     * Closes the helper only when isReady holds; unlike CLOSE_DB the field keeps its reference.
     */
    @Override
    public void shutdown() {
        if (isReady()) {
            this.databaseHelper.close();
        }
    }

    /**
     * Returns the number of updated rows, or -1 when not ready, when values is null, when the
     * database is read-only, or on a SQLiteException.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (!isReady() || values == null) {
            return -1;
        }
        TableQuery parseQueryUri = DataCollectionUtils.parseQueryUri(uri);
        try {
            SQLiteDatabase writableDatabase = this.databaseHelper.getWritableDatabase();
            if (!writableDatabase.isReadOnly()) {
                return writableDatabase.update(parseQueryUri.tableName, values, selection, selectionArgs);
            }
            this.logger.log(Logger.Level.ERROR, Logger.Category.DATABASE, Logger.Type.DEFAULT, "LorvivelContentProvider", "update", "DB is readable only, cannot update values");
            return -1;
        } catch (SQLiteException sQLiteException) {
            this.logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "LorvivelContentProvider", "update", sQLiteException);
            return -1;
        }
    }

    /**
     * Serialised on lock. It clears outdated database files once, makes sure the databases
     * directory exists, then replaces databaseHelper with a new helper. SQLException and
     * UnsatisfiedLinkError are logged and swallowed.
     */
    public final void initDB(Context context) {
        synchronized (this.lock) {
            this.logger = Logger.getInstance(context);
            SharedPreferences sp = context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE);
            try {
                // With no stored value the default 97 is below 98, so the first run deletes the
                // three database files and stores 106. Any stored value of 98 or more skips the
                // deletion on later runs.
                if (sp.getInt("ON_UPGRADE_DB_DELETION_VERSION", 97) < 98) {
                        context.deleteDatabase("lorvivel.db");
                        context.deleteDatabase("the_lorvivel.db");
                        context.deleteDatabase("lorvivel_db.db");
                        sp.edit().putInt("ON_UPGRADE_DB_DELETION_VERSION", 106).apply();
                    }
                    File dbFile = context.getDatabasePath("lorvivel_db.db");
                    File parentFile = dbFile.getParentFile();
                    // The databases directory may not exist yet, so it is created before
                    // DatabaseHelper opens "lorvivel_db.db" there.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                // If the constructor throws, the field keeps whatever value it had before this
                // call.
                this.databaseHelper = new DatabaseHelper(context);
            } catch (SQLException e) {
                this.logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "LorvivelContentProvider", "initDB()", e);
            } catch (UnsatisfiedLinkError e2) {
                this.logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "LorvivelContentProvider", "initDB()", e2);
            }
        }
    }

    /**
     * Both conditions must hold: a helper exists and data collection is enabled for this context.
     */
    public final boolean isReady() {
        return this.databaseHelper != null && DataCollectionUtils.isDataCollectionEnabled(getContext());
    }

    /**
     * With no cached value and a null context this returns null, which makes insert log an error
     * and return null.
     */
    public static String getAuthority(Context context) {
        if (authority == null && context != null) {
            // Example: package "com.example.app" gives
            // "com.example.app.provider.LorvivelContentProvider". It is computed once per process.
            authority = context.getPackageName() + ".provider.LorvivelContentProvider";
        }
        return authority;
    }

    /**
     * Unlike the CRUD methods, this skips the data-collection check and only requires a helper; it
     * returns null when there is none.
     */
    public SQLiteDatabase getWritableDb() {
        DatabaseHelper databaseHelper = this.databaseHelper;
        if (databaseHelper != null) {
            return databaseHelper.getWritableDatabase();
        }
        return null;
    }
}
