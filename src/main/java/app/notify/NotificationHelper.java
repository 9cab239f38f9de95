/*
 * Builds and posts the app's notifications: an ongoing "running" notification on one fixed
 * channel, and chat message notifications that open a given activity with the target's group id.
 * On Oreo and later, a message channel's sound and vibration are fixed when the channel is
 * created. For that reason showMessageNotification encodes both into the channel id, and
 * removeStaleChannels deletes the other message channels whenever that id changes. The singleton
 * keeps a lazily fetched NotificationManager and lastChannelId between calls, and static helpers
 * check by reflection whether posting is allowed and open the settings screen.
 */
package app.notify;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.activity.MainActivity;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.audio.ReceiveAlertPlayer;
import com.torbevio.wefam.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NotificationHelper {

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile NotificationHelper instance;

    private NotificationManager notificationManager;

    /**
     * Both names are read from BaseApp.instance when this class first loads, so that instance must
     * already exist by then.
     */
    private static final String runningChannelName = BaseApp.instance.getString(R.string.log_name_status_notify);
    private static final String messageChannelName = BaseApp.instance.getString(R.string.chat_channel_message_name);

    public static boolean isNotificationEnabled(Context context) {
        // Below KitKat the check isn't attempted, and notifications are reported as not allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo info = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = info.uid;

        try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by reflection. Any lookup,
            // access or invocation failure lands in the catch, and the method returns false.
            Method method = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field field = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the argument to get is ignored. Its int op code is passed
            // with the app's uid and package, and only MODE_ALLOWED counts as enabled.
            int value = (Integer) field.get(Integer.class);
            return ((Integer) method.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();

        // Oreo and later use the public app-notification screen with the package extra. Lollipop
        // up to Oreo uses the same action string with package and uid extras. Older versions fall
        // back to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }

        // A failure to start the screen, such as no activity matching the intent, is printed and
        // swallowed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }


    public void cancelAll() {
        cancel(0);
    }

    public void cancel(int channelId) {
        try {
            // Zero or a negative value clears every notification of the app. A positive value is
            // used as the notification id to remove, matching the id given to notify.
            if (channelId <= 0) {
                getNotificationManager().cancelAll();
            } else {
                getNotificationManager().cancel(channelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public NotificationManager getNotificationManager() {
        // Fetched on first use from BaseApp.instance and reused afterwards.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) BaseApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public Notification buildRunningNotification(Context context) {
        // The builder's channel id must match the one createRunningChannel makes below, so both
        // use the same literal.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(BaseApp.instance, "eu.norlario.four_family.channel_id_running");
        mBuilder.setTicker(context.getString(R.string.text_app_status));
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(context.getString(R.string.text_app_status));

        //通过状态栏小图标logo
        mBuilder.setSmallIcon(R.mipmap.app_logo_small);
        // 通知友好显示
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(BaseApp.instance.getResources(), R.mipmap.app_logo_round));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory(Notification.CATEGORY_SERVICE);
        }


        Intent resultIntent = new Intent(context, MainActivity.class);

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // intent. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);
        // The channel is ensured before building, so on Oreo and later the notification has a
        // channel to post to.
        createRunningChannel();

        return mBuilder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void removeRunningChannel() {
        NotificationManager notificationManager = getNotificationManager();
        try {
            // Any exception from the deletion is printed and ignored.
            notificationManager.deleteNotificationChannel("eu.norlario.four_family.channel_id_running");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void createRunningChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getNotificationManager().getNotificationChannel("eu.norlario.four_family.channel_id_running");

            // Settings are applied only when the channel doesn't exist yet; an existing channel,
            // including any user changes to it, is left as it is.
            if (channel == null) {
                channel = new NotificationChannel("eu.norlario.four_family.channel_id_running", runningChannelName,
                        NotificationManager.IMPORTANCE_NONE);
                //如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
                channel.enableLights(false);
                //是否应为此渠道的通知启用振动。
                channel.enableVibration(false);
                //设置锁屏可见性
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                //设置是否显示角标
                channel.setShowBadge(false);
                getNotificationManager().createNotificationChannel(channel);
            }
        }
    }


    /**
     * Stays null until the first message, then holds the id of the last message channel used.
     */
    private String lastChannelId;
    /**
     * While true, removeStaleChannels deletes old message channels even if their notifications are
     * still showing. When false, such channels are kept.
     */
    private boolean keepActiveChannels = true;

    //创建消息通知通道
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createMessageChannel(String channelId, boolean enableSound, boolean enableVibrat,
                                      Uri uri) {

        // A different sound or vibration means a different channel id, so older message channels
        // are removed. On the first message, the caller has already set lastChannelId to this id,
        // so no removal happens then.
        if (!channelId.equals(lastChannelId)) {
            removeStaleChannels(channelId);
        }

        NotificationChannel channel = getNotificationManager().getNotificationChannel(channelId);

        // Settings are applied only to a new channel. A sound or vibration change is handled by
        // switching to another channel id rather than editing this one.
        if (channel == null) {
            //IMPORTANCE_NONE 关闭通知
            int level = NotificationManager.IMPORTANCE_LOW;

            // Only sound and vibration together give IMPORTANCE_HIGH; sound alone, vibration alone
            // or neither stays at IMPORTANCE_LOW.
            if (enableSound & enableVibrat) {
                level = NotificationManager.IMPORTANCE_HIGH;
            }
            channel = new NotificationChannel(channelId, messageChannelName, level);
            //如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
            channel.enableLights(true);
            //是否应为此渠道的通知启用振动。
            channel.enableVibration(enableVibrat);
            //设置通知出现时的声音，如果不想要声音，可以设置成null
            if (enableSound) {
                channel.setSound(uri,Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }else {
                channel.setSound(null,null);
            }
            //设置锁屏可见性
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            //设置是否显示角标
            channel.setShowBadge(true);

            getNotificationManager().createNotificationChannel(channel);

        }

    }

    //显示聊天消息提醒
    public void showMessageNotification(Context context, Class<?> cls, String ticker, String content, long targetId) {
        AppLog.logInfo("离线消息 group_id：" + targetId);

        ReceiveAlertPlayer alertPlayer = ReceiveAlertPlayer.getInstance();
        boolean playSound = alertPlayer.isSoundEnabled();
        boolean vibrate = alertPlayer.isVibrateEnabled();

        // An id of 0 means no sound; the channel id is then the message prefix followed by ":0".
        // With vibration off, ":0" follows the sound id too, since a channel keeps the vibration
        // it was created with.
        int id = 0;
        if (playSound) {
            id = alertPlayer.getSoundResId();
        }

        // With sound resource 7, vibration on gives "…message:7" and vibration off gives
        // "…message:7:0". With sound off they give "…message:0" and "…message:0:0".
        String channelId = "eu.norlario.four_family.channel_id_message:" + id + (vibrate ? "" : ":0");
        if (lastChannelId == null) {
            lastChannelId = channelId;
        }


        //2.创建一个通知(必须设置 smallIcon, contentTitle, contentText)
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);

        // cls is the activity opened on tap, and group_id carries targetId as a long extra.
        Intent resultIntent = new Intent(context, cls);

        //消息点击传递 group_id
        //发起聊天参数设置
        resultIntent.putExtra("group_id", targetId);

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //创建 PendingIntent
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) targetId, resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setTicker(ticker);
        //点击通知后消失
        mBuilder.setAutoCancel(true);
        //设置通知栏点击意图
        mBuilder.setContentIntent(resultPendingIntent);
        //设置通知标题
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        //设置通知内容
        mBuilder.setContentText(content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        }

        Uri uri = null;
        if (playSound) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
        }

        // Oreo and later take sound, vibration and importance from the channel; older versions get
        // them set on the notification itself below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            createMessageChannel(channelId, playSound, vibrate, uri);
        } else {

            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            //如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

            if (vibrate) {
                // This second setDefaults call replaces the first, adding vibration to the lights.
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
            }
            if (uri != null) {
                mBuilder.setSound(uri);
            }
        }


        // Recorded after the channel step, so the next message compares its channel id against
        // this one.
        lastChannelId = channelId;
        //通过状态栏小图标logo
        mBuilder.setSmallIcon(R.mipmap.app_logo_small);
        // 通知友好显示
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(BaseApp.instance.getResources(), R.mipmap.app_logo_round));
        //3.创建通知，第一个参数是ID
        getNotificationManager().notify((int) targetId, mBuilder.build());
    }


    //删除除运行通道和新通道以外的旧通道
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void removeStaleChannels(String newChannelName) {
        NotificationManager notificationManager = getNotificationManager();
        List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
        for (NotificationChannel channel : notificationChannels) {
            String id = channel.getId();

            if (!TextUtils.equals(id, "eu.norlario.four_family.channel_id_running")
                    && !TextUtils.equals(id, newChannelName)) {
                if (!keepActiveChannels) {
                    boolean stale = true;

                    // Active notifications are rescanned for each candidate channel, and a single
                    // match is enough to keep that channel.
                    StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                    for (StatusBarNotification notification : notifications) {
                        Notification notifi = notification.getNotification();
                        if (notifi != null && TextUtils.equals(id, notifi.getChannelId())) {
                            stale = false;
                            break;
                        }
                    }
                    if (!stale) {
                        continue;
                    }
                }

                notificationManager.deleteNotificationChannel(id);
            }
        }
    }

}
