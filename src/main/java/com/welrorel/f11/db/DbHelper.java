/*
 * Opens the "_p.db" file at the given schema version. A new file gets the prediction table, and a
 * higher version runs PredictionDao.migrate, which rebuilds the table and keeps the columns that
 * the old and new schemas share.
 */
package com.welrorel.f11.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context, int version) {
        super(context, "_p.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final PredictionDao dao = new PredictionDao();
        dao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final PredictionDao dao = new PredictionDao();
        dao.migrate(db);
    }
}
