package com.tencent.wcdb;

/**
 * Stand-in for WCDB's com.tencent.wcdb.Cursor (WCDB's native library cannot load on a desktop
 * JVM). It is Android's own Cursor interface: the stand-in SQLiteDatabase returns Android
 * cursors wrapped in a CursorWrapper that implements this type.
 */
public interface Cursor extends android.database.Cursor {
}
