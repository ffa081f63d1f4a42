/*
 * Stores one water-intake row per calendar day in the SQLite table tb_water, with all values kept
 * as text, and reads the rows back grouped by week, month or year. Every public method opens the
 * database lazily through openDatabase when the opened flag is false, and does nothing further if
 * opening still fails. saveWaterRecord and saveDay find a day's row by matching the day text
 * anywhere in date_, updating that row if present and inserting one otherwise. getDateList lists
 * the period keys that exist, and getHistory takes one of those keys as its id to return the day
 * or month totals for that period.
 */
package com.weltevo.drinkwater.app2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.weltevo.drinkwater.prefs.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;

public class WaterDatabase {

    /**
     * Null until openDatabase succeeds. close leaves the reference but clears opened, so the next
     * call reopens.
     */
    private SQLiteDatabase database;
    private final DatabaseHelper dbHelper;
    /**
     * Every method checks this flag rather than the database reference.
     */
    public boolean opened = false;

    public WaterDatabase(Context context) {
        // date_ holds a date and time string; water_, ml_ and floz_ hold amounts as text.
        dbHelper = new DatabaseHelper(context, "db_water", "tb_water", "CREATE TABLE tb_water(_id integer primary key autoincrement not null, date_ text not null, water_ text not null, ml_ text not null, floz_ text not null )");
    }

    /**
     * Closes only while opened is true, so a second call does nothing.
     */
    public void close() {
        if (database != null) {
            if (opened) {
                try {
                    database.close();
                    opened = false;
                } catch(SQLException e) {e.printStackTrace();}
            }
        }
    }

    /**
     * The id is an int, so the where clause is a plain numeric match; an id with no row deletes
     * nothing.
     */
    public void deleteRecord(int recordId) {
        try {
            if (!opened) {
                openDatabase();
            }
            if (opened) {
                database.delete("tb_water", "_id=" + recordId, null);
            }
        } catch(SQLException e){e.printStackTrace();}
    }

    /**
     * date is stored only when a new row is inserted, while date_only is the day part used for
     * matching. An existing row keeps its original date_ and gets the new water_, ml_ and floz_
     * values. Returns true when a row was inserted or at least one row changed.
     */
    public boolean saveWaterRecord(String date, String date_only, String water, String amount, String floz) {
        boolean res = false;
        try {
            if (!opened) {
                openDatabase();
            }
            if (opened) {
                ContentValues values = new ContentValues();
                values.put("water_", water);
                values.put("ml_", amount);
                values.put("floz_", floz);

                String con = "Select * from tb_water where date_ LIKE ?";
                // Wildcards on both sides match date_only anywhere inside date_, so the time
                // stored after the day does not prevent a match.
                Cursor cursor = database.rawQuery(con, new String[]{"%" + date_only + "%"});
                if (cursor.getCount() <= 0) {
                    cursor.close();

                    values.put("date_", date);
                    res = (database.insert("tb_water", null, values) > 0);
                } else {

                    // Only the first matching row is updated; the where clause repeats the LIKE,
                    // so both the id and the day must match.
                    if (cursor.moveToFirst()) {
                        @SuppressLint("Range") String itemId = cursor.getString(cursor.getColumnIndex("_id"));

                        res = (database.update("tb_water", values, "_id=" + itemId + " AND date_ LIKE ?", new String[]{"%" + date_only + "%"}) > 0);
                    }
                }
            }
        } catch (SQLException e){e.printStackTrace();}

        return res;
    }

    /**
     * Falls back to a readable database if a writable one cannot be opened. opened ends false only
     * when both fail, and callers then skip their queries.
     */
    public void openDatabase() {
        try {
            database = dbHelper.getWritableDatabase();
            opened = true;
        } catch (SQLException e) {
            try {
                database = dbHelper.getReadableDatabase();
                opened = true;
            } catch (SQLException e2) {
                opened = false;
            }
        }
    }

