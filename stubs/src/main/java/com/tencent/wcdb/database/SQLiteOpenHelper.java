package com.tencent.wcdb.database;

import android.content.Context;

import com.tencent.wcdb.DatabaseErrorHandler;

/**
 * Stand-in for WCDB's com.tencent.wcdb.database.SQLiteOpenHelper (WCDB's native library cannot
 * load on a desktop JVM). It keeps an android.database.sqlite.SQLiteOpenHelper for the same file
 * and version and hands its onCreate/onUpgrade on to the abstract methods here. The password is
 * ignored: the database file is not encrypted.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name, byte[] password, SQLiteDatabase.CursorFactory factory,
                            int version, final DatabaseErrorHandler errorHandler) {
        android.database.DatabaseErrorHandler androidHandler = null;
        if (errorHandler != null) {
            androidHandler = db -> errorHandler.onCorruption(new SQLiteDatabase(db));
        }
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version, androidHandler) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    /**
     * Returns a new handle on the shared connection, opening or creating the file if needed.
     */
    public SQLiteDatabase getWritableDatabase() {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return new SQLiteDatabase(helper.getReadableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
