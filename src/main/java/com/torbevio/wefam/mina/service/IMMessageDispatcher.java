/*
 * Turns IM broadcasts into calls on a static list of registered listeners. Login, logout and
 * disconnection actions go straight to every listener. Message-list broadcasts are handed over one
 * message at a time; voice messages are first downloaded and their local path saved through
 * MessageDao. Each message becomes a status-bar notification instead when MainActivity is not on
 * the activity stack. Data broadcasts are parsed as JSON: for header type 0x40, some subtypes send
 * an ACK packet back through MsgSender, the friend-message subtypes reach only onFriendMessage,
 * and every other case reaches onDataReceived.
 */
package com.torbevio.wefam.mina.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.activity.MainActivity;
import com.torbevio.wefam.ui.bean.MessageBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.PathConstants;

import app.db.dao.MessageDao;
import app.net.http.HttpManager;
import app.net.callback.FileCallback;
import app.notify.NotificationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM消息分发器<br>
 * 用于处理接收到的消息，统一逻辑，并分发给对应的监听器
 */
public class IMMessageDispatcher extends BroadcastReceiver {

    /**
     * Static, so every receiver instance notifies the same listeners, in the order they were
     * added.
     */
    private static final ArrayList<IMDispatchListener> listeners = new ArrayList<>();

