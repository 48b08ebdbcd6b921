/*
 * Builds a version 1 database by hand and opens it through DbHelper at version 2 to test the
 * upgrade. Rows survive and the columns both schemas share keep their values. The column _x, which
 * the new schema lacks, disappears, new columns read as null, and no temporary table is left. A
 * second test checks TableUtils.join.
 */
package com.welrorel.f11.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welrorel.f11.AppHarness;
import com.welrorel.f11.model.Prediction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class DbHelperTest extends AppHarness {

    @Test
    public void upgradeKeepsTheSharedColumnsInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("_p.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE _tb_p (_r_id INTEGER PRIMARY KEY autoincrement, _id INTEGER, _d TEXT, _t1 TEXT, _x TEXT)");
        // Ids 4 and then 2 are inserted, so the read-back order shows that rows keep insertion
        // order rather than id order.
        for (int id : new int[]{4, 2}) {
            old.execSQL("INSERT INTO _tb_p (_id, _d, _t1, _x) VALUES (?, ?, ?, ?)", new Object[]{id, day(0), "{\"s_name\":\"T" + id + "\"}", "x"});
        }
        old.setVersion(1);
        old.close();
        // Clearing the static instance lets initializeInstance install this version 2 helper
        // instead of a helper left over from an earlier test.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        DatabaseManager.initializeInstance(new DbHelper(context, 2));

        List<Prediction> rows = new PredictionDao().getByDate(day(0));

        assertEquals(2, rows.size());
        assertEquals(4, rows.get(0).id);
        assertEquals("T2", rows.get(1).team1.s_name);
        assertNull(rows.get(0).c_choices);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The columns come back in the new schema's order; _x is gone and _t1 kept the team data
        // checked above.
        assertEquals(List.of("_r_id", "_id", "_d", "_mtc", "_c_c", "_p_r", "_d_ts", "_t1", "_t2"), TableUtils.getColumnNames(db, "_tb_p"));
        // getColumnNames gives null for a table that does not exist, so this shows the temporary
        // copy was dropped.
        assertNull(TableUtils.getColumnNames(db, "temp__tb_p"));
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void joinPutsTheSeparatorBetweenValues() {
        assertEquals("_id,_d", TableUtils.join(new ArrayList<>(List.of("_id", "_d")), ","));
        // Joining an empty list gives the empty string, with no separator.
        assertEquals("", TableUtils.join(new ArrayList<>(), ","));
    }
}
