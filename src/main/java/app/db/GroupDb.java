/*
 * Declares group.db with one table of invite codes joined per owner, plus a join time; a repeated
 * invite code and owner pair replaces the earlier row instead of failing.
 */
package app.db;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;

public class GroupDb extends BaseDbHelper {

    @Override
    protected String getTableName() {
        return "group_table";
    }

    public GroupDb(Context context) {
        super(context, "group.db", null, 1);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName
                + " (invite_code varchar(20), "
                + "owner varchar(20), join_time INTEGER, "
                + "UNIQUE(invite_code,owner) ON CONFLICT REPLACE" + ")";
        db.execSQL(sql);
    }
}
