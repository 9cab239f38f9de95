/*
 * Declares remind.db with one table of reminder entries, each holding schedule text, a phone
 * number, a recording path and URL, message text and an owner.
 */
package app.db;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;

public class RemindDb extends BaseDbHelper {

    @Override
    protected String getTableName() {
        return "remind";
    }

    public RemindDb(Context context) {
        super(context, "remind.db", null, 3);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // No primary key is declared: rows are told apart only by the id, owner and phone triple,
        // and inserting a matching triple replaces the existing row.
        String sql = "create table IF NOT EXISTS " + tableName + " ("
                + "id INTEGER, " + "action smallint, "
                + "name varchar(100), " + "time varchar(40), "
                + "week varchar(40), " + "phone varchar(40), "
                + "isEnable smallint," + "type TEXT, " + "date TEXT, "
                + "recordPath TEXT, " + "recordUrl TEXT, "
                + "length INTEGER, " + "msg TEXT, " + "title TEXT, "
                + "owner TEXT, "
                + "UNIQUE(id,owner,phone) ON CONFLICT REPLACE" + ")";
        db.execSQL(sql);
    }
}