    /**
     * Returns rows of {day, date, ml, floz, id} for the period named by id, whose form depends on
     * type. It is a year-week key for "week", "last" and any unknown type, year-month for "month"
     * and "month_calendar", and a year for "year". Returns an empty list when the database cannot
     * be opened or the query fails.
     */
    @SuppressLint("Range")
    public ArrayList<String[]> getHistory(String type, String id, int startDay) {
        if (!opened) {
            openDatabase();
        }

        ArrayList<String[]> result = new ArrayList<>();

        try {
            if (opened) {
                // SQLite's %W numbers weeks from Monday. Shifting each date forward one day before
                // numbering puts a Sunday into the next week, so weeks start on Sunday for
                // startDay 2 and on Saturday for startDay 4; any other value keeps Monday.
                String startDayS = "+0 day";
                if (startDay == 2) {
                    startDayS = "+1 day";
                } else if (startDay == 4) {
                    startDayS = "+2 day";
                }
                // GROUP BY d_ returns one row per day even when a day has several rows.
                String query = "SELECT strftime('%w', date_) AS day_num, strftime('%Y-%m-%d', date_) AS date_, ml_, floz_, + strftime('%Y-%m-%d', date_) AS d_ , _id FROM tb_water WHERE strftime('%Y-%W', date_,'" + startDayS + "') = ? AND ml_ > 0 GROUP BY d_";

                int selectDate = 0;
                switch (type) {
                    case "last":
                        selectDate = 1;
                        break;
                    case "week":
                        selectDate = 0;
                        break;
                    case "month":
                        selectDate = 2;
                        break;
                    case "month_calendar":
                        selectDate = 4;
                        break;
                    case "year":
                        selectDate = 3;
                        break;
                }

                // Year mode sums ml_ and floz_ per month and returns the month number as day_num;
                // month_calendar also sorts by date.
                switch (selectDate) {
                    case 2:
                        query = "SELECT strftime('%d', date_) AS day_num, strftime('%Y-%m-%d', date_) AS date_, ml_, floz_, + strftime('%Y-%m-%d', date_) AS d_ , _id FROM tb_water WHERE strftime('%Y-%m', date_) = ? AND ml_ > 0 GROUP BY d_";
                        break;
                    case 4:
                        query = "SELECT strftime('%d', date_) AS day_num, strftime('%Y-%m-%d', date_) AS date_, ml_, floz_, + strftime('%Y-%m-%d', date_) AS d_ , _id FROM tb_water WHERE strftime('%Y-%m', date_) = ? AND ml_ > 0 GROUP BY d_ ORDER BY date(date_) ASC, _id DESC";
                        break;
                    case 3:
                        query = "SELECT strftime('%m', date_) AS day_num, strftime('%Y-%m-%d', date_) AS date_, SUM(ml_) AS ml_, SUM(floz_) AS floz_, + strftime('%Y-%m', date_) AS d_ , _id FROM tb_water WHERE strftime('%Y', date_) = ? AND ml_ > 0 GROUP BY d_";
                        break;
                }

                Cursor cursor_ = database.rawQuery(query, new String[]{id});

                if (cursor_.moveToFirst()) {
                    do {
                        String recordId, dateFull, ml, fl, day = "";

                        int index = cursor_.getColumnIndex("_id");
                        recordId = cursor_.getString(index);
                        index = cursor_.getColumnIndex("date_");
                        dateFull = cursor_.getString(index);
                        index = cursor_.getColumnIndex("ml_");
                        ml = cursor_.getString(index);
                        index = cursor_.getColumnIndex("floz_");
                        fl = cursor_.getString(index);

                        switch (type) {
                            case "month":
                                index = cursor_.getColumnIndex("day_num");
                                day = cursor_.getString(index);
                                break;
                            case "week":
                            case "last":
                                index = cursor_.getColumnIndex("day_num");
                                day = cursor_.getString(index);
                                // %w gives 0 for Sunday, so mapping it to 7 makes week days run
                                // from 1 (Monday) to 7 (Sunday).
                                if (day.equals("0")) {
                                    day = "7";
                                }
                                break;
                            case "month_calendar":
                                index = cursor_.getColumnIndex("day_num");
                                day = cursor_.getString(index);
                                break;
                            case "year":
                                index = cursor_.getColumnIndex("day_num");
                                day = cursor_.getString(index);
                                break;
                        }
                        result.add(new String[]{day, dateFull, ml, fl, recordId});
                    } while (cursor_.moveToNext());
                }
                cursor_.close();
            }
        } catch (Exception ex) {ex.printStackTrace();}

        return result;
    }

