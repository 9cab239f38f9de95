/*
 * Declares message.db, whose msg table holds one row per message per owner with its file, state,
 * timing and group fields. The UNIQUE(msgId, owner) clause with ON CONFLICT REPLACE makes any
 * plain insert of a message the owner already has overwrite that row rather than fail.
 */
package app.db;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 消息表
 */
public class MessageDb extends BaseDbHelper {

    @Override
    protected String getTableName() {
        return "msg";
    }

    public MessageDb(Context context) {
        super(context, "message.db", null, 6);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE table IF NOT EXISTS " + tableName + " ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "msgId INTEGER , " + // 消息Id
                "groupId INTEGER DEFAULT 0, " + // 群组Id
                "userId TEXT(100), " + // 用户id
                "downloadUrl TEXT(200), " + // 文件下载地址
                "localFilepath TEXT(200), " + // 本地保存路径
                "msgType TEXT(20), " + // 消息类型
                "msgState TEXT(20), " + // 消息状态
                "percent INTEGER DEFAULT 0, " + // 进度百分比
                "fileLength INTEGER DEFAULT 0, " + // 文件大小
                "timeLength INTEGER DEFAULT 0, " + // 语音时间长度
                "comeFlag INTEGER DEFAULT 0, " + // 来源标识
                "createTime INTEGER DEFAULT 0, " + // 创建时间
                "md5Code TEXT(100), " + // 消息md5
                "msgTime TEXT(50), " + // 消息发送时间
                "isNotify INTEGER DEFAULT 0, " + // 通知标识
                "owner TEXT(100), " +  // 拥有者
                "isGroup INTEGER DEFAULT 0, " + // 是否群组消息
                "UNIQUE(msgId,owner) ON CONFLICT REPLACE)"
        );
    }

    /**
     * Left empty, so raising the version number does not alter an existing msg table; only a
     * database file created fresh gets the schema built by createTable.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
