/*
 * Background service that owns the MinaClient connection and reacts to start intents whose MsgBean
 * action asks it to connect, reconnect, send, disconnect, check state or log out. The server
 * address comes from ImConfig or, failing that, from an HTTP fetch on a worker thread that retries
 * every second and posts the result to the main-thread handler, which saves the address and
 * connects. Data sent while disconnected is queued and flushed once the connection reports a
 * login; losing the login clears the account and stops the service. A delayed message with what 1
 * stops the service when an intent leaves nothing to do.
 */
package com.torbevio.wefam.mina.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.torbevio.wefam.mina.ImConfig;
import com.torbevio.wefam.mina.MinaClient;
import com.torbevio.wefam.mina.MsgBean;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CrashHandler;
import com.torbevio.wefam.ui.util.NetworkUtil;

import app.notify.NotificationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM后台推送Service
 */
public class IMPushService extends Service implements MinaClient.ConnectionListener {
    /**
     * Persists host, port, account and the manual-stop and logged-in flags used across restarts.
     */
    private ImConfig imClientManager;
    private MinaClient imConnection;
    /**
     * Queued payloads are sent in arrival order once onLoginStateChanged(true) fires.
     */
    private final LinkedList<MsgBean> pendingMessages = new LinkedList<>();
    private String currentAccount;
    /**
     * Bound to the main looper; set to null in onDestroy, which is why callers check it before
     * posting.
     */
    private Handler handler;
    /**
     * Ensures only one disconnection broadcast per loss of connection; reset when a connection
     * succeeds.
     */
    private boolean disconnectNotified;

    private void connect() {
        if (!imConnection.isServerConfigured()) {
            imConnection.setServer(imClientManager.getHost(), imClientManager.getPort());
        }

        // Checked again after the saved address is applied; if there is still no server, the
        // address is fetched over HTTP and the fetched result calls connect again through
        // connectToServer.
        if (!imConnection.isServerConfigured()) {
            fetchImServerInfoAsync();
        } else {
            try {
                AppLog.logInfo("连接IM时 ： 开始连接");
                imConnection.start();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to start stops the whole service instead of retrying.
                stopSelfService();
                CrashHandler.writeLog("IMPushService", "connect() 连接IM服务器异常 ", e);
            }
        }
    }

