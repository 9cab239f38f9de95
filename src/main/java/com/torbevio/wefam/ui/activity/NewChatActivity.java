/*
 * Runs the chat screen for either a group or a single member or device. Stored messages are loaded
 * page by page from MessageDao and shown through ChatAdapter in a pull-to-refresh list, and the
 * screen sends text, photo and hold-to-talk voice messages. An outgoing message is created with
 * state 0 and saved, uploaded first if it carries a file, then packed by PacketBuilder and sent
 * through MsgSender. A delayed handler message marks it 5 if no acknowledgement arrives, and
 * ChatMessageListener marks it 1 when one does. Background work (history pages, the record timer,
 * image compression) posts its results to the main-thread Handler, so initViews must create the
 * handler before the list and the list before the listeners.
 */
package com.torbevio.wefam.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.mina.service.IMDispatchAdapter;
import com.torbevio.wefam.mina.service.IMMessageDispatcher;
import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.adapter.ChatAdapter;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;
import com.torbevio.wefam.ui.bean.ActionBean;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.GroupMemberBean;
import com.torbevio.wefam.ui.bean.MessageBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.dialog.ConfirmDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.interfaces.TrimmedTextWatcher;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.DateUtil;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.FileUtils;
import com.torbevio.wefam.ui.util.GlideUtils;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.util.PermissionUtils;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.util.audio.ReceiveAlertPlayer;
import com.torbevio.wefam.ui.util.audio.VoicePlayer;
import com.torbevio.wefam.ui.util.audio.VoiceRecorder;
import com.torbevio.wefam.ui.view.AutoScrollTextView;
import com.torbevio.wefam.ui.view.LinearLayoutManagerWithSmoothScroller;
import com.torbevio.wefam.ui.view.pull.PullListener;
import com.torbevio.wefam.ui.view.pull.PullToRefreshRecyclerView;

import app.db.dao.MessageDao;
import app.net.http.HttpManager;
import app.net.callback.JsonResponseCallback;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;
import app.notify.NotificationHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import org.json.JSONObject;

