package com.milerix.albuz.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the nozzle database that DBUtil keeps in the app's database folder. A repository names
 * its table; when the table is missing, it is made with the repository's create request.
 */
public abstract class DatabaseHandler {

    private static final String DB_NAME = "nozzles";

    private final Context context;
    protected SQLiteDatabase db;

    public DatabaseHandler(Context context) {
        this.context = context;
    }

    public abstract String getTableName();

    public abstract String getCreateRequest();

    public void open() {
        db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DB_NAME), null);
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?",
                new String[]{getTableName()});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (!exists)
            db.execSQL(getCreateRequest());
    }

    public void close() {
        if (db != null)
            db.close();
    }
}
