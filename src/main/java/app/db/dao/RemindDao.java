/*
 * Stores and looks up recording entries (id, phone, owner, file path and URL) in the table
 * inherited from RemindDb, using the WCDB SQLite API. findRecordPath and saveRemind scope each row
 * to the current user through the owner column, filled from User.getUser().mobile. Each of the
 * three data methods opens a writable database itself and closes it in finally, so no open handle
 * is shared between calls. Failures are printed and swallowed rather than thrown.
 */
package app.db.dao;

import android.content.ContentValues;
import android.content.Context;

import app.db.RemindDb;

import com.torbevio.wefam.ui.bean.RemindBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.FileUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

public class RemindDao extends RemindDb {
    /**
     * Created on the first getInstance call and reused after that, so the Context passed to later
     * calls is ignored.
     */
    private static RemindDao instance;

    public RemindDao(Context context) {
        super(context);
    }

    public static RemindDao getInstance(Context context) {
        if (instance == null)
            instance = new RemindDao(context);
        return instance;
    }

    /**
     * 删除所有录音文件并清空数据表
     */
    public void printAll() {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            // The query has no selection, so it returns the rows of every owner and not only the
            // current user's.
            cursor = db.query(tableName, null, null,
                    null, null, null, null);

            // A file is deleted for each row before the table itself is cleared, so a recording
            // file is not left on disk with no row pointing to it.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String recordPath = cursor.getString(cursor
                            .getColumnIndex("recordPath"));
                    FileUtils.deleteFile(recordPath);
                }
            }
            //数据库删除所有
            clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /***
     * 根据电话号码和手机ID查找录音路径
     */
    public String findRecordPath(int id, String phonenumber) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            // The owner condition limits the match to rows that saveRemind wrote for the current
            // user.
            String sql = "id =? AND phone =? AND owner =?";
            String[] args = new String[]{"" + id, phonenumber, User.getUser().mobile};
            cursor = db.query(tableName, null, sql,
                    args, null, null, null);
            // Only the first matching row is read, so a duplicate id/phone/owner combination
            // yields whichever row the query returns first.
            if (cursor != null && cursor.moveToNext()) {
                String recordPath = cursor.getString(cursor
                        .getColumnIndex("recordPath"));
                return recordPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns null both when no row matches and when the query throws.
        return null;
    }

    /**
     * 保存录音
     */
    public void saveRemind(RemindBean bean) {

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", bean.id);
            // The phone column is filled from bean.imei, so findRecordPath's phonenumber argument
            // must hold that same value to find this row.
            cv.put("phone", bean.imei);
            cv.put("owner", User.getUser().mobile);
            cv.put("recordPath", bean.recordPath);
            cv.put("recordUrl", bean.recordUrl);
            // The returned row id is only logged and is never checked here.
            long rowid = db.insert(tableName, null, cv);
            AppLog.logInfo("保存条数：" + rowid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }
}
