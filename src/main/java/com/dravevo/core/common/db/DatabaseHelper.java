/*
 * Keeps one shared SQLite database for the runtime's install records, opened on demand and closed
 * by reference count. openDatabase builds the SQLiteOpenHelper once from the application context
 * and returns the same writable database to every caller. Each call must be paired with a
 * closeDatabase, usually in a finally block, or the database stays open.
 */
package com.dravevo.core.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The web runtime's database of installed engines, adapter packages and web apps. Opens are
 * counted: the database closes when every openDatabase has been matched by closeDatabase.
 */
public final class DatabaseHelper {
    private static final String DB_NAME = "xcloud.db";
    private static final int DB_VERSION = 1;

    private static final DatabaseHelper instance = new DatabaseHelper();

    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    private int openCount;

    private DatabaseHelper() {
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase(Context context) {
        if (openHelper == null) {
            // onCreate runs only when the database file does not yet exist; it creates the three
            // tables, keyed by appId or by runtime version.
            openHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE runtime_engine_info (runtime_version TEXT PRIMARY KEY, enc_manager_server TEXT)");
                    db.execSQL("CREATE TABLE adapter_info (appId TEXT PRIMARY KEY, pac_name TEXT, version TEXT)");
                    db.execSQL("CREATE TABLE universal_web_app_info (appId TEXT PRIMARY KEY, version TEXT, pkg_name TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The first open, or one after the database was closed, gets a fresh writable handle;
        // later opens share it.
        if (openCount++ == 0 || database == null || !database.isOpen()) {
            database = openHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // The count never drops below zero, so an extra close is ignored; two opens followed by
        // two closes close the database only on the second close.
        if (openCount > 0 && --openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
