/*
 * Static entry points that wrap each request in a MsgBean under the msg_bean extra and start
 * IMPushService with it through startServiceCompat. There are also helpers that broadcast an
 * Intent explicitly to the IMMessageDispatcher component. Requests differ only in the MsgBean
 * action string: connect and data requests carry bytes in the payload, and disconnect marks a
 * manual stop with a one-byte payload.
 */
package com.torbevio.wefam.mina;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.torbevio.wefam.mina.service.IMPushService;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.SystemUtils;

public class MsgSender {

	public static void sendCheckState(Context ctx) {
		Intent intent = new Intent(ctx, IMPushService.class);
		// The check-state request has no payload, so it is parceled with length -1.
		MsgBean msgBean = new MsgBean("eu.norlario.four_family.ACTION_SEND_CHECK_STATE");
		intent.putExtra("msg_bean", msgBean);
		IMPushService.startServiceCompat(ctx, intent);
	}

	public static void sendConnect(Context ctx, String jsonData) {
		Intent intent = new Intent(ctx, IMPushService.class);
		MsgBean msgBean = buildConnBean(jsonData);
		intent.putExtra("msg_bean", msgBean);
		IMPushService.startServiceCompat(ctx, intent);
	}

	public static MsgBean buildConnBean(String jsonData) {
		// getBytes encodes the JSON with the platform default charset.
		return new MsgBean(jsonData.getBytes(), "eu.norlario.four_family.ACTION_SEND_CONN");
	}

	public static void sendLogout(Context ctx) {
		Intent intent = new Intent(ctx, IMPushService.class);
		MsgBean msgBean = new MsgBean("eu.norlario.four_family.ACTION_SEND_LOGOUT");
		intent.putExtra("msg_bean", msgBean);
		IMPushService.startServiceCompat(ctx, intent);
	}

	public static void sendPacket(Context ctx, int c, int r, int m, int b2, String encodedStr) {
		// The packet comes from PacketBuilder.buildAckPacket and is sent as raw bytes through
		// sendData, which drops a null result.
		byte[] package_ = PacketBuilder.buildAckPacket(c, r, m, b2, encodedStr);
		sendData(ctx, package_);
	}

	public static void broadcastIntent(Context ctx, Intent intent){
		// A null context drops the broadcast silently.
		if (ctx == null) {
			return;
		}

		//显式指定接收广播的组件
		intent.setComponent(new ComponentName("eu.norlario.four_family",
				"com.torbevio.wefam.mina.service.IMMessageDispatcher"));
		// With the component set, only that receiver class in that package receives the broadcast.
		ctx.sendBroadcast(intent);
	}
	public static void broadcastAction(Context ctx, String action) {
		if (ctx == null) {
			return;
		}

		Intent intent = new Intent(action);
        //显式指定接收广播的组件
        intent.setComponent(new ComponentName("eu.norlario.four_family",
                "com.torbevio.wefam.mina.service.IMMessageDispatcher"));
        ctx.sendBroadcast(intent);
	}

	public static void sendData(Context ctx, byte[] package_) {
		// A null packet is ignored, and the service is not started.
		if (package_ == null) {
			return;
		}
		Intent intent = new Intent(ctx, IMPushService.class);
		MsgBean msgBean = new MsgBean(package_, "eu.norlario.four_family.ACTION_SEND_DATA");
		intent.putExtra("msg_bean", msgBean);
		IMPushService.startServiceCompat(ctx, intent);
	}

	public static void sendDisconnect(Context ctx, boolean isManual) {
		// Disconnect is sent only when the service is already running, so IMPushService is never
		// started just to be stopped.
		if (!SystemUtils.isServiceRunning(ctx, IMPushService.class)) {
			AppLog.logInfo("IMPushService没有运行");
			return;
		}

		Intent intent = new Intent(ctx, IMPushService.class);
		MsgBean msgBean = new MsgBean("eu.norlario.four_family.ACTION_SEND_DISCONNECTION");
		// A single byte of value 1 marks a manual disconnect, and a null payload marks one that is
		// not manual.
		msgBean.payload = isManual ? new byte[]{1} : null;
		intent.putExtra("msg_bean", msgBean);
		IMPushService.startServiceCompat(ctx, intent);
	}

}
