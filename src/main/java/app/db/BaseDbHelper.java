/*
 * Base for single-table WCDB helpers: each subclass names its table and supplies its CREATE
 * statement, and onCreate runs that statement when the database file is first created. Every
 * helper opens its own file with the same fixed key bytes, and onUpgrade does nothing, so a
 * version bump leaves existing tables as they are.
 */
package app.db;

import android.content.Context;

import com.torbevio.wefam.ui.util.AppLog;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public abstract class BaseDbHelper extends SQLiteOpenHelper {
    /**
     * Filled while this base class is constructed, before any subclass constructor body runs, so a
     * getTableName override must return a constant and must not read subclass fields.
     */
    protected String tableName = getTableName();

    /**
     * @param context
     * @param name    文件名
     * @param factory
     * @param version 版本
     */
    public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, "DB_PASSWORD_PLACEHOLDER".getBytes(), factory, version, null);
    }

    protected abstract String getTableName();

    public abstract void createTable(SQLiteDatabase db);

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
        AppLog.logInfo("创建数据库：" + tableName);
    }

    public void clear() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (sqLiteDatabase != null) {
                if (sqLiteDatabase.isOpen()) {
                    sqLiteDatabase.close();
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
