/*
 * Gives empty bodies to every IMDispatchListener callback except onLoginSuccess and
 * onDisconnection, so a subclass must implement those two and overrides only the others it needs.
 */
package com.torbevio.wefam.mina.service;

import com.torbevio.wefam.ui.bean.MessageBean;

import org.json.JSONObject;

/**
 * IM消息接收回调
 */
public abstract class IMDispatchAdapter implements IMDispatchListener {

    @Override
    public void onLogoutSuccess() {
    }

    @Override
    public void onFriendMessage(int messageId, String fromId) {
    }

    @Override
    public void onMessageReceived(MessageBean bean) {
    }

    @Override
    public void onDataReceived(int fromServerId, int fh6, int fh7, JSONObject data) {
    }
}
