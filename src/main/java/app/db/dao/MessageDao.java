/*
 * Reads and writes chat messages in the msg table, each query scoped to an owner string so several
 * accounts can share one file. Saving first asks existsByMsgId and skips messages the owner
 * already has, while changes to stored rows go through updateMessage, updateMsgState or
 * markGroupMessagesRead. Query results are turned into MessageBean objects by toMessageBean, and
 * cursors are closed in finally blocks. Several public methods are synchronized on the singleton
 * and so run one at a time, while the group readers, deleteByGroup and markGroupMessagesRead are
 * not synchronized.
 */
package app.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.bean.MessageBean;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.FileUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.db.MessageDb;

public class MessageDao extends MessageDb {
    private static volatile MessageDao instance;
    public MessageDao(Context context) {
        super(context);
    }

    /**
     * Double-checked locking on the volatile field builds a single instance from the application
     * context, even when threads race on the first call.
     */
    public static MessageDao getInstance() {
        if (instance == null) {
            synchronized (MessageDao.class) {
                if (instance == null) {
                    instance = new MessageDao(BaseApp.instance);
                }
            }
        }
        return instance;
    }

    /**
     * Reports whether the owner already has a row with this msgId, ignoring userId; a query
     * failure is printed and treated as absent, so callers go on to insert.
     */
    private synchronized boolean existsByMsgId(SQLiteDatabase db, long msgId, String owner) {
        Cursor cursor = null;
        try {

            cursor = db.query (
                    tableName,
                    new String [] { "id" },
                    "msgId=? and owner=?",
                    new String[] { String.valueOf (msgId), owner },
                    null, null, null, "1"
            );
            return cursor.moveToNext ();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Maps every stored column except id, which AUTOINCREMENT assigns; owner comes from the
     * argument rather than the bean, and the bean's notification field is written to the isNotify
     * column.
     */
    private ContentValues toContentValues(String owner, MessageBean bean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgId", bean.msgId);
        contentValues.put("groupId", bean.groupId);
        contentValues.put("userId", bean.userId);
        contentValues.put("downloadUrl", bean.downloadUrl);
        contentValues.put("localFilepath", bean.localFilepath);
        contentValues.put("msgType", bean.msgType);
        contentValues.put("msgState", bean.msgState);
        contentValues.put("percent", bean.percent);
        contentValues.put("fileLength", bean.fileLength);
        contentValues.put("timeLength", bean.timeLength);
        contentValues.put("comeFlag", bean.comeFlag);
        contentValues.put("md5Code", bean.md5Code);
        contentValues.put("createTime", bean.createTime);
        contentValues.put("msgTime", bean.msgTime);
        contentValues.put("isNotify", bean.notification);
        contentValues.put("owner", owner);
        contentValues.put("isGroup", bean.isGroup);
        return contentValues;
    }

    /**
     * Deletes the owner's voice files from disk before removing all of that owner's rows, because
     * the file paths can no longer be found once the rows are gone.
     */
    public synchronized void deleteByOwner(String owner){
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = getReadableDatabase();
            String columns[] = { "localFilepath" };
            String condition[] = new String[] { "voice" , owner };
		    // Only voice rows are scanned, so files attached to other message types stay on disk.
		    cursor = sqLiteDatabase.query(tableName, columns, "msgType=? AND owner=? ", condition, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String filepath = cursor.getString(0);
                    // Paths whose file no longer exists are skipped instead of being passed to
                    // deleteFile.
                    if (CommonUtils.getExistingFile(filepath) != null) {
                        FileUtils.deleteFile (filepath);
                    }
                }
            }
            // Runs even when no voice rows were found, and removes every message type stored for
            // this owner.
            sqLiteDatabase.delete(tableName,"owner=? ",
                    new String[] {owner});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }
		}
    }

    /**
     * Returns true when at least one of the owner's rows in that group was removed; unlike most
     * methods here, exceptions from opening or deleting reach the caller.
     */
    public boolean deleteByGroup(String owner, long groupId){
        SQLiteDatabase db = getReadableDatabase ();
		long result = db.delete (tableName, "groupId=? and owner=?",
                new String[] {"" + groupId, owner});
		return result > 0;
	}

    /**
     * Returns the owner's message in the group with the largest createTime, or null when the group
     * has none or the query throws.
     */
    public MessageBean getLastMessage(long groupId, String owner){
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase ();
            cursor = db.query(
                    tableName,
                    null,
                    "groupId=? and owner=?",
                    new String[] {
                            groupId + "",
                            owner
                    },
                    null,
                    null,
                    "createTime desc",
                    "1"
            );
            if (cursor != null && cursor.moveToNext()) {
                return toMessageBean(cursor);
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

    /**
     * Rebuilds a bean from a cursor holding all columns; percent, fileLength, md5Code, isNotify
     * and owner are not read here, so they are not passed into the constructor.
     */
    private MessageBean toMessageBean(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex("id"));
		long msgId = cursor.getLong(cursor.getColumnIndex("msgId"));
		long groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
		String userId = cursor.getString(cursor.getColumnIndex("userId"));
		String downloadUrl = cursor.getString(cursor
				.getColumnIndex("downloadUrl"));
		String localFilepath = cursor.getString(cursor
				.getColumnIndex("localFilepath"));
        String msgType = cursor.getString(cursor.getColumnIndex("msgType"));
        int msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
        long timeLength = cursor.getLong(cursor.getColumnIndex("timeLength"));
        int comeFlag = cursor.getInt(cursor.getColumnIndex("comeFlag"));
        long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        String msgTime = cursor.getString(cursor.getColumnIndex("msgTime"));
        int isGroup = cursor.getInt(cursor.getColumnIndex("isGroup"));

        return new MessageBean (id, msgId, groupId, userId, downloadUrl, localFilepath,
                msgType, msgState, timeLength, comeFlag, createTime, msgTime, isGroup);
    }

    /**
     * 查询消息状态
     *
     * @param msgId 消息id
     * @param userId 用户id
     * @return
     */
    public synchronized int getMsgState(String owner, long msgId, String userId){
        // Returns -1 without querying when msgId is 0 or userId is empty, and also when no row
        // matches or the query throws; otherwise it returns the stored state of the one matching
        // row.
        int msgState = -1;
        Cursor cursor = null;
        if(msgId == 0 || TextUtils.isEmpty(userId)){
            return msgState;
        }
        try {
            SQLiteDatabase db = getReadableDatabase ();
            cursor = db.query(tableName, new String[]{"msgState"}, "msgId=? and userId=? and owner=?",
                    new String[]{String.valueOf(msgId) , userId, owner}, null, null, null, "1");
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("msgState"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgState;
    }

    /**
     * 检查消息是否存在
     *
     * @param msgId 消息id
     * @param userId 用户id
     */
    public synchronized boolean hasMessage(String owner, long msgId, String userId){
        // Unlike the duplicate check used by the save methods, this also matches userId, so a row
        // with the same msgId but another userId counts as absent; query errors also count as
        // absent.
        boolean hasMsg = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase ();
            cursor = db.query(tableName, null, "msgId=? and userId=? and owner=?",
                    new String[]{String.valueOf(msgId) , userId, owner}, null, null, null, "1");
            if (cursor != null && cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasMsg;
    }

    /**
     * Returns false without inserting when the owner already has this msgId, and true only when
     * insert reports a row id, so a failed insert also returns false; exceptions from opening the
     * database reach the caller.
     */
    public synchronized boolean saveMessage(String owner, MessageBean message) {
        SQLiteDatabase db = getWritableDatabase ();
        if (existsByMsgId(db, message.msgId, owner)) {
            return false;
        }
        ContentValues values = toContentValues(owner, message);
        long id = db.insert (tableName, null, values);
        return id > -1;
    }

    /**
     * Inserts each message not yet stored for the owner and returns how many inserts succeeded;
     * for example five beans, two already stored and one failing insert, give 2. An exception
     * stops the loop, but rows inserted before it stay and the count so far is returned.
     */
    public synchronized int saveMessages(String owner, ArrayList<MessageBean> msgs) {
		int insertCount = 0;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues values;
            for (MessageBean message : msgs) {

                if (existsByMsgId(db, message.msgId, owner)) {
                    continue;
                }

                values = toContentValues(owner, message);
                long id = db.insert(tableName, null, values);
                values.clear();
                if (id > -1) {
                    insertCount = insertCount + 1;
                }
            }
            AppLog.logInfo("成功插入数据条数： " + insertCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return insertCount;
	}

    /**
     * pageNumber counts from 1: page 3 with size 20 yields the limit string "40,20", meaning skip
     * 40 rows and return the 41st to 60th newest by createTime. The result is an empty list past
     * the last page and null on error.
     */
    public List<MessageBean> getMessagesPage(long groupId, int pageSize, int pageNumber, String owner){
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase ();
            cursor = db.query (
                    tableName,
                    null,
                    "groupId=? and owner=?",
                    new String[] { "" + groupId, owner },
                    null,
                    null,
                    "createTime desc",
                    (pageNumber - 1) * pageSize + "," + pageSize
            );
            if (cursor == null) {
                return null;
            }
            List<MessageBean> result = new ArrayList <MessageBean> ();
            while (cursor.moveToNext()) {
                MessageBean message = toMessageBean(cursor);
                result.add(message);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return null;
	}

    /**
     * 更新消息
     *
     * 更新字段：
     *
     * 1. msgState 消息状态
     * 2. localFilepath 文件本地路径
     * 3. downloadUrl 文件下载路径
     * 4. createTime 创建时间
     * 5. msgTime 发送时间
     *
     * @param message
     */
    public synchronized void updateMessage(String owner, MessageBean message) {
        // Overwrites only these five columns on the owner's row for message.msgId, leaving the
        // other columns as they were; if the message was never saved, no row changes.
        SQLiteDatabase db = getWritableDatabase ();
        ContentValues values = new ContentValues();
        values.put("msgState", message.msgState);
        values.put("localFilepath", message.localFilepath);
        values.put("downloadUrl", message.downloadUrl);
        values.put("createTime", message.createTime);
        values.put("msgTime", message.msgTime);
        db.update(tableName, values, "msgId=? and owner=?",
                new String[] { String.valueOf (message.msgId), owner });
    }

    /**
     * 更新消息状态
     *
     * @param msgState
     * @param msgId
     */
    public synchronized void updateMsgState(String owner, int msgState, long msgId) {
        // Sets only msgState on the owner's row for msgId; at most one row is affected because
        // msgId and owner are unique together.
        SQLiteDatabase db = getWritableDatabase ();
        ContentValues values = new ContentValues();
        values.put("msgState", msgState);
        db.update(tableName, values, "msgId=? and owner=?",
                new String[] { String.valueOf (msgId), owner });
    }

    /**
     * 标记组消息已读
     * @param groupId
     */
    public void markGroupMessagesRead(long groupId, String owner) {
        // For this owner and group, moves rows with comeFlag 1 from state 3 to state 4, leaving
        // voice messages and rows in any other state untouched.
        SQLiteDatabase db = getWritableDatabase ();
        ContentValues values = new ContentValues();
        values.put("msgState", 4);
        db.update(tableName,
                values,
                "groupId=? and comeFlag=1 and msgState=3 and msgType!=\"voice\" and owner =?",
                new String[] { String.valueOf (groupId), owner });
    }

}