    /**
     * 添加一个监听器
     *
     * @param listener 监听器
     */
    public static void addListener(IMDispatchListener listener) {
        // contains uses equals, so registering the same listener twice is a no-op and its
        // callbacks never fire twice per event.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 移除一个监听器
     *
     * @param listener 监听器
     */
    public static void removeListener(IMDispatchListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    /**
     * 下载语音文件
     * 下载完成或失败后再通知监听器
     */
    private void downloadVoiceMessage(final MessageBean bean) {
        // A random name per download keeps two voice messages from writing to the same file.
        final String filename = UUID.randomUUID().toString() + ".amr";
        final String storagePath = PathConstants.StoragePaths.voicePath;
        HttpManager.newGetBuilder()
                .url(bean.downloadUrl)
                .build()
                .execute(new FileCallback(storagePath, filename) {
                    @Override
                    public void onProgress(float progress, long total) {

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure the message is still delivered, with localFilepath left as it
                        // was, so a failed download does not drop the message.
                        dispatchMessage(bean);
                    }

                    @Override
                    public void onResponse(File file) {
                        // Joins the same directory and name handed to FileCallback by plain
                        // concatenation; no separator is added here.
                        bean.localFilepath = storagePath + filename;
                        // The new path is stored under the current user's mobile before any
                        // listener sees the bean.
                        MessageDao.getInstance().updateMessage(User.getUser().mobile, bean);
                        dispatchMessage(bean);
                    }
                });
    }

    /**
     * 分发消息
     * 如果MainActivity不存在（引用为空），则在状态栏显示通知
     * 否则通知所有监听器
     *
     * @param bean 消息Bean
     */
    private void dispatchMessage(MessageBean bean) {
        // With MainActivity absent, listeners are not called at all; the message only becomes a
        // notification.
        if (!ActivityStack.hasActivity(MainActivity.class)) {
            showNotification(bean, bean.userId);
        } else {
            for (IMDispatchListener l : listeners) {
                l.onMessageReceived(bean);
            }
        }
    }

    /**
     * 通知栏显示通知
     *
     * @param bean
     */
    public static void showNotification(MessageBean bean, String fromId) {
        String content = MessageBean.getFormatNotifyMsgContent(BaseApp.instance, bean);
        // Messages whose formatted content is empty produce no notification.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // For example, fromId "1001" and content "hello" give the text "1001 : hello".
        String msg = String.format(Locale.getDefault(), "%s : %s", fromId, content);
        NotificationHelper.getInstance().showMessageNotification(BaseApp.instance, MainActivity.class, BaseApp.instance.getString(R.string.app_name), msg, bean.groupId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A broadcast without an action is ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case "eu.norlario.four_family.ACTION_RECEIVE_LOGIN_SUCCESS": {
                for (IMDispatchListener l : listeners) {
                    l.onLoginSuccess();
                }
                break;
            }
            case "eu.norlario.four_family.ACTION_RECEIVE_LOGOUT_SUCCESS": {
                for (IMDispatchListener l : listeners) {
                    l.onLogoutSuccess();
                }
                break;
            }
            case "eu.norlario.four_family.ACTION_RECEIVE_DISCONNECTION": {
                for (IMDispatchListener l : listeners) {
                    l.onDisconnection();
                }
                break;
            }
            case "eu.norlario.four_family.ACTION_RECEIVE_MESSAGE": {
                ArrayList<MessageBean> list = (ArrayList<MessageBean>) intent.getSerializableExtra("eu.norlario.four_family.EXTRA_RECEIVE_MESSAGE_LIST");
                // A missing or empty list ends the handling; the later break is not reached.
                if (list == null || list.isEmpty()) {
                    return;
                }

                for (MessageBean bean : list) {
                    // Voice messages reach listeners from the download callback instead of this
                    // loop, so their delivery is not tied to their place in the list.
                    if ("voice".equals(bean.msgType)) {
                        downloadVoiceMessage(bean);
                    } else {
                        dispatchMessage(bean);
                    }
                }
                break;
            }
            case "eu.norlario.four_family.ACTION_RECEIVE_DATA": {
                int msgId = 0;
                int fh6 = intent.getIntExtra("eu.norlario.four_family.EXTRA_RECEIVE_DATA_H6", 0);
                int fh7 = intent.getIntExtra("eu.norlario.four_family.EXTRA_RECEIVE_DATA_H7", 0);
                // The header message id is used both in the ACK packet and as fromServerId for
                // onDataReceived.
                final int hMsgId = intent.getIntExtra("eu.norlario.four_family.EXTRA_RECEIVE_DATA_HEADER_MSG_ID", 0);

                JSONObject jsonObj = null;
                String jsonStr = intent.getStringExtra("eu.norlario.four_family.EXTRA_RECEIVE_DATA_STR");

                if (jsonStr != null) {
                    try {
                        jsonObj = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A missing or unparsable JSON string drops the broadcast: no ACK is sent and no
                // listener is called.
                if (jsonObj == null) {
                    return;
                }

                // optInt gives 0 when msg_id is absent, and that 0 is then echoed in any ACK.
                msgId = jsonObj.optInt("msg_id");

                // When set, onDataReceived is skipped for this broadcast.
                boolean customHandle = false;
                int replyType = -1;
                // Only header type 0x40 is inspected further; any other type gets no ACK and goes
                // straight to onDataReceived.
                if (fh6 == 0x40) {
                    // Each ACK type below is the received subtype plus one: 0x13 replies 20
                    // (0x14), 0x15 replies 0x16, 0x23 replies 0x24, 0x63 replies 100 (0x64), 0x93
                    // replies 148 (0x94), 0x67 replies 104 (0x68), 0x69 replies 106 (0x6A).
                    switch (fh7) {
                        case 0x12:
                        case 0x18: {
                            // optString yields an empty string when from_id is absent; replyType
                            // stays -1, so these subtypes get no ACK.
                            String fromId = jsonObj.optString("from_id");
                            for (IMDispatchListener l : listeners) {
                                l.onFriendMessage(msgId, fromId);
                            }
                            customHandle = true;
                            break;
                        }
                        case 0x13: { // 加群信息推送
                            AppLog.logInfo("收到加群的IM消息");
                            replyType = 20;
                            break;
                        }
                        case 0x15: {
                            replyType = 0x16;
                            break;
                        }
                        case 0x23:
                            replyType = 0x24;
                            break;
                        case 0x63: {
                            AppLog.logInfo("发送群成员或设备变更通知 : " + Integer.toHexString(fh7));
                            replyType = 100;
                            break;
                        }
                        case 0x93: {
                            // 回复 健康数据 ACK
                            AppLog.logInfo("回复 健康数据 ACK");
                            replyType = 148;
                            break;
                        }
                        case 0x67: {
                            AppLog.logInfo("收到绑定新设备的IM消息");
                            replyType = 104;
                            break;
                        }
                        case 0x69: {
                            replyType = 106;
                            break;
                        }
                        // Unlisted subtypes get no ACK but still reach onDataReceived.
                        default: {
                            break;
                        }
                    }
                }

                // 需要回复ACK时发送回复包
                if (replyType > 0) {
                    // The reply carries the header message id, the same header type, the reply
                    // type, the JSON msg_id and the current user's mobile.
                    MsgSender.sendPacket(context, hMsgId, fh6, replyType, msgId, User.getUser().mobile);
                }

                // ACKed subtypes still reach onDataReceived; only the friend-message subtypes are
                // withheld.
                if (!customHandle) {
                    for (IMDispatchListener l : listeners) {
                        l.onDataReceived(hMsgId, fh6, fh7, jsonObj);
                    }
                }

                break;
            }
        }
    }
}
