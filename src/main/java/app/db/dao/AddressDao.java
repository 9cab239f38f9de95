/*
 * Caches address text by location string in the address table. getAddress reads one stored address
 * for a location and saveAddress stores a pair; each opens the database, does its work and closes
 * it in finally, printing and swallowing any exception.
 */
package app.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torbevio.wefam.ui.util.AppLog;
import com.tencent.wcdb.database.SQLiteDatabase;

import app.db.AddressDb;

public class AddressDao extends AddressDb {
    private static AddressDao instance;

    public AddressDao(Context context) {
        super(context);
    }

    /**
     * Builds the shared instance on the first call from the given context; later calls ignore
     * their context argument and return that same instance.
     */
    public static AddressDao getInstance(Context context) {
        if (instance == null) {
            instance = new AddressDao(context);
        }
        return instance;
    }

    public String getAddress(String location){
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            // Limited to one row with no ordering; uniqueness covers the location and address
            // pair, so one location can hold several addresses and whichever row the query yields
            // first is returned.
            cursor = sqLiteDatabase.query(tableName, new String[]{ "address" }, "location=? ", new String[]{ location }, null, null, null, "1");
            String address;
            if (cursor != null && cursor.moveToFirst()) {
                address = cursor.getString(cursor.getColumnIndex("address"));
                // Semicolons become commas before returning, so "A;B" comes back as "A,B"; null is
                // returned when no row matches or the query throws.
                if (address.contains(";")) {
                    address = address.replace(";", ",");
                }
                return address;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return null;
    }

    public void saveAddress(String location, String address){
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues(2);
            contentValues.put("location", location);
            contentValues.put("address", address);
            // Combined with the table's REPLACE conflict rule, saving a pair that is already
            // stored overwrites it instead of adding a duplicate.
            long insertCount = sqLiteDatabase.replace(tableName, null,	contentValues);
            AppLog.logInfo("成功插入数据条数： " + (insertCount >= 0 ? 1 : 0));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

}
