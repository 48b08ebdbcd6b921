/*
 * Stores Prediction objects in the _tb_p table, one row each, keyed by an auto-increment _r_id.
 * Rows are grouped by _d, a year-month-day string made from the match start time. The match, pitch
 * report, team lists and both teams are saved as Gson JSON text and parsed back by getByDate. Each
 * public method borrows the shared connection from DatabaseManager and returns it before it
 * finishes, so nested calls (exists inside insert, deleteById inside deleteOutdated) only move the
 * open count up and down. createTable and migrate work on the database handed over by DbHelper.
 */
package com.welrorel.f11.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrorel.f11.ads.DateUtils;
import com.welrorel.f11.model.MatchDetails;
import com.welrorel.f11.model.Prediction;
import com.welrorel.f11.model.SeriesInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class PredictionDao {

    /**
     * Turns a parsed start time into the day key; Locale.US keeps the digits ASCII whatever the
     * device locale.
     */
    private SimpleDateFormat dateFormat;

    public PredictionDao() {
        this.dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    }

    /**
     * Removes the row with this _r_id. Returns the number of rows removed, 0 if
     * none.
     */
    private synchronized int deleteById(final String id) {
        final int i = DatabaseManager.getInstance().openDatabase().delete(
                "_tb_p",
                "_r_id = ?",
                new String[]{String.valueOf(id)});
        DatabaseManager.getInstance().closeDatabase();
        return i;
    }

    /**
     * True when a row with p's id is already stored under day dt; LIMIT 1 stops the search at the
     * first match.
     */
    private synchronized boolean exists(final Prediction p, final String dt) {
        boolean exists = false;
        final String sql = "SELECT * FROM _tb_p" +
                " WHERE _id = '" + p.id + "'" +
                " AND _d = '" + dt + "'" +
                " LIMIT 1;";

        final Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null);
        try {
            if (cursor.moveToFirst()) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return exists;
    }

    public synchronized long insert(final Prediction p) {

        // The day key is computed once and used for both the duplicate check and the stored _d, so
        // the two always agree.
        final String dt = this.dateFormat.format(DateUtils.parseDate(p.match.sTime));

        // A second insert of the same id on the same day returns -1 and leaves the stored row as
        // it was; use update to change that row.
        if (!exists(p, dt)) {

            final Gson gson = new Gson();

            final ContentValues values = new ContentValues();
            values.put("_id", p.id);
            values.put("_d", dt);
            values.put("_mtc", gson.toJson(p.match, SeriesInfo.class));
            values.put("_c_c", p.c_choices);
            values.put("_p_r", gson.toJson(p.pitch_report));
            values.put("_d_ts", gson.toJson(p.d11_teams));
            values.put("_t1", gson.toJson(p.team1));
            values.put("_t2", gson.toJson(p.team2));

            // SQLiteDatabase.insert returns the new _r_id, or -1 on failure, so a caller cannot
            // tell a duplicate from an error by the result.
            final long id = DatabaseManager.getInstance().openDatabase().insert("_tb_p", null, values);
            DatabaseManager.getInstance().closeDatabase();
            return id;
        } else {
            return -1;
        }
    }

    /**
     * IF NOT EXISTS lets migrate call this on a database that already has the table.
     */
    void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS _tb_p (" +
                "_r_id INTEGER PRIMARY KEY autoincrement," +
                "_id INTEGER," +
                "_d TEXT," +
                "_mtc TEXT," +
                "_c_c TEXT," +
                "_p_r TEXT," +
                "_d_ts TEXT," +
                "_t1 TEXT," +
                "_t2 TEXT" +
                ")");
    }

    /**
     * Deletes every row whose day differs from p's day, so only that day's rows remain. Rows are
     * removed one by one through deleteById while the cursor is still open.
     */
    public synchronized void deleteOutdated(final Prediction p) {

        final String dt = this.dateFormat.format(DateUtils.parseDate(p.match.sTime));

        final String sql = "SELECT * FROM _tb_p" +
                " WHERE _d != " + "'" + dt + "'" +
                ";";

        // This open keeps the count above zero, so the close inside each deleteById cannot shut
        // the database while the cursor is still reading.
        final Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Deleted by _r_id, so the same _id stored under p's day stays.
                    final String id = cursor.getString(cursor.getColumnIndex("_r_id"));
                    deleteById(id);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the rows stored under day key dt in insertion order, or an empty list when there are
     * none. dt must use the same yyyyMMdd form as the stored keys. If reading throws, the rows
     * parsed so far are returned.
     */
    public synchronized ArrayList<Prediction> getByDate(final String dt) {

        final ArrayList<Prediction> predictions = new ArrayList<>();

        final String sql = "SELECT * FROM _tb_p" +
                " WHERE _d = ?" +
                " ORDER BY _r_id" +
                ";";

        final Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, new String[]{String.valueOf(dt)});
        try {
            if (cursor.moveToFirst()) {
                final Gson gson = new Gson();
                do {
                    final Prediction p = new Prediction();

                    p.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    p.match = gson.fromJson(cursor.getString(cursor.getColumnIndex("_mtc")), SeriesInfo.class);
                    p.c_choices = cursor.getString(cursor.getColumnIndex("_c_c"));
                    p.pitch_report = gson.fromJson(cursor.getString(cursor.getColumnIndex("_p_r")), new TypeToken<List<String>>() {}.getType());
                    p.d11_teams = gson.fromJson(cursor.getString(cursor.getColumnIndex("_d_ts")), new TypeToken<List<String>>() {}.getType());
                    p.team1 = gson.fromJson(cursor.getString(cursor.getColumnIndex("_t1")), MatchDetails.class);
                    p.team2 = gson.fromJson(cursor.getString(cursor.getColumnIndex("_t2")), MatchDetails.class);

                    predictions.add(p);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return predictions;
    }

    /**
     * Updates the row with p.id on p's day. Returns the number
     * of rows changed, 0 when none exist; it does not insert.
     */
    public synchronized long update(final Prediction p) {

        // The row is looked up by the day derived now, so if the match start has moved to another
        // day nothing matches and 0 is returned.
        final String dt = this.dateFormat.format(DateUtils.parseDate(p.match.sTime));

        final Gson gson = new Gson();

        final ContentValues values = new ContentValues();
        values.put("_id", p.id);
        values.put("_d", dt);
        values.put("_mtc", gson.toJson(p.match, SeriesInfo.class));
        values.put("_c_c", p.c_choices);
        values.put("_p_r", gson.toJson(p.pitch_report));
        values.put("_d_ts", gson.toJson(p.d11_teams));
        values.put("_t1", gson.toJson(p.team1));
        values.put("_t2", gson.toJson(p.team2));

        final long rows = DatabaseManager.getInstance().openDatabase().update(
                "_tb_p",
                values,
                "_id = ? AND _d = ?",
                new String[]{String.valueOf(p.id), dt});
        DatabaseManager.getInstance().closeDatabase();
        return rows;
    }

    /**
     * Rebuilds _tb_p to the current schema and copies only the columns found in both the old and
     * the new table. Data in columns dropped from the schema is lost, and new columns start as
     * NULL.
     */
    void migrate(SQLiteDatabase db) {

        final PredictionDao dao = new PredictionDao();

        dao.createTable(db);

        final ArrayList<String> columns = TableUtils.getColumnNames(db, "_tb_p");

        db.execSQL("ALTER TABLE _tb_p RENAME TO temp__tb_p");

        dao.createTable(db);

        columns.retainAll(TableUtils.getColumnNames(db, "_tb_p"));

        final String cols = TableUtils.join(columns, ",");

        // With _id and _d as the shared columns, this runs INSERT INTO _tb_p (_id,_d) SELECT
        // _id,_d FROM temp__tb_p.
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s FROM temp_%s", "_tb_p", cols, cols, "_tb_p"));

        db.execSQL("DROP TABLE temp__tb_p");
    }
}
