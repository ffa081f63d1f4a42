/*
 * Opens an SQLite database whose name, table and creation SQL come from the caller, and creates
 * the table on first open. The schema version is fixed at 1.
 */
package com.weltevo.drinkwater.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final String tableName;
    private final String createSql;

    public DatabaseHelper(Context context, String dbName, String tableName, String createSql) {
        super(context, dbName, null, 1);
        this.tableName = tableName;
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(this.createSql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + this.tableName);
            this.onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
