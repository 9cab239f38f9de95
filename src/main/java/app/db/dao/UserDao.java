/*
 * Reads the stored user name from row id=1 of the table inherited from UserDb. It returns null
 * when that row is missing or the query fails.
 */
package app.db.dao;

import android.content.Context;
import android.database.Cursor;

import app.db.UserDb;

/**
 * Shares the same lazily created singleton pattern as RemindDao.
 */
@Deprecated
public class UserDao extends UserDb {
    private static UserDao instance;

    public UserDao(Context context) {
        super(context);
    }

    public static UserDao getInstance(Context context) {
        if (instance == null)
            instance = new UserDao(context);
        return instance;
    }

    /**
     * 查找用户名
     */
    public String findUserName() {
        Cursor cursor = null;
        try {
            // Only the cursor is closed afterwards; the database returned by getWritableDatabase
            // is left open.
            cursor = getWritableDatabase().query(tableName, null, "id=1",
                    null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                String recordPath = cursor
                        .getString(cursor
                                .getColumnIndex("user"));
                return recordPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