@SuppressLint("NonConstantResourceId")
public class NewChatActivity extends SetIconActivity implements View.OnClickListener, SensorEventListener, PullListener {
    /**
     * Static, so it is shared by every instance of this screen; HistoryLoader holds it while it
     * checks and sets loadingHistory and reads a page.
     */
    private static final Object lock = new Object();
    /**
     * Static and reassigned in initViews; its pattern has exactly one space, which setRecordState
     * splits on to get separate date and time strings.
     */
    public static SimpleDateFormat dateFormat;
    @BindView(R.id.btn_title_back)
    ImageButton btnTitleBack;
    @BindView(R.id.btn_title_menu)
    ImageButton btnTitleMenu;
    @BindView(R.id.btn_input_switch)
    ImageButton btnInputSwitch;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.input_bar)
    LinearLayout inputBar;
    /**
     * Hold-to-talk button; its touches drive the whole recording flow through TalkTouchListener.
     */
    @BindView(R.id.tv_talk)
    TextView btnTalk;
    @BindView(R.id.ll_root_notify)
    LinearLayout llRootNotify;
    @BindView(R.id.tv_notify)
    AutoScrollTextView tvNotify;
    @BindView(R.id.tv_remind)
    TextView tvRemind;
    @BindView(R.id.tv_contacts)
    TextView tvContacts;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_rail)
    TextView tvRail;
    @BindView(R.id.tv_setting)
    TextView tvSetting;
    @BindView(R.id.tv_title_txt)
    TextView tvTitleText;
    @BindView(R.id.btn_title_setting)
    ImageButton btnTitleSetting;
    @BindView(R.id.pull_list)
    PullToRefreshRecyclerView pullList;
    /**
     * Recording overlay with date, time and elapsed length; setRecordState is the only code here
     * that changes its visibility.
     */
    @BindView(R.id.rl_root_record)
    RelativeLayout rlRootRecord;
    @BindView(R.id.tv_pic)
    TextView tvPic;
    @BindView(R.id.tv_too_short)
    TextView tvTooShort;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_voice_len)
    TextView tvVoiceLen;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    private ChatAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The same list instance is handed to ChatAdapter, so every change made here has to be
     * followed by an adapter notify call. The newest message sits at the end, and adapter
     * positions run one ahead of indexes here (index i is position i + 1), as updateMessage and
     * createMessage assume.
     */
    private ArrayList<MessageBean> messages;
    /**
     * Group id for a group chat, otherwise the member's IMEI or phone parsed as a number; it stays
     * 0 if parsing fails. It is the groupId stamped on new messages and the key for page reads and
     * read marks.
     */
    private long chatId;
    /**
     * Created once and reused for every page, since page state lives in the outer fields.
     */
    private HistoryLoader historyLoader;

    private enum RecordState {START_RECORD, RECORDING, CANCEL, RECOVER, TOO_SHORT, INIT}

    /**
     * Also negative like the ack-timeout what values, but the explicit case in the handler switch
     * matches it before the negative-value branch is reached.
     */
    private static final int MSG_FINISH_RECORD = -1; // 录音完毕
    private static final int MSG_RECOGNITION_FAILED = 39321;
    /**
     * scheduleAckTimeout picks the long wait when CommonUtils.isChatReady() is true and the short
     * one otherwise.
     */
    private static final int ACK_TIMEOUT_SHORT = 2500;   // if no ack, mark msg as failed
    private static final int ACK_TIMEOUT_LONG = 10000;
    /**
     * In whole seconds; RecordTimer compares elapsed seconds against it and setRecordState lets a
     * RECORDING tick with exactly this value replace the cancel hint.
     */
    private static final int MAX_RECORD_TIME = 20;
    private User user;
    private boolean isGroupChat;
    private MessageDao database;
    /**
     * Set on the loader thread under the lock and cleared only in showHistory on the main thread,
     * so a second page cannot start until the first is on screen.
     */
    private boolean loadingHistory;
    /**
     * Starts at 1 for the newest page; onRefresh increments it before each older page is loaded.
     */
    private int pageIndex = 1;
    private RecordState recordState;
    private VoiceRecorder voiceRecorder;
    private Future<?> loadTask;
    private Future<?> historyTask;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private ConfirmDialog confirmDialog;
    private PowerManager.WakeLock playWakeLock;
    private PowerManager.WakeLock recordWakeLock;
    /**
     * Set just after the recorder starts and zeroed on ACTION_UP; RecordTimer's loop runs only
     * while it is above 0.
     */
    private long recordStartTime;
    private RecordTimer recordTimer;
    private ChatBroadcastReceiver receiver;
    private IMDispatchAdapter messageListener;
    /**
     * Set on the RecordTimer thread when the limit is reached; the touch listener then swallows
     * touches until the gesture ends.
     */
    private boolean recordTimeout;
    private float touchY;
    /**
     * Y of ACTION_DOWN; a later Y more than 200 px above it means the user is dragging up to
     * cancel.
     */
    private float touchStartY;
    private DeviceBean device;
    private GroupBean group;
    private Handler handler;

    /**
     * Runs on a pool thread through CommonUtils.submitTask and hands the page to the main thread,
     * because showHistory changes the list and views.
     */
    private class HistoryLoader implements Runnable {
        @Override
        public void run() {
            synchronized (lock) {
                if (loadingHistory) return;
                loadingHistory = true;
                // Reads at most 10 messages for this chat and user, page pageIndex.
                final List<MessageBean> msgList = database.getMessagesPage(chatId, 10, pageIndex, user.mobile);
                handler.post(() -> showHistory(msgList));
            }
        }

        /**
         * Each bean is inserted at index 0 in turn, so the order of the page is reversed in front
         * of what is already shown; a page [a, b, c] ends up as [c, b, a, existing...]. A null
         * page or a missing adapter clears the shown messages and just ends the refresh.
         */
        private void showHistory(List<MessageBean> msgList) {
            if (msgList == null || adapter == null) {
                if (messages != null) messages.clear();
                if (pullList != null) pullList.refreshComplete();
            } else {
                for (final MessageBean msgBean : msgList) {
                    // A stored message still at state 0 never got an ack on record, so it is
                    // rewritten as 5, the failed state the ack timeout also uses, in memory and in
                    // the database, which lets the user resend it.
                    if (msgBean.msgState == 0) {
                        msgBean.msgState = 5;
                        database.updateMsgState(user.mobile, msgBean.msgState, msgBean.msgId);
                    }
                    messages.add(0, msgBean);
                }
                adapter.notifyDataSetChanged();
                // Run after the list changes so the adapter's photo URL collection covers the
                // newly inserted page.
                adapter.collectPhotoUrls();
                if (pageIndex == 1 && pullList != null) {
                    // 第一次加载，自动滚到新消息
                    pullList.smoothScrollToPosition(messages.size());
                }
                if (pullList != null) pullList.refreshComplete();
            }
            // Cleared on both branches so a failed or empty load does not block later pulls.
            loadingHistory = false;
        }
    }

    private void initHandler() {
        // Bound to the main looper so every posted task and delayed message runs on the UI thread.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(@NonNull final Message msg) {
                switch (msg.what) {
                    case MSG_FINISH_RECORD:
                        finishVoice();
                        break;
                    case MSG_RECOGNITION_FAILED:
                        showToast(R.string.record_failed);
                        break;
                    default:
                        // Any other negative what is an ack timeout from scheduleAckTimeout: what
                        // is the negated int form of the message id and obj is the bean.
                        if (msg.what < 0) {
                            final MessageBean retry = (MessageBean) msg.obj;
                            if (retry == null) return;
                            // The state is read back from the database so an outcome stored after
                            // the timeout was scheduled wins over the in-memory copy.
                            retry.msgState = database.getMsgState(user.mobile, retry.msgId, retry.userId);
                            // Only the user's own messages (comeFlag 0) that are still sending
                            // become failed; acked ones are left alone.
                            if (retry.comeFlag == 0 && retry.msgState == 0) {
                                // sending canceled, no server response
                                retry.msgState = 5;
                                database.updateMsgState(user.mobile, retry.msgState, retry.msgId);
                                updateMessage(retry);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Pull-to-refresh is enabled and load-more disabled, so onRefresh loads older pages and
     * onLoadMore is never needed.
     */
    private void initList() {
        messages = new ArrayList<>();
        layoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        pullList.setLayoutManager(layoutManager);
        // The adapter receives the handler as well, so work it posts ends up on the same
        // main-thread handler.
        adapter = new ChatAdapter(this, pullList, messages, group, handler);
        pullList.setAdapter(adapter);
        pullList.setPullRefreshEnabled(true);
        pullList.setLoadingMoreEnabled(false);
        pullList.setFooterVisible(false);
        pullList.setPullToRefreshListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        tvRemind.setOnClickListener(this);
        tvContacts.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvRail.setOnClickListener(this);
        tvSetting.setOnClickListener(this);

        btnTitleMenu.setOnClickListener(this);
        btnTitleSetting.setOnClickListener(this);
        btnInputSwitch.setOnClickListener(this);

        tvPic.setOnClickListener(this);

        // A tap on a failed message's resend control lands in resendMessage with its view holder.
        adapter.setResendListener(this::resendMessage);
        btnTalk.setOnTouchListener(new TalkTouchListener());

        // scroll to the newest message when the input bar moves by more than 100px
        inputBar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Zero bottoms are skipped so the first layout pass does not scroll; e.g. a bottom
            // going from 1800 to 1200 when the keyboard opens gives a 600 px move and scrolls.
            if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > 100) {
                pullList.smoothScrollToPosition(messages.size());
            } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > 100) {
                pullList.smoothScrollToPosition(messages.size());
            }
        });

        tvNotify.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            public void onTrimmedTextChanged(String s) {
                // Non-empty notice text shows and scrolls the bar; empty text hides it only while
                // it is scrolling.
                if (!TextUtils.isEmpty(s)) {
                    llRootNotify.setVisibility(View.VISIBLE);
                    tvNotify.prepareScroll(getWindowManager());
                    tvNotify.startScroll();
                } else {
                    if (tvNotify.scrolling) {
                        llRootNotify.setVisibility(View.GONE);
                        tvNotify.stopScroll();
                    }
                }
            }
        });
        // The proximity sensor is only looked up here; onResume registers for it and onPause
        // unregisters.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    /**
     * Guarded so the receiver is registered at most once; it listens on local broadcasts only and
     * onDestroy unregisters it.
     */
    private void registerChatReceiver() {
        if (receiver != null) return;
        receiver = new ChatBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torbevio.wefam.ACTION_CLEAR_CHATS");
        intentFilter.addAction("com.torbevio.wefam.DEL_GROUP_MEMBER");
        intentFilter.addAction("com.torbevio.wefam.UPDATE_GROUP_INFO");
        intentFilter.addAction("com.torbevio.wefam.UPDATE_GROUP_MEMBER");
        intentFilter.addAction("com.torbevio.wefam.UPDATE_GROUP_OR_DEVICE_INFO");
        intentFilter.addAction("com.torbevio.wefam.UPDATE_DEVICE_INFO");
        intentFilter.addAction("com.torbevio.wefam.DELETE_DEVICE");
        intentFilter.addAction("com.torbevio.wefam.ADD_DEVICE");
        intentFilter.addAction("com.torbevio.wefam.CHANGED_DEVICE");
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(this);
        lm.registerReceiver(receiver, intentFilter);
    }

    private void setTitle(String titleText) {
        // deviceType 1 switches the title, the setting tab icon and the title setting button to
        // the watch layout.
        boolean isWatch = device != null && device.deviceType == 1;
        setTitleText(titleText);
        if (isWatch) {
            tvTitleText.setText(titleText);
            // The limit is screen width minus four times 50 dp; at a density giving 150 px per 50
            // dp on a 1080 px screen that is 480 px. A wider title is selected, a narrower one
            // gets 50 dp of left padding.
            if (tvTitleText.getPaint().measureText(titleText) > DisplayUtils.screenWidth - DisplayUtils.dpToPx(50.0F) * 4) {
                tvTitleText.setSelected(true);
            } else {
                tvTitleText.setPadding(DisplayUtils.dpToPx(50.0F), 0, 0, 0);
            }
        }
        setSettingIcon(isWatch);
        layoutTabs();
        btnTitleSetting.setVisibility(isWatch ? View.VISIBLE : View.GONE);
        View tabLimit = findViewById(R.id.v_tab_limit);
        // Group chats show the expiry notice and fetch an advert; single chats hide the menu
        // button and the tab limit view.
        if (isGroupChat) {
            updateExpireNotify();
            loadAdvert();
        } else {
            btnTitleMenu.setVisibility(View.INVISIBLE);
            tabLimit.setVisibility(View.GONE);
        }
    }

    private void initRecorder() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // The record lock keeps the screen on dimly while recording; the play lock turns the
            // screen off when the proximity sensor reports something near.
            recordWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getPackageName() + ":record");
            playWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getPackageName() + ":play");
            // Not reference counted, so one release in onSensorChanged undoes any number of
            // earlier acquires.
            playWakeLock.setReferenceCounted(false);
        }
        // 设置最大音量显示
        final TypedArray voiceLevels = getResources().obtainTypedArray(R.array.voice_level_volume_res_array);
        // The number of volume images in the resource array is passed as the recorder's top level;
        // the array is recycled once it has been counted.
        final int maxLevel = voiceLevels.length();
        voiceLevels.recycle();
        voiceRecorder = new VoiceRecorder(handler, maxLevel);
        setRecordState(RecordState.INIT);
    }

    /**
     * The message is reset to state 0 with a fresh time, saved, moved to the end of the list and
     * sent again the way its type needs.
     */
    private void resendMessage(final ViewHolder holder, @NonNull final MessageBean bean) {
        bean.msgState = 0;
        try {
            Date date = new Date();
            bean.createTime = date.getTime();
            bean.msgTime = DateUtil.formatDefault(date);
            database.updateMessage(user.mobile, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final List<MessageBean> messages = adapter.getItems();
        int total = messages.size();
        // With a single item the message is already last, so no move is needed.
        if (total > 1) {
            int index = messages.indexOf(bean);
            if (index >= 0 && index < total) {
                // move the resent message to the end of the list
                messages.remove(index);
                int adapterPosition = holder.getAdapterPosition();
                adapter.notifyItemRemoved(adapterPosition);
                messages.add(bean);
                // total is the size before removal, which is also the adapter position of the new
                // last item because positions run one ahead of indexes.
                adapter.notifyItemInserted(total);
                AppLog.logInfoWithTag("ChatAdapter", "notifyItemRangeChanged:" + index + "; adapterPosition = " + adapterPosition);
            }
        }
        // 重试发送
        switch (bean.msgType) {
            // Text goes straight to the server; photo and voice go through uploadAndSend, which
            // skips the upload when an http download URL is already stored.
            case "txt":
                sendMessage(bean, true);
                break;
            case "photo":
            case "voice":
                uploadAndSend(bean, bean.localFilepath);
                break;
            default:
                break;
        }
    }

    /**
     * Only the send-state part of a visible row is rebound; if the row is not laid out the whole
     * list is refreshed.
     */
    private void refreshMessageState(int position, MessageBean msgBean) {
        ViewHolder holder = (ViewHolder) pullList.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            adapter.bindSendState(holder, msgBean);
        } else {
            adapter.notifyDataSetChanged();
            AppLog.logErrorWithTag("ChatAdapter", "刷新自发消息状态时异常");
        }
    }

    @Override
    public void onLoadMore() {

    }

    // 当传感器精度改变时回调该方法
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // 当传感器检测到的数值发生变化时回调该方法
    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a proximity sensor the first value is the distance; a reading at or above the
        // sensor's maximum range is treated as far.
        float distance = event.values[0];
        AppLog.logInfo("激活 ： Sensor range  = " + distance);
        if (adapter == null || adapter.getVoicePlayer() == null) return;
        final VoicePlayer player = adapter.getVoicePlayer();
        // With nothing playing, the play lock is dropped so the screen is not kept off.
        if (!player.playing) {
            if (playWakeLock != null && playWakeLock.isHeld()) {
                playWakeLock.release();
            }
            return;
        }
        // Far passes true and near passes false, so the player can switch the audio route as the
        // phone is held to the ear.
        player.playWithRoute(distance >= proximitySensor.getMaximumRange());
        if (playWakeLock == null) return;
        if (recordWakeLock != null && recordWakeLock.isHeld()) {
            recordWakeLock.release();
        }
        if (distance >= proximitySensor.getMaximumRange()) {
            playWakeLock.release();
            AppLog.logInfo("开屏");
        } else {
            // Near: the proximity lock is taken for 20000 ms (10 * 2 * 1000), turning the screen
            // off; far releases it to turn the screen back on.
            playWakeLock.acquire(10 * 2 * 1000L);
            AppLog.logInfo("关屏");
        }
    }

    @Override
    public void onIconChanged(final Uri uri, @NonNull final File file, boolean isOnline, final String imei) {
        showLoadingDialog(this);
        runInBackground(() -> compressAndSend(file));
    }

    private class TalkTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the audio permission is missing, it is requested with code 257 and the touch is
            // not consumed.
            if (PermissionUtils.requestMissingPermissions(NewChatActivity.this, 257, "android.permission.RECORD_AUDIO")) {
                return false;
            }
            if (playWakeLock != null && playWakeLock.isHeld()) {
                playWakeLock.release();
            }
            // After the automatic stop at 20 s, touches are swallowed until the gesture ends and
            // the recorder reports it is no longer recording. The release that clears the flag is
            // swallowed as well, so the user has to press again.
            if (recordTimeout) {
                final int action = event.getAction();
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                        && (voiceRecorder == null || !voiceRecorder.isRecording())) {
                    recordTimeout = false;
                }
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recording needs mounted external storage; without it the gesture is not
                    // consumed.
                    if (!FileUtils.isExternalStorageMounted()) {
                        showToast(R.string.no_storage);
                        return false;
                    }
                    touchStartY = event.getY();
                    btnTalk.setPressed(true);
                    btnTalk.setText(R.string.release_to_send);
                    adapter.stopPlayer();
                    setRecordState(RecordState.START_RECORD);
                    try {
                        if (recordWakeLock != null) {
                            // Held for at most 30 s, which covers the 20 s recording limit.
                            recordWakeLock.acquire(30000L);
                        }
                        voiceRecorder.start(user.mobile);
                        // Set before the timer is submitted because RecordTimer stops at once
                        // while recordStartTime is 0.
                        recordStartTime = System.currentTimeMillis();
                        if (recordTimer == null) recordTimer = new RecordTimer();
                        runInBackground(recordTimer);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (voiceRecorder != null) {
                            voiceRecorder.cancel();
                        }
                        stopRecordTimer();
                        showToast(R.string.record_failed);
                        return false;
                    }
                case MotionEvent.ACTION_MOVE:
                    touchY = event.getY();
                    // Dragging more than 200 px upward shows the cancel hint; otherwise the
                    // overlay comes back with whole elapsed seconds, e.g. 3500 ms gives 3.
                    if (touchStartY - touchY > 200) {
                        setRecordState(RecordState.CANCEL);
                    } else {
                        setRecordState(RecordState.RECOVER, (int) ((System.currentTimeMillis() - recordStartTime) / 1000));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // Zeroing the start time ends the RecordTimer loop; a release more than 200 px
                    // up cancels, anything else finishes and sends through the handler.
                    recordStartTime = 0;
                    touchY = event.getY();
                    if (touchStartY - touchY > 200) {
                        if (voiceRecorder != null) {
                            voiceRecorder.cancel();
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_FINISH_RECORD);
                    }
                    stopRecordTimer();
                    return true;
                default:
                    // Other actions, such as ACTION_CANCEL, drop the recording.
                    if (voiceRecorder != null) {
                        voiceRecorder.cancel();
                    }
                    stopRecordTimer();
                    return false;
            }
        }
    }

    private void sendImage(String path) {
        // An empty path means compression produced no file, so the loading dialog is closed and
        // nothing is sent.
        if (TextUtils.isEmpty(path)) {
            showToast(R.string.take_photo_failed);
            dismissDialogs();
            return;
        }
        uploadAndSend(createMessage(path, "photo", 0), path);
    }

    /**
     * Runs on a pool thread; the compressed path is posted to the handler because sendImage
     * touches the adapter and views.
     */
    private void compressAndSend(@NonNull File file) {
        AppLog.logInfo("压缩前文件大小：" + file.length());
        final String imgPath = imagePicker.compressToDefault(file.getAbsolutePath());
        AppLog.logInfo("压缩后文件大小：" + new File(imgPath).length());
        handler.post(() -> sendImage(imgPath));
    }

    /**
     * Posted by stopRecordTimer; setRecordState ignores INIT while TOO_SHORT shows, so the hint
     * keeps its 2 s.
     */
    private void resetRecordState() {
        setRecordState(RecordState.INIT);
    }

    private void resetTooShort() {
        // recordState is cleared first so the INIT call passes both the same-state check and the
        // TOO_SHORT guard.
        recordState = null;
        setRecordState(RecordState.INIT, 0);
    }

    private void startLoadHistory() {
        // Quick check on the main thread; HistoryLoader repeats it under the lock.
        if (loadingHistory) return;
        if (historyLoader == null) {
            historyLoader = new HistoryLoader();
        }
        historyTask = CommonUtils.submitTask(historyLoader);
    }

    private void updateMessage(MessageBean bean) {
        try {
            // Removes the pending ack timeout for this message, whose what is the negated int form
            // of the message id.
            handler.removeMessages(CommonUtils.longToInt(bean.msgId) * -1);
            // Searched from the end because the newest messages, where sends and acks happen, are
            // last; a match needs both message id and user id.
            for (int i = adapter.getItems().size() - 1; i >= 0; i--) {
                final MessageBean msgBean = (MessageBean) adapter.getItems().get(i);
                if (msgBean.msgId == bean.msgId && TextUtils.equals(msgBean.userId, bean.userId)) {
                    adapter.getItems().set(i, bean);
                    AppLog.logInfoWithTag("ChatAdapter", "找到自己发的消息：" + i + "发送 " + (bean.msgState == 1 ? "成功" : "失败"));
                    // A message outside the visible range is scrolled to first; index i is adapter
                    // position i + 1, e.g. index 4 is position 5.
                    if (i > adapter.getLastVisiblePosition(layoutManager)
                            || i < adapter.getFirstVisiblePosition(layoutManager)) {
                        pullList.smoothScrollToPosition(i + 1);
                    }
                    final int position = i + 1;
                    // Posted so the rebind runs after the replacement and any scroll have been
                    // handled.
                    handler.post(() -> refreshMessageState(position, bean));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyboard mode turns tvPic into a text button; voice mode makes it an icon only.
     */
    private void setInputMode(boolean nextIsKeyboard) {
        if (nextIsKeyboard) {
            tvPic.setVisibility(View.VISIBLE);
            tvPic.setText(R.string.take_photo);
            tvPic.setCompoundDrawables(null, null, null, null);
            // A multi-line draft aligns the bar to the top so the buttons stay beside the first
            // line.
            if (etInput.getLineCount() > 1) {
                inputBar.setGravity(Gravity.TOP);
            } else {
                inputBar.setGravity(Gravity.CENTER_VERTICAL);
            }
        } else {
            tvPic.setText("");
            // Context.getDrawable exists from API 21; earlier versions use Resources.getDrawable.
            Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    getDrawable(R.drawable.ic_voice_talk) : getResources().getDrawable(R.drawable.ic_voice_talk);
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvPic.setCompoundDrawables(drawable, null, null, null);
            inputBar.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    private void loadAdvert() {
        // The current group id is posted and the request is tagged with this screen.
        HttpRequest request = HttpManager.newPostBuilder();
        request.url("https://api.chatservice.example/api/index.php/user/get_adv");
        BodyRequest bodyRequest = (BodyRequest) request;
        bodyRequest.addParam("group_id", String.valueOf(group.id));
        bodyRequest.tag(this);
        bodyRequest.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errorCode, String errorMsg) {
                // errorCode 0 is success; a response that does not parse to an ActionBean shows
                // nothing.
                if (errorCode == 0) {
                    final ActionBean actionBean = JsonBeanParser.parseAction(response);
                    if (actionBean == null) return;
                    showAdvert(actionBean);
                } else {
                    AppLog.logError("获取广告失败：" + errorMsg);
                }
            }
        });
    }

    private void stopRecordTimer() {
        // Cancels whatever loadTask holds, the timer or an image compression.
        CommonUtils.cancelFuture(loadTask);
        if (handler != null) {
            // After an automatic stop the reset waits 300 ms; otherwise it is posted right away.
            handler.postDelayed(this::resetRecordState, recordTimeout ? 300 : 0);
        }
    }

    /**
     * Logs an analytics event with the group, the resend flag and the type, then sends and starts
     * the ack timeout.
     */
    private void sendMessage(final MessageBean retry, boolean isResend) {
        final EventHelper helper = EventHelper.getInstance();
        helper.addParam("group_id", group.id);
        helper.addParam("is_resend", isResend);
        helper.addParam("type", retry.msgType);
        helper.sendEvent("e_sendMsg_clicks");

        sendToServer(retry);
        scheduleAckTimeout(retry);
    }

    private void sendToServer(MessageBean retry) {
        byte[] data;
        // Group messages are packed with their groupId; single chats use chatId as a string
        // target.
        if (isGroupChat) {
            data = PacketBuilder.buildGroupChatMessage(retry.msgId, retry.userId, retry.groupId,
                    retry.timeLength, retry.downloadUrl, retry.msgType);
        } else {
            data = PacketBuilder.buildChatMessage(retry.msgId, retry.userId, String.valueOf(chatId),
                    retry.timeLength, retry.downloadUrl, retry.msgType);
        }
        MsgSender.sendData(this, data);
        // Only sends the bytes; the state is changed later by the ack or the timeout.
        AppLog.logInfo("发送消息内容： body = " + new String(data));
    }

    private void finishVoice() {
        int timeLength = 0;
        try {
            if (voiceRecorder != null) {
                // stop() returns the recorded length; below 0 is an error, 0 counts as too short,
                // and 1 or more is sent as a voice message.
                timeLength = voiceRecorder.stop();
            }
            if (timeLength < 0) {
                showToast(R.string.rec_error);
            } else if (timeLength < 1) {
                setRecordState(RecordState.TOO_SHORT);
            } else {//send msg
                final String path = voiceRecorder.getFilePath();
                // The message uses the recorder's file path, which is kept as localFilepath for
                // resends.
                uploadAndSend(createMessage(path, "voice", timeLength), path);

                final EventHelper helper = EventHelper.getInstance();
                helper.addParam("group_id", group.id);
                helper.addParam("time_len", timeLength);
                helper.sendEvent("ec_voiceDuration");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRecordState(RecordState state) {
        setRecordState(state, 0);
    }

    private void setRecordState(RecordState state, int time) {
        // Repeats of the same state are ignored unless a positive time comes with them, so every
        // RECORDING tick redraws the length.
        if (recordState == state && time <= 0) return;
        // While the cancel hint shows, timer ticks do not bring the overlay back, except the tick
        // at MAX_RECORD_TIME.
        if (state == RecordState.RECORDING && recordState == RecordState.CANCEL && time != MAX_RECORD_TIME) {
            AppLog.logInfo("用户正在取消操作");
            return;
        }
        switch (state) {
            case START_RECORD:
            case RECORDING:
            case RECOVER:
                rlRootRecord.setVisibility(View.VISIBLE);
                tvTooShort.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                if (state == RecordState.START_RECORD) {
                    AppLog.logInfo("开始录音");
                    // The formatted text holds one space, so part 0 is the date and part 1 the
                    // time.
                    final String[] dateAndTime = dateFormat.format(new Date()).split(" ");
                    tvDate.setText(dateAndTime[0]);
                    tvTime.setText(dateAndTime[1]);
                } else if (time > 0) {
                    AppLog.logInfo("录音时间：time = " + time);
                    tvVoiceLen.setText(String.format(Locale.getDefault(), "%ds", time));
                }
                break;
            case CANCEL:
                rlRootRecord.setVisibility(View.GONE);
                tvTooShort.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                AppLog.logInfo("取消录音");
                break;
            case TOO_SHORT:
                rlRootRecord.setVisibility(View.GONE);
                tvTooShort.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.GONE);
                AppLog.logInfo("录音太短");
                // The hint is cleared by resetTooShort after 2000 ms.
                handler.postDelayed(this::resetTooShort, 2000);
                break;
            case INIT:
                // An INIT request while TOO_SHORT shows is dropped; only resetTooShort can end
                // that state.
                if (recordState == RecordState.TOO_SHORT) return;
                AppLog.logInfo("录音控件恢复初始值");
                rlRootRecord.setVisibility(View.GONE);
                tvTooShort.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                tvVoiceLen.setText(String.format(Locale.getDefault(), "%ds", 0));
                btnTalk.setPressed(false);
                btnTalk.setText(R.string.hold_down_to_talk);
                // Releasing here ends the 30 s record lock as soon as the UI is reset.
                if (recordWakeLock != null && recordWakeLock.isHeld()) {
                    recordWakeLock.release();
                }
        }
        // Reached by every case but the early returns, so recordState matches what is on screen.
        recordState = state;
    }

    private void showAdvert(final ActionBean actionBean) {
        final RelativeLayout adverts = findViewById(R.id.rl_adverts);
        adverts.setVisibility(View.VISIBLE);
        CommonUtils.loadUrl((ImageView) findViewById(R.id.iv_adverts), actionBean.picUrl);
        ((TextView) findViewById(R.id.tv_ad_title)).setText(actionBean.title);
        ((TextView) findViewById(R.id.tv_ad_content)).setText(actionBean.description);
        // The tag carries the ActionBean, which onClick reads to open the link.
        adverts.setTag(actionBean);
        adverts.setOnClickListener(this);
        findViewById(R.id.btn_close_ad).setOnClickListener(this);
    }

    private void updateExpireNotify() {
        // Uses the session's current device: 0 days or fewer shows the expired notice and dialog,
        // 1 to 6 a warning, 7 or more hides the bar.
        final DeviceBean current = GroupSession.getInstance().currentDevice;
        if (current != null) {
            int expireDay = current.expireDay;
            if (expireDay <= 0) {
                // Setting the text fires the TrimmedTextWatcher, which shows the bar and starts
                // scrolling.
                tvNotify.setText(getString(R.string.device_expired_tip, current.name, "WeFAM_Myphone_PL"));
                showExpiredDialog(getString(R.string.device_expired_dialog_tip, current.name));
            } else if (expireDay < 7) {
                tvNotify.setText(getString(R.string.device_expire_soon_tip, current.name, expireDay, "WeFAM_Myphone_PL"));
            } else {
                llRootNotify.setVisibility(View.GONE);
                if (tvNotify.scrolling) {
                    tvNotify.stopScroll();
                }
            }
        }
    }

    private void showExpiredDialog(String msg) {
        // Built once, so a later call shows the dialog again with its first message.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, msg);
        }
        confirmDialog.show();
    }

    /**
     * loadTask is shared by image compression and the record timer. Submitting either of them
     * cancels whichever one is still running, and stopRecordTimer cancels whatever is current.
     */
    private void runInBackground(Runnable runnable) {
        CommonUtils.cancelFuture(loadTask);
        loadTask = CommonUtils.submitTask(runnable);
    }

    private class ChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            group = GroupSession.getInstance().currentGroup;
            String message = "收到群成员或设备改变的通知";
            switch (action) {
                // Actions that break fall through to the log line and refreshDevice; every other
                // case returns early.
                case "com.torbevio.wefam.CHANGED_DEVICE":
                    message = "收到切换设备通知";
                    break;
                case "com.torbevio.wefam.UPDATE_GROUP_INFO":
                    setTitleText(group.name);
                    return;
                case "com.torbevio.wefam.DELETE_DEVICE":
                case "com.torbevio.wefam.ADD_DEVICE":
                case "com.torbevio.wefam.UPDATE_DEVICE_INFO":
                case "com.torbevio.wefam.DEL_GROUP_MEMBER":
                    adapter.loadGroupMembers(group);
                    adapter.notifyDataSetChanged();
                    break;
                case "com.torbevio.wefam.UPDATE_GROUP_MEMBER": {
                    device = GroupSession.getInstance().currentDevice;
                    adapter.loadGroupMembers(group);
                    adapter.notifyDataSetChanged();
                    AppLog.logInfo(message);
                    refreshDevice();
                    // The extra names a device; if it differs from the current one (or none is
                    // current), it was unbound elsewhere, so the user is told and other screens
                    // are closed.
                    final DeviceBean deviceBean = (DeviceBean) intent.getSerializableExtra("device_bean");
                    if (deviceBean == null) return;
                    if (device != null && TextUtils.equals(deviceBean.imei, device.imei)) {
                        return;
                    }
                    AppLog.logInfo("此消息表示 后台直接解绑了设备 ： IMEI = " + deviceBean.imei);
                    showToast(getString(R.string.device_unbound_msg_tip, deviceBean.name));
                    // close every activity except these
                    ActivityStack.finishAllExceptClasses(MainActivity.class, NewChatActivity.class, GroupSettingActivity.class);
                    return;
                }
                // Clears only the list on screen.
                case "com.torbevio.wefam.ACTION_CLEAR_CHATS":
                    messages.clear();
                    adapter.notifyDataSetChanged();
                    return;
                case "com.torbevio.wefam.UPDATE_GROUP_OR_DEVICE_INFO":
                    setTitleText(group.name);
                    adapter.loadGroupMembers(group);
                    adapter.notifyDataSetChanged();
                    return;
                default:
                    return;
            }
            AppLog.logInfo(message);
            refreshDevice();
        }
    }

    private void refreshDevice() {
        // Refreshes the device field and the setting tab icon from the session.
        device = GroupSession.getInstance().currentDevice;
        setSettingIcon(device != null && device.deviceType == 1);
    }

    // 上传之前检查是否已经有URL，如果有则直接发送到服务器获取ACK
    private void uploadAndSend(final MessageBean bean, final String path) {
        if (CommonUtils.isHttpUrl(bean.downloadUrl)) {
            // 已经上传过了，则直接发送，避免再次上传
            sendMessage(bean, true);
            return;
        }
        // With no file at the path the message is marked failed (5), saved and redrawn.
        final File uploadFile = CommonUtils.getExistingFile(path);
        if (uploadFile == null) {
            showToast(R.string.upload_file_failed);
            BaseApp.instance.reportError("No valid path found when uploading image");
            dismissDialogs();
            bean.msgState = 5;
            database.updateMessage(user.mobile, bean);
            updateMessage(bean);
            return;
        }
        HttpRequest request = HttpManager.newPostBuilder();
        request.url("https://api.chatservice.example/api/index.php/upload/index");
        BodyRequest bodyRequest = (BodyRequest) request;
        bodyRequest.addFile("file", uploadFile.getName(), uploadFile);
        bodyRequest.tag(this);

        // Success needs errorCode 0 plus a non-empty data.url; a 0 code without data fails without
        // a toast.
        bodyRequest.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errorCode, String errorMsg) {
                boolean success = false;
                dismissDialogs();
                if (errorCode == 0) {
                    if (response.has("data")) {
                        final JSONObject obj = response.optJSONObject("data");
                        final String picUrl = obj != null ? obj.optString("url") : "";
                        if (!TextUtils.isEmpty(picUrl)) {
                            bean.downloadUrl = picUrl;
                            // Sent with sendToServer rather than sendMessage, so no analytics
                            // event is logged for the upload path.
                            sendToServer(bean);
                            success = true;
                        } else {
                            showToast(R.string.upload_file_failed);
                            AppLog.logError("图片上传失败：返回地址为空，可能图片太大 ：" + uploadFile.length());
                        }
                    }
                } else {
                    showToast(errorMsg);
                }
                if (success) {
                    scheduleAckTimeout(bean);
                } else {
                    // Every failed upload lands here: the message is saved as failed and redrawn,
                    // which also removes any pending ack timeout.
                    bean.msgState = 5;
                    database.updateMessage(user.mobile, bean);
                    updateMessage(bean);
                }
            }
        });
    }

    private MessageBean createMessage(final String pathOrContent, final String msgType, long timeLen) {
        final MessageBean bean = new MessageBean();
        // The message id is the current time in seconds from PacketBuilder, and createTime is that
        // value times 1000, so milliseconds are dropped.
        final long timeSeconds = PacketBuilder.currentTimeSeconds();
        bean.msgId = timeSeconds;
        bean.userId = user.mobile;
        bean.groupId = chatId;
        bean.timeLength = timeLen;
        bean.msgType = msgType;
        switch (msgType) {
            case "txt":
                // Text content travels in downloadUrl; photos and voice start with an empty URL so
                // the upload runs.
                bean.downloadUrl = pathOrContent;
                break;
            case "photo":
                bean.localFilepath = pathOrContent;
                bean.downloadUrl = "";
                adapter.addPhotoUrl(pathOrContent);
                break;
            case "voice":
                bean.localFilepath = pathOrContent;  // for resend
                bean.downloadUrl = "";
                break;
        }

        bean.comeFlag = 0;
        bean.msgState = 0;
        bean.createTime = timeSeconds * 1000;
        // 1 marks a group message, 2 a single chat.
        bean.isGroup = isGroupChat ? 1 : 2;
        bean.msgTime = DateUtil.formatDefault(new Date(bean.createTime));
        messages.add(bean);
        int itemCount = messages.size();

        try {
            // The new last item sits at adapter position itemCount; with 2 items or fewer the
            // whole list is refreshed.
            if (itemCount > 2) adapter.notifyItemInserted(itemCount);
            else adapter.notifyDataSetChanged();
            pullList.smoothScrollToPosition(itemCount);
        } catch (Exception e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
        // Saved after the list is updated; state 0 is what later marks it failed if it is loaded
        // from history unacked.
        database.saveMessage(user.mobile, bean);
        return bean;
    }

    private void scheduleAckTimeout(final MessageBean bean) {
        final Message msg = new Message();
        // The negated int form of the id is the what value; if longToInt gives 12345 the message
        // is -12345, which updateMessage uses to cancel it.
        msg.what = CommonUtils.longToInt(bean.msgId) * -1;
        msg.obj = bean;
        if (CommonUtils.isChatReady()) handler.sendMessageDelayed(msg, ACK_TIMEOUT_LONG);
        else handler.sendMessageDelayed(msg, ACK_TIMEOUT_SHORT);
    }

    private void onDeviceItemClick(View view) {
        Class<? extends Activity> clazz = null;
        // With no current device every tab opens the bind screen; an expired device shows a toast
        // and opens nothing.
        if (device != null) {
            boolean expired = device.expireDay <= 0;
            if (expired) {
                String msg = getString(R.string.device_expired_tip, device.name, "WeFAM_Myphone_PL");
                // Only the part after the first colon is shown, e.g. "A: B" shows " B"; with no
                // colon the whole text is used.
                final String[] split = msg.split(":");
                showToast(split.length > 1 ? split[1] : split[0]);
            } else {
                switch (view.getId()) {
                    case R.id.tv_remind:
                        clazz = RemindActivity.class;
                        break;
                    case R.id.tv_contacts:
                        clazz = WhiteListActivity.class;
                        break;
                    case R.id.tv_location:
                        clazz = LocationActivity.class;
                        break;
                    case R.id.tv_rail:
                        clazz = RailSettingActivity.class;
                        break;
                    case R.id.btn_title_setting:
                        clazz = DeviceSettingActivity.class;
                        break;
                    case R.id.tv_setting:
                        // For a watch the setting tab opens the heartbeat screen, otherwise device
                        // settings.
                        if (device.deviceType == 1) {
                            clazz = HeartbeatActivity.class;
                        } else {
                            clazz = DeviceSettingActivity.class;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            clazz = BindDeviceActivity.class;
        }
        if (clazz != null) openActivity(clazz);
    }

    private void layoutTabs() {
        // Each of the five tabs gets a fifth of the screen width, e.g. 216 px on a 1080 px screen.
        final TextView[] tabs = new TextView[]{tvRemind, tvContacts, tvLocation, tvRail, tvSetting};
        final int each = DisplayUtils.screenWidth / tabs.length;
        for (final TextView textView : tabs) {
            String text = textView.getText().toString();
            final TextPaint paint = textView.getPaint();
            if (text.contains(" ")) {
                final String[] result = text.split(" ");
                // Labels with three or more words are left unchanged.
                if (result.length != 2) continue;
                boolean tooWide = false;
                for (final String word : result) {
                    if (paint.measureText(word) > each) {
                        tooWide = true;
                        break;
                    }
                }
                if (!tooWide) {
                    // both words fit: one word per line
                    textView.setText(text.replace(" ", "\n"));
                    continue;
                }
            } else if (paint.measureText(text) <= each) continue;
            int index = 0;
            // Looks for the first prefix as wide as the tab; a space at that point becomes a line
            // break, otherwise the break goes one character earlier.
            for (int i = 1; i < text.length(); i++) {
                final float curLength = paint.measureText(text.substring(0, i));
                if (each <= curLength) {
                    if (text.charAt(i) == ' ') textView.setText(text.replace(" ", "\n"));
                    else index = i - 1;
                    break;
                }
            }
            // e.g. a long word whose first 8 characters reach the tab width gives index 7, so a
            // hyphen and line break (only a line break for Chinese) go after character 7.
            if (index > 1) {
                // 处理I am的排序问题
                if (text.charAt(index - 1) == ' ') {
                    textView.setText(text.replace(" ", "\n"));
                } else {
                    AppLog.logInfo("index = " + index);
                    text = text.substring(0, index) + (BaseApp.isChinese ? "\n" : "-\n") +
                            text.substring(index);
                    textView.setText(text);
                }
            }
        }
    }

    private void setSettingIcon(boolean isWatch) {
        tvSetting.setCompoundDrawablesWithIntrinsicBounds(0,
                isWatch ? R.drawable.ic_heartbeat : R.drawable.ic_settings, 0, 0);
        tvSetting.setText(isWatch ? R.string.tracker : R.string.settings);
    }

    @Override
    protected int getLayoutId() {
        // The layout resource that the base activity inflates for this screen.
        return R.layout.activity_chat2;
    }

    @Override
    protected void initViews() {

        // Created before anything else since the record overlay formats with it.
        dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        user = User.getUser();
        database = MessageDao.getInstance();
        group = GroupSession.getInstance().currentGroup;
        device = GroupSession.getInstance().currentDevice;
        final GroupMemberBean memberBean = getIntent().getParcelableExtra("group_member_bean");
        // A single chat needs the member bean from the intent; without it, or without a current
        // group, the screen closes.
        if (group == null ||
                (group.chatType != 1 && memberBean == null)) {
            AppLog.logError("数据异常");
            finish();
            return;
        }

        isGroupChat = group.chatType == 1;
        try {
            if (isGroupChat) chatId = group.id;
            else chatId = Long.parseLong(memberBean.isDevice ? memberBean.imei : memberBean.phone);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String name;
        if (isGroupChat) name = group.name;
        else name = TextUtils.isEmpty(memberBean.name) ? memberBean.phone : memberBean.name;
        setTitle(name);

        initHandler();

        initList();

        initListeners();

        initRecorder();

        startLoadHistory();

        registerChatReceiver();

        messageListener = new ChatMessageListener();
        IMMessageDispatcher.addListener(messageListener);

        // Opening the chat marks its messages read and removes the notification whose id comes
        // from the group id.
        database.markGroupMessagesRead(chatId, user.mobile);
        if (group.id > 0L) {
            NotificationHelper.getInstance().cancel(CommonUtils.longToInt(group.id));
        }
    }

    @Override
    protected void onResume() {
        // Registration is paired with the unregister in onPause, so the sensor is only read while
        // the screen is in front.
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.registerListener(NewChatActivity.this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pic:
                // With the text field hidden (voice mode) the button opens the image picker;
                // otherwise it sends the typed text and clears the field.
                if (etInput.getVisibility() == View.GONE) {
                    initImagePicker(false, false, false);
                } else {
                    if (TextUtils.isEmpty(etInput.getText().toString())) {
                        showToast(R.string.can_not_send_empty_message);
                        return;
                    }
                    sendMessage(createMessage(etInput.getText().toString(), "txt", 0), false);
                    etInput.setText("");
                }
                break;
            case R.id.btn_title_menu:
                openActivity(GroupSettingActivity.class);
                break;
            case R.id.btn_title_setting:
            case R.id.tv_remind:
            case R.id.tv_contacts:
            case R.id.tv_location:
            case R.id.tv_rail:
            case R.id.tv_setting:
                onDeviceItemClick(v);
                break;
            case R.id.btn_input_switch:
                // Toggles between the talk button and the text field; switching to voice also
                // hides the keyboard.
                if (btnTalk.getVisibility() == View.VISIBLE) {
                    btnTalk.setVisibility(View.GONE);
                    etInput.setVisibility(View.VISIBLE);
                    setInputMode(true);
                } else {
                    btnTalk.setVisibility(View.VISIBLE);
                    etInput.setVisibility(View.GONE);
                    setInputMode(false);
                    SystemUtils.hideKeyboard(etInput);
                }
                break;
            case R.id.rl_adverts:
                ActionBean actionBean = (ActionBean) v.getTag();
                if (actionBean == null) return;
                // Only an http link opens the web screen.
                if (CommonUtils.isHttpUrl(actionBean.linkUrl)) {
                    CommonWebActivity.start(this, actionBean.title, actionBean.linkUrl);
                }
                break;
            case R.id.btn_close_ad:
                findViewById(R.id.rl_adverts).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        if (sensorManager != null) {
            try {
                sensorManager.unregisterListener(NewChatActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the message listener first so no ack or incoming message reaches the screen
        // while it is torn down.
        IMMessageDispatcher.removeListener(messageListener);
        ReceiveAlertPlayer.getInstance().stopSound();
        DialogUtil.dismiss(confirmDialog);
        if (tvNotify != null && tvNotify.scrolling) tvNotify.stopScroll();
        // Drops pending ack timeouts and record resets so none of them run after the views are
        // gone.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (adapter != null) adapter.clearCaches();
        if (group != null) {
            // Tells the group list to refresh this group's row.
            Intent intent = new Intent("com.torbevio.wefam.UPDATE_GROUP_LIST_ITEM");
            intent.putExtra("group_id", group.id);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        if (sensorManager != null) {
            try {
                sensorManager.unregisterListener(NewChatActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        GroupSession.getInstance().reset(false);
        GlideUtils.getGlide(BaseApp.instance).clearMemory();

        // Views are nulled, then background tasks cancelled and the recorder released.
        tvTooShort = null;
        tvCancel = null;
        tvNotify = null;
        if (pullList != null) {
            pullList.clearListeners();
            pullList.destroy();
            pullList.removeAllViews();
            pullList = null;
        }
        CommonUtils.cancelFuture(loadTask);
        CommonUtils.cancelFuture(historyTask);
        if (voiceRecorder != null) voiceRecorder.release();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Ignored while a page is loading or the last history task is unfinished; the first pull
        // asks for page 2.
        if (loadingHistory || (historyTask != null && !historyTask.isDone())) return;
        pageIndex++;
        startLoadHistory();
    }

    private class RecordTimer implements Runnable {
        @Override
        public void run() {
            // Ticks about once a second on a pool thread until the start time is cleared, the
            // handler is gone or the recorder stops.
            while (recordStartTime > 0 && handler != null && voiceRecorder.isRecording()) {
                final int timePast = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
                handler.post(() -> updateRecordTime(timePast));
                if (timePast >= MAX_RECORD_TIME) {
                    // At 20 s the flag is set from this thread and the recording is finished on
                    // the main thread; the loop ends once the recorder stops.
                    recordTimeout = true;
                    handler.post(this::finishRecording);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    stopRecordTimer();
                    break;
                }
            }
        }

        private void updateRecordTime(int timePast) {
            setRecordState(RecordState.RECORDING, timePast);
        }

        private void finishRecording() {
            // Sends the voice message, then resets the UI through stopRecordTimer.
            finishVoice();
            stopRecordTimer();
        }
    }

    /**
     * Registered in initViews and removed in onDestroy; it turns server acks and pushed messages
     * into list updates.
     */
    class ChatMessageListener extends IMDispatchAdapter {

        @Override
        public void onFriendMessage(int msgId, String myMobile) {
            AppLog.logInfo("收到聊天ACK：msgId = " + msgId);
            // The int ack id is compared with the stored long id; the newest own message with that
            // id becomes 1 (sent).
            for (int i = messages.size() - 1; i >= 0; i--) {
                final MessageBean bean = messages.get(i);
                if (bean.comeFlag == 0 && bean.msgId == msgId
                        && TextUtils.equals(bean.userId, myMobile)) {
                    bean.msgState = 1;
                    updateMessage(bean);
                    return;
                }
            }
            AppLog.logError("接收到ACK 但MessageBean 在Adapter数据中没找到？？？？");
        }

        @Override
        public void onMessageReceived(MessageBean msgBean) {
            if (msgBean == null) {
                return;
            }
            final int currentSize = messages.size();
            // Only messages for this chat are shown; others leave the size unchanged and return
            // below.
            if (msgBean.groupId == chatId) {
                messages.add(msgBean);
                if (TextUtils.equals(msgBean.msgType, "photo")) {
                    adapter.addPhotoUrl(msgBean.downloadUrl);
                }
            }
            final int newSize = messages.size();
            if (newSize <= currentSize) return;
            try {
                // The range starts at currentSize + 1 because adapter positions run one ahead of
                // list indexes.
                adapter.notifyItemRangeInserted(currentSize + 1, newSize - currentSize);
            } catch (Exception e) {
                e.printStackTrace();
                adapter.notifyDataSetChanged();
            }
            pullList.smoothScrollToPosition(newSize);
            // Messages arriving while the chat is open are marked read immediately.
            database.markGroupMessagesRead(chatId, user.mobile);
        }

        @Override
        public void onDisconnection() {
        }

        @Override
        public void onLoginSuccess() {

        }
    }
}
