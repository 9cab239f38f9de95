package com.torbevio.wefam.mina.service;

import com.torbevio.wefam.ui.bean.MessageBean;

import org.json.JSONObject;

/**
 * IM消息接收回调
 */
public interface IMDispatchListener {

    /**
     * 登录成功
     */
    void onLoginSuccess();

    /**
     * 注销成功
     */
    void onLogoutSuccess();

    /**
     * 连接断开
     */
    void onDisconnection();

    /**
     * 收到好友的消息
     *
     * @param messageId 消息ID
     * @param fromId    发送者ID
     */
    void onFriendMessage(int messageId, String fromId);

    /**
     * 收到未读消息
     *
     * @param bean MessageBean
     */
    void onMessageReceived(MessageBean bean);

    /**
     * 收到服务器反馈 (非IM个人消息)
     *
     * @param fromServerId 编号
     * @param fh6          协议标识
     * @param fh7          协议标识
     * @param data         Json数据
     */
    void onDataReceived(int fromServerId, int fh6, int fh7, JSONObject data);
}
