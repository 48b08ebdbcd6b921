/*
 * Helpers for table migration: one reads a table's column names, the other joins strings with a
 * separator.
 */
package com.welrorel.f11.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

public class TableUtils {

    public static ArrayList<String> getColumnNames(SQLiteDatabase db, String tableName) {
        ArrayList<String> columnNames = null;
        Cursor cursor = null;
        try {
            // LIMIT 1 is enough, because the cursor reports column names even when the table has
            // no rows.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
            if (cursor != null) {
                columnNames = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Null when the query throws, for example when the table does not exist.
        return columnNames;
    }

    /**
     * For ["_id", "_d"] and "," this returns "_id,_d"; an empty list gives an empty string.
     */
    public static String join(ArrayList<String> values, String separator) {
        StringBuilder sb = new StringBuilder();
        int l = values.size();
        for (int i = 0; i < l; i++) {
            if (i != 0) {
                sb.append(separator);
            }
            sb.append(values.get(i));
        }
        return sb.toString();
    }
}
