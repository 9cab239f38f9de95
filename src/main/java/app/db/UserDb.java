/*
 * Declares user.db with a single table pairing an integer primary key with one free-text user
 * column, with no uniqueness rule beyond the key.
 */
package app.db;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;

public class UserDb extends BaseDbHelper {
    public UserDb(Context context) {
        super(context, "user.db", null, 1);
    }

    @Override
    protected String getTableName() {
        return "user_table";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                + " (id INTEGER PRIMARY KEY, user TEXT ) ");
    }
}
