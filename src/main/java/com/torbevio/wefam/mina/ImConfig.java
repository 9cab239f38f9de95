/*
 * Keeps the IM connection settings in one process-wide instance backed by SharedPreferences:
 * account, server host and port, heartbeat, login and manual-stop flags, and a message index. The
 * constructor loads every value once into fields, and the getters return those cached fields. Each
 * setter returns early when the value is unchanged; otherwise it updates the field and commits
 * synchronously under one shared lock. Values written by another process after construction are
 * not read again by this instance.
 */
package com.torbevio.wefam.mina;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbevio.wefam.ui.BaseApp;

@SuppressLint("ApplySharedPref")
public class ImConfig {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ImConfig instance;

    public static ImConfig getInstance() {
        if (instance == null) {
            synchronized (ImConfig.class) {
                if (instance == null) {
                    instance = new ImConfig();
                }
            }
        }
        return instance;
    }

    /**
     * All setters share this single lock, so the field updates and commits of two writes never
     * interleave.
     */
    private static final Object lock = new Object();

    private SharedPreferences prefs;

    private ImConfig() {
        // BaseApp.instance must be set before the first call to getInstance.
        prefs = BaseApp.instance.getSharedPreferences("im_config_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // Missing keys fall back to port -1, empty host and account, false flags, message index 0
        // and heartbeat 40.
        port = prefs.getInt("key_im_service_port", -1);
        host = prefs.getString("key_im_service_host", "");
        account = prefs.getString("key_account", "");
        logined = prefs.getBoolean("logined", false);
        manualStop = prefs.getBoolean("key_manual_stop", false);
        msgIndex = prefs.getInt("msg_index", 0);

        heartbeat = prefs.getInt("key_heartbeat", 40);
    }

    private String account;

    private int port;
    private int heartbeat;

    private String host;

    private boolean logined;

    private boolean manualStop;

    private int msgIndex;

    public String getAccount() {
        return account;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public String getHost() {
        return host;
    }

    public int getMsgIndex() {
        return msgIndex;
    }

    public int getPort() {
        return port;
    }

    public boolean isLogined() {
        return logined;
    }

    public boolean isManualStop() {
        return manualStop;
    }

    public void setAccount(String account) {
        // TextUtils.equals treats two nulls as equal, so setting null when the account is already
        // null writes nothing.
        if (TextUtils.equals(account, this.account)) return;

        synchronized (lock) {
            this.account = account;
            // commit writes synchronously on the calling thread, unlike apply; the lint warning
            // for this is suppressed on the class.
            prefs.edit().putString("key_account", this.account).commit();
        }
    }

    public void setHeartbeat(int heartbeat) {
        if (heartbeat == this.heartbeat) return;

        synchronized (lock) {
            this.heartbeat = heartbeat;
            prefs.edit().putInt("key_heartbeat", this.heartbeat).commit();
        }
    }

    public void setHostAndPort(String host, int port) {
        // Skipped only when both host and port are unchanged; otherwise both are written in one
        // commit.
        if (TextUtils.equals(host, this.host) && port== this.port) return;

        synchronized (lock) {
            this.host = host;
            this.port = port;
            prefs.edit()
                    .putString("key_im_service_host", this.host)
                    .putInt("key_im_service_port", this.port)
                    .commit();
        }
    }

    public void setLogined(boolean logined) {
        if (logined == this.logined) return;

        synchronized (lock) {
            this.logined = logined;
            prefs.edit().putBoolean("logined", this.logined).commit();
        }
    }

    public void setManualStop(boolean manualStop) {
        // Setting this to false writes only the flag; the cleared account, login flag and host are
        // not restored.
        if (manualStop == this.manualStop) return;

        synchronized (lock) {
            this.manualStop = manualStop;
            SharedPreferences.Editor editor = prefs.edit().putBoolean("key_manual_stop",
                    this.manualStop);
            // Manual stop also clears the stored account, login flag and host, and writes port as
            // 0 rather than -1, in the same commit. The cached fields of this instance are cleared
            // to match.
            if (this.manualStop) {
                this.account = "";
                this.logined = false;
                this.host = "";
                this.port = 0;
                editor.putString("key_account", "")
                        .putBoolean("logined", false)
                        .putString("key_im_service_host", "")
                        .putInt("key_im_service_port", 0);
            }
            editor.commit();
        }
    }

    /**
     * Any int is stored without a range check, and the value persists across restarts.
     */
    public void setMsgIndex(int msgIndex) {
        if (msgIndex == this.msgIndex) return;

        synchronized (lock) {
            this.msgIndex = msgIndex;
            prefs.edit().putInt("msg_index", this.msgIndex).commit();
        }
    }

}