    /**
     * Returns the period keys that have data plus the current period, newest first. Keys are
     * year-week by default (shifted by startDay as in getHistory), year-month for "month" and year
     * for "year", matching the ids getHistory expects.
     */
    public ArrayList<String> getDateList(String type, int startDay) {
        if (!opened) {
            openDatabase();
        }

        ArrayList<String> result = new ArrayList<>();
        try {
            if (opened) {
                String days = "";

                String startDayS = "+0 day";
                if (startDay == 2) {
                    startDayS = "+1 day";
                } else if (startDay == 4) {
                    startDayS = "+2 day";
                }

                // The week query has no DISTINCT, so repeats are dropped in Java by
                // result.contains, keeping the first occurrence in ascending date order.
                String query = "SELECT strftime('%Y-%W',date_,'" + startDayS + "') AS d_ FROM tb_water ORDER BY strftime('%s',date_) ASC";
                // SQLite evaluates 'now' in UTC, so the current period follows UTC rather than
                // local time.
                days = "SELECT strftime('%Y-%W','now','" + startDayS + "') AS d_";
                if (type.equals("month")) {
                    query = "SELECT DISTINCT strftime('%Y-%m',date_) AS d_ FROM tb_water ORDER BY strftime('%s',date_) ASC";
                    days = "SELECT strftime('%Y-%m','now') AS d_";
                } else if (type.equals("year")) {
                    query = "SELECT DISTINCT strftime('%Y',date_) AS d_ FROM tb_water ORDER BY strftime('%s',date_) ASC";
                    days = "SELECT strftime('%Y','now') AS d_";
                }

                Cursor cursor = database.rawQuery(query, null);
                // Null keys, keys containing 1970 and keys already listed are skipped.
                if (cursor.moveToFirst()) {
                    do {
                        int index = cursor.getColumnIndex("d_");
                        String strWeek = cursor.getString(index);
                        if (strWeek != null) {
                            if (!strWeek.contains("1970")) {
                                if (!result.contains(strWeek)) {
                                    result.add(strWeek);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // The current period is appended only if no stored row already produced it.
                Cursor cursor_days = database.rawQuery(days, null);
                if (cursor_days.moveToFirst()) {
                    do {
                        int index = cursor_days.getColumnIndex("d_");
                        String strWeek = cursor_days.getString(index);
                        if (strWeek != null) {
                            if (!strWeek.contains("1970")) {
                                if (!result.contains(strWeek)) {
                                    result.add(strWeek);
                                }
                            }
                        }
                    } while (cursor_days.moveToNext());
                }
                cursor_days.close();
                // Reversing the ascending list puts the latest period first; a current period
                // appended above ends up at the front.
                Collections.reverse(result);
            }
        } catch (Exception ex) {ex.printStackTrace();}

        return result;
    }

    /**
     * Works like saveWaterRecord, but it clears water_. When no row exists for the day, it inserts
     * date_ as date_only followed by " 00:00", so the row groups under that day.
     */
    public boolean saveDay(String date_only, String amount, String floz) {
        boolean res = false;
        try {
            if (!opened) {
                openDatabase();
            }
            if (opened) {
                ContentValues values = new ContentValues();
                values.put("water_", "");
                values.put("ml_", amount);
                values.put("floz_", floz);

                String con = "Select * from tb_water where date_ LIKE ?";
                Cursor cursor = database.rawQuery(con, new String[]{"%" + date_only + "%"});
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    values.put("date_", date_only + " 00:00");
                    res = (database.insert("tb_water", null, values) > 0);
                } else {
                    if (cursor.moveToFirst()) {
                        @SuppressLint("Range") String itemId = cursor.getString(cursor.getColumnIndex("_id"));
                        res = (database.update("tb_water", values, "_id=" + itemId + " AND date_ LIKE ?", new String[]{"%" + date_only + "%"}) > 0);
                    }
                }
            }
        } catch (SQLException e) {e.printStackTrace();}

        return res;
    }
}