    /**
     * Runs 500 ms after startForeground in onCreate; on Android O and later the running channel is
     * removed instead of calling stopForeground.
     */
    private void stopForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.getInstance().removeRunningChannel();
        } else {
            stopForeground(true);
        }
    }

    /**
     * 连接到IM服务器
     */
    private void connectToServer(final String ip, final int port) {
        // The address must be applied before connect, so that connect sees a configured server.
        applyServerAddress(ip, port);
        connect();
    }

    /**
     * 请求IM服务器IP和端口
     */
    private void fetchImServerInfo() {
        // Each attempt closes its connection before the next one starts.
        while (fetchImServerInfoOnce()) {
            // retry
        }
    }

    /**
     * Returns true, after a one-second sleep, when the response is not 200, its code is not 200,
     * it has no data object or its JSON does not parse, so fetchImServerInfo loops. Returns false
     * after posting an address, and also on any exception (an IOException or an interrupted
     * sleep), which ends the retries.
     */
    private boolean fetchImServerInfoOnce() {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            URL url = new URL("https://im.example/api/index.php/user/im_ip_port");
            // The setting wefam.server (such as http://127.0.0.1:8080) replaces scheme, host and
            // port, as it does for HttpManager's requests.
            String server = System.getProperty("wefam.server");
            if (server != null) {
                url = new URL(new URL(server), url.getFile());
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                String jsonResponse = result.toString().trim();
                Log.i("IMPushService", "请求结果：" + jsonResponse);
                try {
                    JSONObject json = new JSONObject(jsonResponse);
                    if (json.optInt("code") == 200) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // A missing ip or port yields an empty string or 0, which
                            // applyServerAddress replaces with the saved configuration.
                            String ip = data.optString("ip");
                            int port = data.optInt("port");
                            // After onDestroy the handler is null, so the address is dropped; the
                            // false return still ends the loop.
                            if (handler != null) {
                                handler.post(() -> connectToServer(ip, port));
                            }
                            return false;
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            AppLog.logInfo("等待1秒后继续请求IM主机信息");
            Thread.sleep(1000);
            return true;
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private void fetchImServerInfoAsync() {
        // Each call starts its own thread, so two calls run two independent fetch loops.
        new Thread() {
            @Override
            public void run() {
                fetchImServerInfo();
            }
        }.start();
    }

    private void notifyDisconnection() {
        if (disconnectNotified) {
            return;
        }
        disconnectNotified = true;
        MsgSender.broadcastAction(this, "eu.norlario.four_family.ACTION_RECEIVE_DISCONNECTION");
    }

    /**
     * 应用传入的服务器地址；若无效，回退到已保存的配置。
     */
    private void applyServerAddress(String host, int port) {
        // A port of 0 or an empty host falls back to the saved address without overwriting it; a
        // valid pair is saved for later connects.
        if (port == 0 || TextUtils.isEmpty(host)) {
            host = imClientManager.getHost();
            port = imClientManager.getPort();
        } else {
            imClientManager.setHostAndPort(host, port);
        }
        // Clears the manual stop so that later send and check-state actions are served again.
        imClientManager.setManualStop(false);
        imConnection.setServer(host, port);
    }

    /**
     * 在不同Api版本下启动Service
     *
     * @param context Context
     * @param intent  Intent
     */
    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a service started this way must call startForeground soon, which
            // onCreate does.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 停止服务
     */
    public void stopSelfService() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Message 1 is sent with a 200 ms delay from onStartCommand when an intent leaves
                // the service with nothing to do.
                if (msg.what == 1) {
                    stopSelf();
                }
            }
        };
        CrashHandler.writeLog("IMPushService", "IMPushService onCreate", null);
        // Notification id 1; it is taken down again by the delayed stopForegroundNotification.
        startForeground(1, NotificationHelper.getInstance().buildRunningNotification(this));
        handler.postDelayed(this::stopForegroundNotification, 500);
        imConnection = MinaClient.getInstance(BaseApp.instance);
        // Connection and login callbacks from the shared client now arrive at this service.
        imConnection.setListener(this);
        imClientManager = ImConfig.getInstance();
        // The saved account, so that a check after a restart of the service (boot, periodic job)
        // reconnects.
        currentAccount = imClientManager.getAccount();
    }

    @Override
    public void onDestroy() {
        // The user is cleared before the connection is closed as a logout.
        User.clear();
        shutdownConnection(true);
        imConnection = null;
        // What is still posted (a fetched address to connect to) ends with the service.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        stopForeground(true);

        CrashHandler.writeLog("IMPushService", "IMPushService 销毁", null);
        super.onDestroy();
    }

    private void shutdownConnection(boolean dueLogout) {
        if (imClientManager != null) {
            // Marks the stored state as logged out before the connection is stopped.
            imClientManager.setLogined(false);
        }
        if (imConnection != null) {
            // An empty server makes the next connect read the saved configuration again, or fetch
            // it.
            imConnection.setServer("", 0);
            imConnection.stop(dueLogout);
        }
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        // The stored logged-in flag follows every report, true or false.
        imClientManager.setLogined(loggedIn);
        if (loggedIn) {
            // Flushes the whole queue in FIFO order; an entry added later waits for the next
            // login.
            while (!pendingMessages.isEmpty()) {
                MsgBean msg = pendingMessages.pollFirst();
                if (msg != null) {
                    imConnection.sendBytes(msg.payload);
                }
            }
            return;
        }
        // Losing the login clears the account and sets manual stop, so later send and check-state
        // intents do nothing, then stops the service.
        currentAccount = "";
        imClientManager.setManualStop(true);
        imClientManager.setAccount("");
        stopSelfService();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            // Re-arms notifyDisconnection so the next loss is broadcast again.
            disconnectNotified = false;
        } else {
            notifyDisconnection();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent ends handling and asks not to be restarted.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        final MsgBean msg = intent.getParcelableExtra("msg_bean");
        // Without a usable action the service stops itself 200 ms later.
        if (msg == null || TextUtils.isEmpty(msg.action)) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 200);
            }
            return Service.START_NOT_STICKY;
        }
        CrashHandler.writeLog("IMPushService", "ImPushService 收到：action = " + msg.action, null);

        switch (msg.action) {
            case "eu.norlario.four_family.ACTION_IM_RECONNECTION": {
                AppLog.logInfo("重连IM服务器：ACTION_RECONNECTION");
                // Skips the saved address and fetches a fresh one, which applyServerAddress then
                // saves.
                imConnection.stop(false);
                fetchImServerInfoAsync();
                break;
            }
            case "eu.norlario.four_family.ACTION_SEND_CONN": {
                // The payload bytes are decoded with the platform default charset as the account
                // name.
                currentAccount = new String(msg.payload);
                AppLog.logInfo("开始连接IM服务器 : curAccount = " + currentAccount);
                if (TextUtils.isEmpty(currentAccount)) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(1, 200);
                    }
                    return Service.START_NOT_STICKY;
                }

                // A different account than the saved one first stops the current connection as a
                // logout.
                if (!TextUtils.equals(currentAccount, imClientManager.getAccount())) {
                    CrashHandler.writeLog("IMPushService", "与上次登录帐号不同 " + msg.action, null);
                    imConnection.stop(true);
                }
                imClientManager.setAccount(currentAccount);

                // Without network the account is saved but no connection starts; a later
                // check-state intent calls connect.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    fetchImServerInfoAsync();
                }
                break;
            }
            case "eu.norlario.four_family.ACTION_SEND_DATA": {
                // After a manual stop the data is dropped, not queued.
                if (ImConfig.getInstance().isManualStop()) {
                    AppLog.logError("不发送数据：IM 用户已主动退出登录");
                    break;
                }

                if (imConnection.isConnected()) {
                    imConnection.sendBytes(msg.payload);
                } else {
                    AppLog.logError("发送IM数据时：无连接");
                    // Queued first so the payload is sent once connect leads to a login.
                    pendingMessages.addLast(msg);
                    connect();
                }
                break;
            }
            case "eu.norlario.four_family.ACTION_SEND_DISCONNECTION": {
                // With a payload the service stops itself and onDestroy closes the connection;
                // without one only the connection is shut and the service and manual-stop flag
                // stay as they are.
                if (msg.payload != null) {
                    CrashHandler.writeLog("IMPushService", "主动 断开 IM连接", null);
                    imClientManager.setManualStop(true);
                    stopSelfService();
                } else {
                    shutdownConnection(false);
                    CrashHandler.writeLog("IMPushService", "主动 销毁 IM连接", null);
                }
                break;
            }
            case "eu.norlario.four_family.ACTION_SEND_CHECK_STATE": {
                // Acts only when not manually stopped and an account is known; otherwise the
                // service stops 200 ms later.
                if (!imClientManager.isManualStop() && !TextUtils.isEmpty(currentAccount)) {
                    boolean connected = imConnection.isConnected();

                    if (connected) {
                        return Service.START_STICKY;
                    }
                    connect();
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(1, 200);
                    }
                    return Service.START_NOT_STICKY;
                }
                break;
            }
            case "eu.norlario.four_family.ACTION_SEND_LOGOUT": {
                // Set first so that data arriving during logout is refused.
                imClientManager.setManualStop(true);
                if (imConnection.isConnected()) {
                    imConnection.sendBytes(PacketBuilder.buildReasonMessage(currentAccount));
                } else {
                    MsgSender.broadcastAction(this, "eu.norlario.four_family.ACTION_RECEIVE_LOGOUT_SUCCESS");
                    // Runs the logged-out path here, which clears the account and stops the
                    // service.
                    onLoginStateChanged(false);
                }
                break;
            }
        }

        // Every handled action, and any unknown one, asks to be restarted if killed.
        return Service.START_STICKY;
    }
}
