/*
 * Edits or creates a reminder for the current device, either as text or as a voice clip recorded
 * by holding a button, then sends it over the IM connection. initViews takes the reminder from the
 * intent for an edit or builds defaults for a new one, then wires listeners, the main-thread
 * handler and the recorder. Touch events drive VoiceRecorder, while RecordTimerTask counts elapsed
 * seconds on a background task and posts view updates back to the handler. Submitting validates
 * the form, converts the date and time for the server, uploads any voice file first and sends an
 * alarm packet. ReminderResultListener reacts to the reply, finishes with a result on success, and
 * ends the submit so the local date and time are restored.
 */
package com.torbevio.wefam.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.mina.PacketHeaders;
import com.torbevio.wefam.mina.service.IMDispatchAdapter;
import com.torbevio.wefam.mina.service.IMMessageDispatcher;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.RemindBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.dialog.RemindRepeatDialog;
import com.torbevio.wefam.ui.pop.BasePop;
import com.torbevio.wefam.ui.pop.SelectTimePop;
import com.torbevio.wefam.ui.pop.TimePop;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.DateUtil;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.FileUtils;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.util.audio.VoicePlayer;
import com.torbevio.wefam.ui.util.audio.VoiceRecorder;

import app.db.dao.RemindDao;
import app.net.http.HttpManager;
import app.net.callback.FileCallback;
import app.net.callback.JsonResponseCallback;
import app.net.builder.BodyRequest;
import app.net.builder.GetRequestBuilder;
import app.net.builder.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Future;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 提醒设置
 *
 */
