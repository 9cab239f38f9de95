/*
 * Broadcast receiver that logs the received action through CrashHandler and asks MsgSender to send
 * a check-state message, unless a LoginActivity is currently on ActivityStack.
 */
package com.torbevio.wefam.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.ui.activity.LoginActivity;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.CrashHandler;

/**
 * 开机广播
 */
public class BootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // While a LoginActivity is on the stack, nothing is logged or sent.
        if (ActivityStack.hasActivity(LoginActivity.class)) {
            return;
        }
        String action = intent.getAction();
        CrashHandler.writeLog("BootReceiver", "收到广播：action = " + action, null);
        MsgSender.sendCheckState(context);
    }
}
