/*
 * Records which groups the current user has joined, keyed by invite code plus the signed-in user's
 * mobile number as owner. addGroup stamps the current time and inserts through insertGroup, and
 * getJoinTime reads that stamp back for the same owner. deleteGroup removes an invite code's rows.
 * The instance is a lazily built singleton bound to the application context.
 */
package app.db.dao;

import android.content.ContentValues;
import android.content.Context;

import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.util.AppLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import app.db.GroupDb;

public class GroupDao extends GroupDb {
    private static volatile GroupDao instance;

    public GroupDao(Context context) {
        super(context);
    }

    /**
     * Double-checked locking on the volatile field makes sure only one instance is built even when
     * threads race on first access.
     */
    public static GroupDao getInstance() {
        if (instance == null) {
            synchronized (GroupDao.class) {
                if (instance == null) {
                    instance = new GroupDao(BaseApp.instance);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the millisecond join time that was written, or 0 if opening the database or
     * inserting threw; adding the same code again for the same owner replaces the old row with the
     * new time.
     */
    public long addGroup(String inviteCode) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            long joinTime = System.currentTimeMillis();
            insertGroup(db, inviteCode, joinTime);
            return joinTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void deleteGroup(String inviteCode) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            String whereArgs[] = new String[] { inviteCode };
            // Matches on invite code alone, so rows for every owner with that code are removed.
            int delete = db.delete(tableName, "invite_code=?", whereArgs);
            AppLog.logInfo("成功删除数据条数： " + delete);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Returns the join time it was given whatever rowId the insert reports.
     */
    private long insertGroup(SQLiteDatabase db, String inviteCode,
                             long joinTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("invite_code", inviteCode);
        contentValues.put("owner", User.getUser().mobile);
        contentValues.put("join_time", joinTime);
        long rowId = db.insert(tableName, null, contentValues);
        AppLog.logInfo("成功插入数据行数ID： " + rowId);
        return joinTime;
    }

    /**
     * Returns 0 both when no row exists for this code and current owner and when the lookup
     * throws, so callers cannot tell those cases apart.
     */
    public long getJoinTime(String inviteCode) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String columns[] = { "join_time" };
            String condition[] = new String[] { inviteCode,
                    User.getUser().mobile };
            Cursor cursor = db.query(tableName, columns,
                    "invite_code=? AND owner =?", condition, null, null, null,
                    "1");
            try {
                if ((cursor != null) && cursor.moveToNext()) {
                    return cursor.getLong(cursor.getColumnIndex("join_time"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