public class RemindDetailActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.img_voice)
    ImageView imgVoice;
    @BindView(R.id.img_del)
    ImageView imgDel;
    @BindView(R.id.tv_talk)
    TextView tvTalk;
    @BindView(R.id.tv_voice_len)
    TextView tvVoiceLen;
    @BindView(R.id.tv_tooshort)
    TextView tvTooShort;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.fl_talk)
    FrameLayout flTalk;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.rb_txt)
    RadioButton rbTxt;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.rb_voice)
    RadioButton rbVoice;
    @BindView(R.id.tv_length)
    TextView recordLength;
    @BindView(R.id.rl_root_voice)
    RelativeLayout rlRootVoice;
    @BindView(R.id.cb_repeat)
    CheckBox cbRepeat;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.rg_type)
    RadioGroup rgType;
    private VoiceRecorder voiceRecorder;
    private VoicePlayer voicePlayer;
    /**
     * Set by RecordTimerTask once a recording reaches 20 seconds. While true, TalkTouchListener
     * swallows touches until the finger lifts and the recorder has stopped, and stopRecordingUi
     * delays its hint reset by 300 ms.
     */
    private boolean recordTimeout;
    private RecordTimerTask recordTimerTask;
    /**
     * Wall-clock milliseconds taken right after the recorder starts; RecordTimerTask derives whole
     * elapsed seconds from it.
     */
    private long recordStartTime = 0L;
    /**
     * Drawable resource ids read from R.array.voice_array, indexed by the level value the recorder
     * sends through the handler as msg.what.
     */
    private int[] voiceIcons;
    /**
     * Y position of the ACTION_DOWN. A later Y more than 200 px above it means the user slid up to
     * cancel.
     */
    private float touchStartY;
    private float touchCurrentY;
    private Handler handler;
    private TimePop timePop;
    private SelectTimePop datePop;
    private RemindRepeatDialog repeatDialog;
    /**
     * Repeat-days text shown in tvDate while repeat is on; converted to remind.week on submit.
     */
    private String repeatText;
    /**
     * uploading blocks a second upload and tells onDisconnection to leave endSubmit to the upload
     * callback. submitted stops onDestroy from deleting a recording after a success reply.
     */
    private boolean uploading, submitted;
    private RemindDao remindDao;
    private RemindBean remind;
    /**
     * True when a RemindBean came in the intent. It selects action 4 instead of 1 and keeps the
     * existing recording when the screen is destroyed.
     */
    private boolean isEdit;
    private IMDispatchAdapter imListener;
    /**
     * Pattern of the combined string passed to DateUtil.convertToServerFormat, matching
     * remind.date, a space, then remind.time.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private DeviceBean device;
    /**
     * Handle of the running RecordTimerTask; cancelled before each new start and whenever the
     * recording UI stops.
     */
    private Future<?> recordFuture;
    /**
     * True from a passed validation until endSubmit, so repeated taps on submit do nothing
     * meanwhile.
     */
    private boolean submitting;
    /**
     * The user's local date and time, saved before time-zone conversion. endSubmit restores them
     * so the screen and a retry work with local values again.
     */
    private String localDate, localTime;

    /**
     * Stops the recorder and acts on the duration it returns. A negative value shows a failure
     * toast, and 0 shows the too-short hint for 2 s. A value of 1 or more stores the path and
     * length on remind and shows the clip controls. It runs on the main thread, from the -1
     * handler message or from the timeout reset in RecordTimerTask.
     */
    private void showRecordResult() {
        try {
            int duration = voiceRecorder != null ? voiceRecorder.stop() : 0;
            if (duration < 0) {
                showToast(R.string.err_record_failed);
            } else if (duration < 1) {
                tvTooShort.setVisibility(View.VISIBLE);
                handler.postDelayed(() -> {
                    hideTooShortHint();
                }, 2000);
            } else {
                remind.recordPath = voiceRecorder.getFilePath();
                remind.length = duration;
                // The length is shown as the number followed by two apostrophes; for example, 7 is
                // shown as 7''.
                recordLength.setText(String.format(Locale.getDefault(), "%d''", duration));
                imgDel.setVisibility(View.VISIBLE);
                imgVoice.setVisibility(View.VISIBLE);
                recordLength.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One SelectTimePop is reused, but the listener and starting date are reset from remind.date
     * on every show.
     */
    private void showDatePicker() {
        if (datePop == null) {
            datePop = new SelectTimePop(this, false);
        }
        datePop.setOnSelectListener(date -> onDateSelected(date));
        datePop.setDate(remind.date);
        datePop.show(this);
    }

    /**
     * Reached only while repeat is on; the dialog is created once and preselects the current
     * repeatText each time.
     */
    private void showRepeatDialog() {
        if (repeatDialog == null) {
            repeatDialog = new RemindRepeatDialog(this);
            repeatDialog.setOnSelectListener(value -> onRepeatSelected(value));
        }
        repeatDialog.setSelectedText(repeatText);
        repeatDialog.show();
    }

    private void showTimePicker() {
        if (timePop == null) {
            timePop = new TimePop(this);
            timePop.setOnSelectListener(value -> onTimeSelected(value));
        }
        timePop.setSelectedTime(remind.time);
        timePop.show(this);
    }

    /**
     * Repeat reminders show the weekday text, one-off reminders show remind.date.
     */
    private void updateDateText(boolean isRepeat) {
        TextView dateView = tvDate;
        dateView.setText(isRepeat ? repeatText : remind.date);
    }

    /**
     * Swaps between the text box and the voice panel. With init true, which happens only from
     * loadRemindData, it also fills in saved content. For voice with an uploaded URL it shows the
     * length and uses the file path stored by RemindDao, downloading the clip when that file is
     * missing. For text it fills an empty box with remind.msg. The play and delete icons follow
     * whether remind.length is above 0.
     */
    private void switchInputMode(boolean voice, boolean init) {
        etContent.setVisibility(voice ? View.INVISIBLE : View.VISIBLE);
        rlRootVoice.setVisibility(voice ? View.VISIBLE : View.INVISIBLE);
        flTalk.setVisibility(voice ? View.VISIBLE : View.INVISIBLE);
        if (voice) {
            if (init && !TextUtils.isEmpty(remind.recordUrl)) {
                recordLength.setVisibility(View.VISIBLE);
                recordLength.setText(String.format(Locale.getDefault(), "%d''", remind.length));
                String path = remindDao.findRecordPath(remind.id, remind.imei);
                File file = CommonUtils.getExistingFile(path);
                if (file == null) {
                    downloadVoice();
                } else {
                    remind.recordPath = path;
                }
            }
            boolean hasRecord = remind.length > 0;
            imgVoice.setVisibility(hasRecord ? View.VISIBLE : View.INVISIBLE);
            imgDel.setVisibility(hasRecord ? View.VISIBLE : View.INVISIBLE);
        } else {
            if (TextUtils.isEmpty(etContent.getText().toString()) && init)
                etContent.setText(remind.msg);
        }
    }

    /**
     * Posts the recording as a multipart file. On success the returned url goes into
     * remind.recordUrl, the reminder is saved locally and the alarm packet is sent. The submit
     * then stays open until ReminderResultListener gets the reply. Any other outcome shows an
     * error, calls endSubmit and closes the loading dialog.
     */
    private void uploadVoice(String filePath) {
        // 上传语音文件
        File file = CommonUtils.getExistingFile(filePath);
        // If an upload is already running or the file is missing, only the loading dialog is
        // closed.
        if (uploading || file == null) {
            dismissDialogs();
            return;
        }
        uploading = true;
        HttpRequest request;
        request = HttpManager.newPostBuilder();
        request.url("http://api.example/api/index.php/upload/index");
        BodyRequest body = (BodyRequest) request;
        body.addFile("file", file.getName(), file);
        body.tag(this);
        body.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject obj, int code, String msg) {
                uploading = false;
                if (code == 0) {
                    JSONObject data = obj.optJSONObject("data");
                    if (data != null) {
                        String url = data.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            remind.recordUrl = url;
                            remindDao.saveRemind(remind);
                            MsgSender.sendData(RemindDetailActivity.this, PacketBuilder.buildAlarmMessage(User.getUser().mobile, remind));
                            // Returning here skips endSubmit; the server reply or a disconnection
                            // ends the submit instead.
                            return;
                        }
                    }
                    showToast(R.string.err_upload_fail);
                } else {
                    showToast(msg);
                }
                endSubmit();
                dismissDialogs();
            }
        });
    }

    private void stopVoicePlayback() {
        if (voicePlayer != null && voicePlayer.playing)
            voicePlayer.stopPlayback();
    }

    /**
     * Deletes the file only when CommonUtils.isLocalPath accepts the path. It then clears path,
     * length and url and hides the clip controls. A text submit also calls it, so a text reminder
     * carries no leftover voice.
     */
    private void deleteRecord() {
        if (CommonUtils.isLocalPath(remind.recordPath)) {
            FileUtils.deleteFile(remind.recordPath);
            AppLog.logDebug("删除不需要的文件");
        }
        remind.recordPath = "";
        remind.length = 0;
        remind.recordUrl = "";
        recordLength.setText("");
        imgVoice.setVisibility(View.INVISIBLE);
        imgDel.setVisibility(View.INVISIBLE);
        recordLength.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches remind.recordUrl into the media directory under a random .amr name. recordPath is
     * pointed at that target before the request, so on success saveRemind stores the new local
     * path. On failure only a toast is shown.
     */
    private void downloadVoice() {
        showLoadingDialog(this);
        String fileName = UUID.randomUUID().toString() + ".amr";
        String mediaDir = PathConstants.StoragePaths.mediaDir;
        remind.recordPath = mediaDir + fileName;
        HttpRequest request;
        request = HttpManager.newGetBuilder();
        request.url(remind.recordUrl);
        ((GetRequestBuilder) request).build().execute(new FileCallback(mediaDir, fileName) {

            @Override
            public void onError(Call call, Exception e) {
                dismissDialogs();
                AppLog.logError("下载语音失败：url = " + remind.recordUrl);
                showToast(R.string.down_failed);
            }

            @Override
            public void onProgress(float progress, long total) {
            }

            @Override
            public void onResponse(File response) {
                dismissDialogs();
                remindDao.saveRemind(remind);
            }
        });
    }

    /**
     * Joins hour and minute with a colon, each passed through CommonUtils.formatTwoDigits.
     * submitDataAction later splits this text on ':'.
     */
    private String formatTime(int hour, int minute) {
        return String.format("%1s:%2s", CommonUtils.formatTwoDigits(hour), CommonUtils.formatTwoDigits(minute));
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        // Bound to the main looper, so recorder messages and timer posts change views on the UI
        // thread.
        handler = new Handler(getMainLooper()) {

            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case -1:
                        // recording finished
                        showRecordResult();
                        break;
                    case 39321:
                        // error reported by the recorder
                        showToast(R.string.err_write_file);
                        break;
                    default:
                        // wave level of the running recording
                        if (msg.what >= 0 && msg.what < voiceIcons.length) {
                            tvVoiceLen.setCompoundDrawablesWithIntrinsicBounds(0, voiceIcons[msg.what], 0, 0);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Loads the level icons, creates the player once, and creates a recorder that is given the
     * handler and the number of levels.
     */
    private void initVoiceRecorder() {
        final TypedArray ta = getResources().obtainTypedArray(R.array.voice_array);
        final int length = ta.length();
        voiceIcons = new int[length];
        for (int i = 0; i < length; i++) {
            voiceIcons[i] = ta.getResourceId(i, 0);
        }
        // The TypedArray is recycled once all ids have been copied out.
        ta.recycle();
        if (voicePlayer == null) {
            voicePlayer = new VoicePlayer(RemindDetailActivity.this, imgVoice, "", (AnimationDrawable) getResources().getDrawable(R.drawable.voice_other));
        }
        voiceRecorder = new VoiceRecorder(handler, length);
    }

    /**
     * Implements hold-to-talk. DOWN starts recording and the timer, and MOVE toggles the
     * slide-to-cancel hint. UP or CANCEL either cancels when the finger slid up more than 200 px,
     * or asks the handler to show the result. Early checks return false without starting anything.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class TalkTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AppLog.logInfo("event.getAction() == " + event.getAction());
            if (remind.isHasVoice())
                return false;
            if (ContextCompat.checkSelfPermission(RemindDetailActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Asks for the microphone permission and drops this touch, so the user has to
                // press again after granting it.
                ActivityCompat.requestPermissions(RemindDetailActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 257);
                return false;
            }
            if (tvTalk.getVisibility() == View.GONE)
                return false;
            // After the 20 s limit, touches are swallowed until the gesture ends and the recorder
            // has stopped. Only then is the flag cleared.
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
                    stopVoicePlayback();
                    if (!FileUtils.isExternalStorageMounted()) {
                        showToast(R.string.no_sdcard);
                        return false;
                    }
                    // Reference point for the slide-up distance checked in MOVE and UP.
                    touchStartY = event.getY();
                    tvTalk.setText(R.string.btn_recording);
                    tvVoiceLen.setVisibility(View.VISIBLE);
                    tvTooShort.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    v.setPressed(true);
                    try {
                        // The start time is taken after start so the timer counts from an
                        // actual start.
                        voiceRecorder.start(User.getUser().mobile);
                        recordStartTime = System.currentTimeMillis();
                        if (recordTimerTask == null) {
                            recordTimerTask = new RecordTimerTask();
                        }
                        // Cancels any previous timer task, so only one loop updates the duration.
                        CommonUtils.cancelFuture(recordFuture);
                        recordFuture = CommonUtils.submitTask(recordTimerTask);
                    } catch (Exception e) {
                        // When start throws, the recorder is cancelled and the UI reset, so the
                        // button is not left in the pressed state.
                        e.printStackTrace();
                        v.setPressed(false);
                        if (voiceRecorder != null) {
                            voiceRecorder.cancel();
                        }
                        stopRecordingUi();
                        showToast(R.string.err_write_file);
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchCurrentY = event.getY();
                    // For example, down at y=600 and now at y=350 gives 250, which is above 200,
                    // so the cancel hint replaces the length.
                    if (touchStartY - touchCurrentY > 200.0f) {
                        tvVoiceLen.setVisibility(View.GONE);
                        tvCancel.setVisibility(View.VISIBLE);
                    } else {
                        tvVoiceLen.setVisibility(View.VISIBLE);
                        tvCancel.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    touchCurrentY = event.getY();
                    tvTalk.setText(R.string.btn_start_talk);
                    // Same 200 px rule as in MOVE. Sliding up cancels and discards the clip;
                    // otherwise message -1 runs showRecordResult on the main thread.
                    if ((touchStartY - touchCurrentY) > 200.0f) {
                        if (voiceRecorder != null) {
                            voiceRecorder.cancel();
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                    stopRecordingUi();
                    break;
                // Any other action code, such as a second pointer going down, resets the UI and
                // cancels the recording.
                default:
                    v.setPressed(false);
                    stopRecordingUi();
                    if (voiceRecorder != null) {
                        voiceRecorder.cancel();
                    }
                    return false;
            }
            return true;
        }
    }

    /**
     * Sets remind.type to voice or txt and swaps the input panel with init false, so saved content
     * is not reloaded.
     */
    private void onTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_voice) {
            SystemUtils.hideKeyboard(etContent);
        }
        String type;
        type = checkedId == R.id.rb_voice ? "voice" : "txt";
        remind.type = type;
        switchInputMode(checkedId == R.id.rb_voice, false);
    }

    /**
     * Also switches tvDate between the weekday text and the date.
     */
    private void onRepeatChanged(CompoundButton buttonView, boolean isChecked) {
        SystemUtils.hideKeyboard(etContent);
        remind.isRepeat = isChecked;
        updateDateText(isChecked);
    }

    /**
     * Loops on a background task while the recorder reports recording, posting the elapsed seconds
     * once per second. At 20 seconds it marks the timeout and posts resetRecordButton, which stops
     * the recorder through showRecordResult so the loop ends.
     */
    private class RecordTimerTask implements Runnable {

        private void setVoiceLenText(String text) {
            tvVoiceLen.setText(text);
        }

        private void resetRecordButton() {
            tvTalk.setPressed(false);
            tvTalk.setText(R.string.btn_start_talk);
            showRecordResult();
            stopRecordingUi();
        }

        @Override
        public void run() {
            while (voiceRecorder.isRecording()) {
                // Whole seconds since start; for example, 20500 ms gives 20, which reaches the
                // limit.
                int duration = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
                String text = getString(R.string.textview_voice_len, duration);
                // The text is built on this thread, but the view is only changed through the
                // handler.
                handler.post(() -> setVoiceLenText(text));
                if (duration >= 20) {
                    recordTimeout = true;
                    handler.post(this::resetRecordButton);
                }
                try {
                    // An interrupt is printed, and the loop goes on for as long as the recorder
                    // still records.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hides the length and cancel hints and resets the length text to zero seconds for the next
     * recording.
     */
    private void resetVoiceHint() {
        if (tvVoiceLen.getVisibility() != View.GONE)
            tvVoiceLen.setVisibility(View.GONE);
        if (tvCancel.getVisibility() != View.GONE)
            tvCancel.setVisibility(View.GONE);
        tvVoiceLen.setText(getString(R.string.textview_voice_len, 0));
    }

    private void hideTooShortHint() {
        tvTooShort.setVisibility(View.GONE);
    }

    /**
     * Clears the in-flight flag and puts back the local date and time saved before conversion. The
     * null check makes a second call do nothing to the date.
     */
    private void endSubmit() {
        submitting = false;
        if (localDate != null) {
            remind.date = localDate;
            remind.time = localTime;
            localDate = null;
            localTime = null;
        }
    }

    /**
     * Checks, in order, the title, that a one-off time is not in the past, the voice file or text
     * content, and CommonUtils.checkChatReady. Any failed check returns before submitting is set.
     * It then fills action, id and imei, saves and converts the date and time, and either uploads
     * the voice or sends the text reminder.
     */
    private void submitDataAction() {
        if (submitting) return;
        String title = etTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showToast(R.string.err_title_is_empty);
            return;
        }
        // Only one-off reminders are checked against the clock, since repeat reminders are sent
        // without a date.
        if (!remind.isRepeat) {
            Calendar calendar = Calendar.getInstance();
            // remind.date is split on '-' into year, month and day, and remind.time on ':' into
            // hour and minute. The month is reduced by one because Calendar months start at 0.
            String[] dateSplit = remind.date.split("-");
            String[] timeSplit = remind.time.split(":");
            calendar.set(Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]) - 1, Integer.parseInt(dateSplit[2]),
                    Integer.parseInt(timeSplit[0]), Integer.parseInt(timeSplit[1]), 0);
            Calendar cur = Calendar.getInstance();
            if (cur.after(calendar)) {
                showToast(R.string.err_time);
                return;
            }
        }
        String content = etContent.getText().toString().trim();
        boolean isVoice = TextUtils.equals(remind.type, "voice");
        if (isVoice) {
            if (TextUtils.isEmpty(remind.recordPath)) {
                showToast(R.string.rmd_err_content);
                return;
            }
            File file = new File(remind.recordPath);
            if (!file.exists() || !file.canRead() || file.length() <= 0) {
                // 无效的文件，删除
                deleteRecord();
                showToast(R.string.pls_record_again);
                return;
            }
        } else {
            if (TextUtils.isEmpty(content)) {
                showToast(R.string.tip_msg_empty);
                return;
            }
        }
        if (!CommonUtils.checkChatReady(this)) return;
        submitting = true;
        remind.title = title;
        if (isEdit)
            remind.action = 4;
        else {
            remind.action = 1;
            // A new reminder takes its id from PacketBuilder.currentTimeSeconds(); an edit keeps
            // the id it came with.
            remind.id = PacketBuilder.currentTimeSeconds();
        }
        remind.imei = device.imei;
        // Saved so that endSubmit can restore the user's local values after the reply or a
        // failure.
        localDate = remind.date;
        localTime = remind.time;
        // Outside the China time zone, the combined string is converted with dateTimeFormat and
        // split back on the space into date and time.
        if (!DateUtil.isChinaTimeZone()) {
            String strTime = DateUtil.convertToServerFormat(dateTimeFormat, remind.date + " " + remind.time);
            remind.date = strTime.split(" ")[0];
            remind.time = strTime.split(" ")[1];
        }
        // Repeat reminders send the weekday value derived from repeatText and an empty date;
        // one-off reminders send an empty week.
        if (remind.isRepeat) {
            remind.week = RemindBean.getWeekValue(repeatText);
            remind.date = "";
        } else
            remind.week = "";
        showLoadingDialog(this);
        // For voice, msg is cleared and the packet goes out only after the upload returns a URL.
        // For text, any recording is discarded first and the packet is sent at once.
        if (isVoice) {
            remind.msg = "";
            uploadVoice(remind.recordPath);
        } else {
            deleteRecord();
            remind.msg = content;
            MsgSender.sendData(this, PacketBuilder.buildAlarmMessage(User.getUser().mobile, remind));
        }
    }

    private void onDateSelected(String date) {
        remind.date = date;
        tvDate.setText(date);
    }

    private void onRepeatSelected(String text) {
        repeatText = text;
        tvDate.setText(text);
    }

    private void onTimeSelected(String time) {
        remind.time = time;
        tvTime.setText(time);
    }

    /**
     * Cancels the timer loop and resets the hints. After a timeout this happens 300 ms later,
     * otherwise on the next handler turn.
     */
    private void stopRecordingUi() {
        CommonUtils.cancelFuture(recordFuture);
        if (handler != null) {
            handler.postDelayed(this::resetVoiceHint, recordTimeout ? 300 : 0);
        }
    }

    /**
     * initViews attaches these listeners after loadRemindData, so its own setChecked and check
     * calls do not fire onRepeatChanged or onTypeChanged.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void bindClickListeners() {
        tvTime.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        imgDel.setOnClickListener(this);
        rlRootVoice.setOnClickListener(this);
        rgType.setOnCheckedChangeListener((group, checkedId) -> onTypeChanged(group, checkedId));
        cbRepeat.setOnCheckedChangeListener((buttonView, isChecked) -> onRepeatChanged(buttonView, isChecked));
        tvTalk.setOnTouchListener(new TalkTouchListener());
        btnSubmit.setOnClickListener(this);
    }

    /**
     * New reminders default to today, the next minute, voice type and CommonUtils.titleText as
     * repeat text. Edits derive the repeat text from remind.week and fall back to today when the
     * date is empty, which is how repeat reminders are sent. Device type 1 hides the type choice
     * and forces voice mode.
     */
    protected void loadRemindData() {
        if (!TextUtils.isEmpty(remind.title)) {
            etTitle.setText(remind.title);
            etTitle.setSelection(remind.title.length());
        }
        cbRepeat.setChecked(remind.isRepeat);
        Calendar calendar = Calendar.getInstance();
        if (!isEdit) {
            remind.date = PathConstants.dateFormat.format(calendar.getTime());
            repeatText = CommonUtils.titleText;
            // Calendar carries the overflow into the hour, which is read after the change; for
            // example, 10:59 becomes hour 11, minute 0.
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
            int min = calendar.get(Calendar.MINUTE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            remind.time = formatTime(hour, min);
            remind.type = "voice";
        } else {
            repeatText = RemindBean.getWeekStr(remind.week);
            if (TextUtils.isEmpty(remind.date)) {
                remind.date = PathConstants.dateFormat.format(calendar.getTime());
            }
        }
        tvTime.setText(remind.time);
        updateDateText(remind.isRepeat);
        if (device.deviceType == 1) {
            rgType.setVisibility(View.GONE);
            switchInputMode(true, true);
        } else {
            boolean isVoice = TextUtils.equals(remind.type, "voice");
            rgType.check(isVoice ? R.id.rb_voice : R.id.rb_txt);
            switchInputMode(isVoice, true);
        }
    }

    /**
     * Every click hides the keyboard first. The date row opens the repeat dialog or the date
     * picker, depending on remind.isRepeat.
     */
    @Override
    public void onClick(View v) {
        SystemUtils.hideKeyboard(etContent);
        switch (v.getId()) {
            case R.id.rl_root_voice:
                voicePlayer.playFile(remind.recordPath);
                break;
            case R.id.tv_date:
                if (remind.isRepeat) {
                    showRepeatDialog();
                } else {
                    showDatePicker();
                }
                break;
            case R.id.tv_time:
                showTimePicker();
                break;
            case R.id.btn_submit:
                submitDataAction();
                break;
            case R.id.img_del:
                stopVoicePlayback();
                deleteRecord();
                break;
        }
    }

    /**
     * Handles only packets for which PacketHeaders.isType64 holds and seq is 28. These close the
     * loading dialog and act on the code field of the JSON.
     */
    class ReminderResultListener extends IMDispatchAdapter {

        @Override
        public void onDataReceived(int parentId, int packetType, int seq, JSONObject json) {
            if (PacketHeaders.isType64(packetType) && seq == 28) {
                dismissDialogs();
                int code = json.optInt("code");
                switch (code) {
                    // Records the event parameters, then returns RESULT_OK with is_refresh_list
                    // set to true and closes the screen.
                    case 200: // 设置成功
                        submitted = true;
                        EventHelper helper = EventHelper.getInstance();
                        helper.addParam("action", remind.action);
                        helper.addParam("time", remind.date + " " + remind.time);
                        helper.addParam("name", remind.name);
                        helper.addParam("imei", remind.imei);
                        helper.addParam("type", remind.type);
                        helper.sendEvent("e_reminder_clicks");
                        showToast(R.string.remind_set_ok);
                        Intent intent = new Intent();
                        intent.putExtra("is_refresh_list", true);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 204:
                        showToast(R.string.err_device_offline);
                        break;
                    default: // 设置失败
                        showToast(R.string.err_set_failed);
                        break;
                }
                // Runs for every code, so after a failure the local date and time are back in
                // place for a retry.
                endSubmit();
            }
        }

        @Override
        public void onLoginSuccess() {
        }

        @Override
        public void onDisconnection() {
            // A running upload still sends the converted reminder and ends the submit itself.
            if (!uploading) endSubmit();
            dismissDialogs();
        }
    }

    /**
     * Unregisters the IM listener and closes the pops and the dialog. A new reminder without a
     * success reply has its recording deleted, while edits keep theirs. Pending handler work and
     * the timer are dropped before the recorder is released.
     */
    @Override
    protected void onDestroy() {
        IMMessageDispatcher.removeListener(imListener);
        BasePop.dismissSafely(timePop);
        BasePop.dismissSafely(datePop);
        DialogUtil.dismiss(repeatDialog);
        // remind is null when initViews returned early because there was no current device.
        if (!submitted && !isEdit && remind != null)
            deleteRecord();
        stopVoicePlayback();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        CommonUtils.cancelFuture(recordFuture);
        if (voiceRecorder != null)
            voiceRecorder.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Playback is stopped whenever the screen leaves the foreground.
        stopVoicePlayback();
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remind_detail;
    }

    /**
     * Without a current device it logs and returns, leaving the form unloaded and unbound.
     * Otherwise the remind_bean extra decides between editing and creating.
     */
    @Override
    protected void initViews() {
        setTitleResource(R.string.rmd_title_detail);
        device = GroupSession.getInstance().currentDevice;
        if (device == null) {
            AppLog.logError("数据异常");
            return;
        }
        remindDao = RemindDao.getInstance(this);
        remind = (RemindBean) getIntent().getSerializableExtra("remind_bean");
        if (remind != null) {
            isEdit = true;
        } else {
            remind = new RemindBean();
        }
        loadRemindData();
        bindClickListeners();
        // The handler must exist before initVoiceRecorder, which passes the handler field to
        // VoiceRecorder.
        initHandler();
        initVoiceRecorder();
        IMMessageDispatcher.addListener(imListener = new ReminderResultListener());

    }
}
