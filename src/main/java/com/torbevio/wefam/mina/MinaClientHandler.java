/*
 * Handles every decoded frame from the IM connection. messageReceived splits the data into frames,
 * parses each body as JSON and sorts frames by header type: chat messages are acknowledged,
 * checked against MessageDao and saved in one batch at the end; login and logout replies update
 * MinaClient's listener and broadcast actions; the rest are broadcast raw. sessionIdle resends the
 * login packet while the account is not logged in. The single instance keeps pendingFrames and
 * pendingMessages across calls.
 */
package com.torbevio.wefam.mina;

import android.content.Context;
import android.content.Intent;

import com.torbevio.wefam.ui.bean.MessageBean;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CrashHandler;
import com.torbevio.wefam.ui.util.DateUtil;

import app.db.dao.MessageDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class MinaClientHandler extends IoHandlerAdapter {
    private static MinaClientHandler instance;

    /**
     * Messages collected during one messageReceived call; saved and broadcast after the loop, then
     * emptied.
     */
    private final ArrayList<MessageBean> pendingMessages = new ArrayList<>(1);
    private ArrayList<byte[]> pendingFrames = new ArrayList<>();

    /**
     * Weak, so the handler does not keep the context alive; getContext may return null once it is
     * collected.
     */
    private final WeakReference<Context> contextRef;
    private final ImConfig userSettings;
    private final MessageDao chatStore;

    private MinaClientHandler(Context context_) {
        contextRef = new WeakReference<>(context_);
        userSettings = ImConfig.getInstance();
        chatStore = MessageDao.getInstance();
    }

    private Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    /**
     * Only the first context is kept; MinaClient passes its own when building the connector.
     */
    public static synchronized MinaClientHandler getInstance(Context context_) {
        if (instance == null) {
            instance = new MinaClientHandler(context_);
        }
        return instance;
    }

    private void sendAck(boolean isOnline_, int headerId_, MessageBean message_) {
        // The ack carries the header id and msgId; its third code is 18 for a server-relayed
        // message and 24 otherwise.
        byte[] data =  PacketBuilder.buildAckPacket(headerId_, 64,
                isOnline_ ? 18 : 24, message_.msgId,
                userSettings.getAccount());

        MinaClient.getInstance(getContext()).sendBytes(data);
    }

    @Override
    public void messageReceived(IoSession session_, Object message_) throws Exception {
        byte[] data = (byte[]) message_;

        CrashHandler.writeLog("MinaClientHandler", "收到 原始数据 :"+ByteUtils.toHexString(data), null);
        if (!pendingFrames.isEmpty()) {
            pendingFrames.clear();
        }
        // Cleared first so frames from the previous call are not handled again.
        pendingFrames = ByteUtils.splitPackets(pendingFrames, data);

        for (int i = 0; i < pendingFrames.size(); i++) {
            byte[] frame = pendingFrames.get(i);

            String json = ByteUtils.extractBodyText(frame);

            JSONObject jsonObject;
            try {
                // A body that is not JSON skips the frame before any type check.
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            CrashHandler.writeLog("MinaClientHandler", "原始数据解析结果："+json, null);
            if (PacketHeaders.isAckPacket(frame)) {
                    // Minor type 17 marks a message relayed by the server and picks the ack code
                    // in sendAck; bytes 2 to 5 hold the header id passed to parseMessage.
                    boolean isFromServer = (PacketHeaders.getMinorType(frame) == 17);

                    MessageBean msgBean = PacketBuilder.parseMessage(ByteUtils.bytesToInt(Arrays.copyOfRange(frame, 2, 6)), jsonObject, isFromServer);
                    if (msgBean == null) {
                        CrashHandler.writeLog("MinaClientHandler", "messageReceived: 消息解析错误 ："+json, null);
                        continue;
                    } else if (chatStore.hasMessage(userSettings.getAccount(), msgBean.msgId, msgBean.userId)) {
                        AppLog.logError("该消息已存在: 只发送ACK");
                        sendAck(isFromServer,ByteUtils.bytesToInt(Arrays.copyOfRange(frame, 2, 6)), msgBean);
                    } else {
                        msgBean.msgState = 3;

                        try {
                            msgBean.createTime = DateUtil.parseDefault(msgBean.msgTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Falls back to the local time when no valid time was sent
                        if (msgBean.createTime <= 0 ||
                                Math.abs(msgBean.createTime - System.currentTimeMillis()) < 120000L) {
                            // Also reached when the sent time is within 2 minutes of now: a time
                            // 30 seconds old becomes the current time, one 5 minutes old is kept.
                            Date curDate = new Date();
                            msgBean.createTime = curDate.getTime();
                            msgBean.msgTime = DateUtil.formatDefault(curDate);
                        }
                        // The ack goes out before the batch is saved after the loop.
                        sendAck(isFromServer, ByteUtils.bytesToInt(Arrays.copyOfRange(frame, 2, 6)), msgBean);
                        pendingMessages.add(msgBean);
                    }
            } else if (PacketHeaders.isCode31x47(frame)) {
                AppLog.logInfo("收到心跳包");
            } else if (PacketHeaders.isCode112x1(frame)) {
                MsgSender.broadcastAction(getContext(), "eu.norlario.four_family.ACTION_RECEIVE_LOGOUT_SUCCESS");
                if (MinaClient.getInstance(getContext()).listener != null) {
                    MinaClient.getInstance(getContext()).listener.onLoginStateChanged(false);
                }
            } else if (PacketHeaders.isCode16x2(frame)) {
                // Only code 200 counts as a successful login; any other reply is ignored.
                boolean success = jsonObject.optInt("code") == 200;
                if (success) {
                    if (MinaClient.getInstance(getContext()).listener != null) {
                        MinaClient.getInstance(getContext()).listener.onLoginStateChanged(true);
                    }
                    MsgSender.broadcastAction(getContext(), "eu.norlario.four_family.ACTION_RECEIVE_LOGIN_SUCCESS");
                }
            } else {
                if (PacketHeaders.isCode64x18or24(frame)) {

                    int msgId = jsonObject.optInt("msg_id");
                    String fromID = jsonObject.optString("from_id");
                    MessageDao dao = MessageDao.getInstance();

                    // An ack for a message with no stored state, judged by getMsgState below 0, is
                    // logged and skipped without a broadcast.
                    if (dao.getMsgState(userSettings.getAccount(), msgId, fromID) < 0) {
                        int code = jsonObject.optInt("code");
                        AppLog.logError("接收到自己发送的消息的ACK 错误：" + code);
                        continue;
                    }

                    // Code 200 sets state 1, any other code 5; the ack is then broadcast below
                    // like other frames.
                    int state = (jsonObject.optInt("code") == 200) ? 1 : 5;
                    dao.updateMsgState(userSettings.getAccount(), state, msgId);
                    AppLog.logInfo("接收到自己发送的消息的ACK");
                }

                // Every frame not handled above is broadcast with its JSON and its major type,
                // minor type and header id.
                Intent intent = new Intent("eu.norlario.four_family.ACTION_RECEIVE_DATA");
                intent.putExtra("eu.norlario.four_family.EXTRA_RECEIVE_DATA_STR", json);
                intent.putExtra("eu.norlario.four_family.EXTRA_RECEIVE_DATA_H6", PacketHeaders.getMajorType(frame));
                intent.putExtra("eu.norlario.four_family.EXTRA_RECEIVE_DATA_H7", PacketHeaders.getMinorType(frame));
                intent.putExtra("eu.norlario.four_family.EXTRA_RECEIVE_DATA_HEADER_MSG_ID", ByteUtils.bytesToInt(Arrays.copyOfRange(frame, 2, 6)));
                MsgSender.broadcastIntent(getContext(), intent);
            }
        }

        if (!pendingMessages.isEmpty()) {
            // Saved in one call per received data block, then broadcast as a single list.
            chatStore.saveMessages(userSettings.getAccount(), pendingMessages);

            Intent intent = new Intent("eu.norlario.four_family.ACTION_RECEIVE_MESSAGE");
            // A copy: the list is cleared below, before the broadcast is read.
            intent.putExtra("eu.norlario.four_family.EXTRA_RECEIVE_MESSAGE_LIST", new ArrayList<>(pendingMessages));
            MsgSender.broadcastIntent(getContext(), intent);

            pendingMessages.clear();
        }

        super.messageReceived(session_, message_);
    }

    @Override
    public void messageSent(IoSession session_, Object message_) throws Exception {
        AppLog.logInfo("发送："+ByteUtils.toHexString((byte[])message_));
        super.messageSent(session_, message_);
    }

    @Override
    public void sessionIdle(IoSession session_, IdleStatus status_) {
        try {
            // Fires for any idle status; while logged out each event resends the login packet, and
            // a failure closes the session.
            if( session_!=null && session_.isConnected() && 
                    !ImConfig.getInstance().isLogined() ) {
                session_.write(PacketBuilder.buildLoginMessage(userSettings.getAccount()));
                CrashHandler.writeLog("MinaClientHandler", "空闲时发送登录消息", null);
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
            session_.close(true);
        }
    }

}
