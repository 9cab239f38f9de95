/*
 * Declares address.db with one address table mapping a location string to address text; inserting
 * a location and address pair that already exists replaces the old row instead of failing.
 */
package app.db;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;

public class AddressDb extends BaseDbHelper {

    @Override
    protected String getTableName() {
        return "address";
    }

    public AddressDb(Context context) {
        super(context, "address.db", null, 1);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + tableName
                + " (id INTEGER PRIMARY KEY, location TEXT ,address TEXT ,"
                + "UNIQUE(location,address) ON CONFLICT REPLACE" + ")");
    }

}
