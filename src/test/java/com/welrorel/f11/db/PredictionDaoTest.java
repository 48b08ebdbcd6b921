/*
 * Exercises PredictionDao on the test database. An id may be stored once per day, and getByDate
 * returns a day's rows in insertion order, or an empty list. update and deleteOutdated both use
 * the given prediction's date: update changes only that day's row, and deleteOutdated removes the
 * rows of every other day.
 */
package com.welrorel.f11.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.welrorel.f11.AppHarness;
import com.welrorel.f11.model.Prediction;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PredictionDaoTest extends AppHarness {
    private final PredictionDao dao = new PredictionDao();

    /**
     * Builds a prediction with the given id for the day daysBack back, with team names T plus the
     * id and U plus the id.
     */
    private static Prediction at(int id, int daysBack) {
        return prediction(row(id, time(daysBack), "T" + id, "U" + id));
    }

    private List<Integer> ids(int daysBack) {
        List<Integer> ids = new ArrayList<>();
        for (Prediction p : dao.getByDate(day(daysBack))) ids.add(p.id);
        return ids;
    }

    @Test
    public void anIdIsInsertedOncePerDay() {
        assertTrue(dao.insert(at(1, 0)) > 0);
        // A second insert of the same id on the same day returns -1 and adds no row.
        assertEquals(-1, dao.insert(at(1, 0)));
        assertTrue(dao.insert(at(1, 1)) > 0);
        assertEquals(List.of(1), ids(0));
        assertEquals(List.of(1), ids(1));
    }

    @Test
    public void deleteOutdatedKeepsOnlyTheGivenDay() {
        dao.insert(at(1, 0));
        dao.insert(at(2, 1));
        dao.insert(at(3, 2));

        // Only the argument's date matters; id 9 has no row at all, yet the rows of days 1 and 2
        // are removed.
        dao.deleteOutdated(at(9, 0));

        assertEquals(List.of(1), ids(0));
        assertTrue(ids(1).isEmpty());
        assertTrue(ids(2).isEmpty());
    }

    @Test
    public void getByDateKeepsInsertionOrderAndIsEmptyForADayWithoutRows() {
        dao.insert(at(5, 0));
        dao.insert(at(2, 0));

        assertEquals(List.of(5, 2), ids(0));
        assertEquals("T5", dao.getByDate(day(0)).get(0).team1.s_name);
        assertTrue(dao.getByDate("19990101").isEmpty());
    }

    @Test
    public void anIdOnAnOlderDayIsUpdatedAndDeletedApartFromTodaysRow() {
        dao.insert(at(1, 1));
        dao.insert(at(1, 0));
        Prediction today = at(1, 0);
        today.c_choices = "X";

        dao.update(today);
        assertEquals(List.of(1), ids(0));
        // Day 1's row with the same id keeps its old choices, so update matches on the date as
        // well as the id.
        assertNotEquals("X", dao.getByDate(day(1)).get(0).c_choices);

        dao.deleteOutdated(today);
        assertEquals("X", dao.getByDate(day(0)).get(0).c_choices);
        assertTrue(ids(1).isEmpty());
    }
}
