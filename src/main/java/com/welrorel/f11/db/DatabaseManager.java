/*
 * Shares one SQLiteDatabase among callers by counting opens. initializeInstance must run before
 * getInstance, and each openDatabase needs exactly one matching closeDatabase.
 */
package com.welrorel.f11.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper mSQLiteOpenHelper;
    private SQLiteDatabase mSQLiteDatabase;
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper sqLiteOpenHelper) {
        // Later calls are ignored, so the first helper passed in stays in use.
        if (instance == null) {
            instance = new DatabaseManager();
            mSQLiteOpenHelper = sqLiteOpenHelper;
        }
    }

    public synchronized void closeDatabase() {
        int openCounter = mOpenCounter.decrementAndGet();
        // Two opens give a count of 2. The first close leaves 1 and the database open; the second
        // reaches 0 and closes it.
        if (openCounter == 0) {
            mSQLiteDatabase.close();
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            mSQLiteDatabase = mSQLiteOpenHelper.getWritableDatabase();
        }
        return mSQLiteDatabase;
    }
}
