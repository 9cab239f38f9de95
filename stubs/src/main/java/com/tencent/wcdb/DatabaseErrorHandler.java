package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Stand-in for WCDB's com.tencent.wcdb.DatabaseErrorHandler. The stand-in SQLiteOpenHelper hands
 * Android's corruption callback on to it.
 */
public interface DatabaseErrorHandler {

    void onCorruption(SQLiteDatabase dbObj);
}
