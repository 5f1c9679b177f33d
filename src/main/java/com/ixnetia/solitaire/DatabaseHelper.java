/*
 * Stores one row per finished game in a SQLite table and answers the statistics and record
 * questions about those rows. Writes go through saveDb, which stamps the row with the current date
 * text from Clocks. Reads go through two helpers: one returns the first column of the first row as
 * an int, the other returns the first column of every row as an int array. Each call opens the
 * database and closes it before returning, so no connection is held between calls.
 */
package com.ixnetia.solitaire;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DatabaseHelper extends SQLiteOpenHelper  implements BaseColumns {

    private static final String DB_TABLE = "list_games";
    /**
     * _id autoincrements, so each insert gets a new key; only user is declared not null.
     */
    private static final String DATABASE_CREATE_SCRIPT = "create table " + DB_TABLE + " (_id integer primary key autoincrement, user text not null, victory integer, time integer, itog integer, date text);";
    private static final String COL_USER = "user";
    private static final String COL_VICTORY = "victory";
    private static final String COL_ITOG = "itog";
    private static final String COL_TIME = "time";
    private static final String COL_DATE = "date";

    DatabaseHelper(String db_name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        // Uses the static Act.act as the Context, so Act.act must already be set when this helper
        // is built.
        super(Act.act, db_name, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_SCRIPT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so all stored games are lost before the empty table
        // is recreated.
        db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
        onCreate(db);
    }



    void saveDb(int victory, int time, int itog) {
        // The user column is always written as an empty string, which meets its not-null
        // constraint.
        String user = "";
        String date = Clocks.getCurrentDateTimeFormat();
        dbPut(user, victory, time, itog, date);
    }

    private void dbPut(String user, int victory, int time, int itog, String date) {
        ContentValues cv = new ContentValues();
        // These literal column names must stay equal to those in the create script, or the insert
        // is rejected.
        cv.put("user", user);
        cv.put("victory", victory);
        cv.put("time", time);
        cv.put("itog", itog);
        cv.put("date", date);
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(DB_TABLE, null, cv);
        db.close();
    }

    private int getQueryAsInt(String q) {
        int result = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // try-with-resources closes the cursor, and the inner finally then closes the database
            // even when reading fails.
            try (Cursor c = db.rawQuery(q, null)) {
                if (c != null) {
                    // An aggregate query returns exactly one row; on an empty table SUM and MAX
                    // put NULL in that row rather than returning no row.
                    c.moveToFirst();
                    result = c.getInt(0);
                }
            } finally {
                try {
                    db.close();
                } catch (Throwable ignore) {
                }
            }
        } catch (Exception e) {
            // Any failure is printed and 0 is returned, so callers cannot tell an error from a
            // real zero.
            e.printStackTrace();
        }
        return result;
    }

    private int[] getQueryArr(String q) {
        int[] ints = new int[0];
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = null;
            try {
                c = db.rawQuery(q, null);
                int c_count = c.getCount();
                // The array is sized from the row count first, so an empty result gives an empty
                // array; if reading fails midway, the unread slots stay 0 and the array is still
                // returned.
                ints = new int[c_count];
                int i = 0;
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ints[i] = c.getInt(0);
                    c.moveToNext();
                    i++;
                }
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Throwable ignore) {
                    }
                }
                try {
                    db.close();
                } catch (Throwable ignore) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ints;
    }


    int getCount() {
        return getQueryAsInt("SELECT COUNT(*) FROM " + DB_TABLE);
    }

    int getCountV() {
        // Sums the victory column, so rows saved with victory 0 add nothing.
        return getQueryAsInt("SELECT SUM(victory) FROM " + DB_TABLE);
    }

    int getMax() {
        return getQueryAsInt("SELECT MAX(itog) FROM " + DB_TABLE);
    }

    int getAvg() {
        return getQueryAsInt("SELECT AVG(itog) FROM " + DB_TABLE);
    }

    int[] getCountsV() {
        // These three queries group by the first ten characters of the date text and return one
        // element per distinct prefix.
        return getQueryArr("SELECT SUM(victory) FROM " + DB_TABLE + " GROUP BY SUBSTR(date, 1,10)");
    }

    int[] getCounts() {
        return getQueryArr("SELECT COUNT(*) FROM " + DB_TABLE + " GROUP BY SUBSTR(date, 1,10)");
    }

    int[] getDates() {
        // Returns characters 9 and 10 of each group's date text, since SQLite SUBSTR counts from
        // 1.
        return getQueryArr("SELECT SUBSTR(date, 9,2) FROM " + DB_TABLE + " GROUP BY SUBSTR(date, 1,10)");
    }

    int getDayCount() {
        return getQueryAsInt("SELECT COUNT(DISTINCT SUBSTR(date, 1,10)) FROM " + DB_TABLE);
    }

    String getRecord(int finish_score_with_bonus) {
        // The caller reads these maxima before saving the current game, so they cover earlier
        // games only.
        int max_year = getMaxPeriod(3);
        int max_month = getMaxPeriod(2);
        int max_week = getMaxPeriod(1);
        int max_day = getMaxPeriod(0);
        String record = "";

        int max = getMax();


        // A branch fires only when the score beats the longer period's best and that best is
        // strictly above the shorter period's best. For example, max 900, year 700 and score 950
        // choose all_time, while max 900, year 900, month 600 and score 950 fall through to year.
        if (finish_score_with_bonus > max && max > max_year) {
            record = Act.act.getString(R.string.all_time);
            Act.act.soundAction.playRaw(R.raw.luck5);
        } else if (finish_score_with_bonus > max_year && max_year > max_month) {
            record = Act.act.getString(R.string.year);
            Act.act.soundAction.playRaw(R.raw.luck4);
        } else if (finish_score_with_bonus > max_month && max_month > max_week) {
            record = Act.act.getString(R.string.month);
            Act.act.soundAction.playRaw(R.raw.luck3);
        } else if (finish_score_with_bonus > max_week && max_week > max_day) {
            record = Act.act.getString(R.string.week);
            Act.act.soundAction.playRaw(R.raw.luck2);
        } else if (finish_score_with_bonus > max_day && max_day > 0) {
            record = Act.act.getString(R.string.today);
            Act.act.soundAction.playRaw(R.raw.luck1);
        } else {
            Act.act.soundAction.playRaw(R.raw.luck0);
        }

        // No positive score earlier today replaces any text chosen above with the first-victory
        // message, though the sound chosen above has already played; for example, max_day 0 and
        // score 300 give first_victory_today.
        if (finish_score_with_bonus > max_day && max_day < 1) {
            record = Act.act.getString(R.string.first_victory_today);
        } else if (!record.equals("")) {
            // Only a non-empty period name gets the best_results prefix; an empty result makes the
            // caller show nothing.
            record = Act.act.getString(R.string.best_results) + " " + record;
        }
        return record;
    }

    private int getMaxPeriod(int period_index) {//0 день 1 неделя 2 месяц 3 год
        int ret = 0;
        String dateTimeFormat = Clocks.getCurrentDateTimeFormat();
        // Prefix lengths are 10, 9, 8 and 5 characters for indices 0 to 3; any other index keeps
        // 10.
        String data = dateTimeFormat.substring(0, 10);//день по умолчанию
        if (period_index == 3) {
            data = dateTimeFormat.substring(0, 5);
        } else if (period_index == 2) {
            data = dateTimeFormat.substring(0, 8);
        } else if (period_index == 1) {
            data = dateTimeFormat.substring(0, 9);
        }
        // LIKE with a trailing % counts every row whose date text starts with the prefix.
        String query = "SELECT max(itog) FROM " + DB_TABLE + " WHERE date LIKE '" + data + "%'";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cur = db.rawQuery(query, null);
            cur.moveToFirst();
            ret = cur.getInt(0);
            cur.close();
            db.close();
        } catch (Exception e) {
            // On any failure the period maximum is 0, which getRecord treats as having no earlier
            // score.
            e.printStackTrace();
        }
        return ret;
    }

    void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row but keeps the table; SQLite does not reset the autoincrement counter
        // on delete.
        db.delete(DB_TABLE, null, null);
        db.close();
    }

}
