/*
 * Stand-in for libsqliteX.so, the native library of SQLite's Android bindings (org.sqlite), which
 * LorvivelUtils.loadSqliteLibrary loads before the database opens. The bindings' stand-in classes
 * (stubs/org/sqlite) run on the framework's SQLite, so the library has nothing to export; it only
 * has to load. Build on the host: gcc -shared -fPIC -o libsqliteX.so stubs/native/sqliteX.c
 */
