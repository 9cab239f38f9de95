package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;

/**
 * Stand-in for WCDB's com.tencent.wcdb.database.SQLiteDatabase (WCDB's native library cannot load
 * on a desktop JVM). It is a handle on an unencrypted android.database.sqlite.SQLiteDatabase and
 * hands every call on to it.
 * <p>
 * Each handle holds its own reference on the shared Android database, and close() releases only
 * that reference. The DAOs close the database after a call while the same helper is used from
 * other threads; with one reference per handle, those threads keep a usable connection.
 */
public class SQLiteDatabase {

    /**
     * Type only: the app always passes null, and the stand-in uses Android's default cursors.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;
    private boolean closed;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        db.acquireReference();
        this.db = db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return new WcdbCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return new WcdbCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public synchronized boolean isOpen() {
        return !closed && db.isOpen();
    }

    /**
     * Releases this handle's reference; the connection closes when the helper's own reference
     * and every other handle's are released too.
     */
    public synchronized void close() {
        if (!closed) {
            closed = true;
            db.releaseReference();
        }
    }

    /**
     * An Android cursor seen as a WCDB cursor.
     */
    private static final class WcdbCursor extends CursorWrapper implements Cursor {
        WcdbCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
