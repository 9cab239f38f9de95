/*
 * Settings screen for incoming-message alerts: vibration on or off, sound on or off, and which
 * alert sound plays. initViews reads the current state from the ReceiveAlertPlayer singleton and
 * builds one row for each entry of PathConstants.colorResIds. Each colorResIds entry is the sound
 * id passed to the player, and the iconResIds entry at the same index is the name shown. Checkbox
 * and row taps write to the device SharedPreferences under is_vibrator, is_play_receive_sound and
 * ring_type; ring_type holds the row index, not the sound id. selectedIndex keeps the checked row,
 * the name label and the stored ring_type in step.
 */
package com.torbevio.wefam.ui.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.util.SharedPrefsUtils;
import com.torbevio.wefam.ui.util.audio.ReceiveAlertPlayer;

public class VoiceSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * 震动复选框
     */
    @BindView(R.id.cb_vibrate)
    CheckBox cbVibrate;

    /**
     * 声音复选框
     */
    @BindView(R.id.cb_voice)
    CheckBox cbVoice;

    /**
     * 声音列表容器
     */
    @BindView(R.id.ll_root_voice)
    LinearLayout llRootVoice;

    /**
     * 当前选中的声音名称
     */
    @BindView(R.id.tv_voice)
    TextView tvVoice;

    /**
     * 设备存储
     */
    private SharedPreferences prefs;

    /**
     * 当前选中项索引
     */
    private int selectedIndex;

    /**
     * 当前提示声资源ID
     */
    private int currentRingType;

    @Override
    protected int getLayoutId() {
        return 2131492931;
    }

    @Override
    protected void initViews() {

        setTitleResource(2131689755);

        prefs = SharedPrefsUtils.getDevicePrefs();

        // 设置”震动提示“的复选框
        boolean b = ReceiveAlertPlayer.getInstance().isVibrateEnabled();
        cbVibrate.setChecked(b);

        // 设置”声音提示“的复选框
        b = ReceiveAlertPlayer.getInstance().isSoundEnabled();
        cbVoice.setChecked(b);

        // 获取当前选中的提示声ID
        currentRingType = ReceiveAlertPlayer.getInstance().getSoundResId();

        // Listeners are attached after the initial setChecked calls, so restoring the saved state
        // doesn't write the preferences back or toggle the rows.
        cbVoice.setOnCheckedChangeListener(this);
        cbVibrate.setOnCheckedChangeListener(this);
        // b now holds the sound flag, so the rows start enabled only when sound alerts are on.
        addVoiceItems(b);
    }

    /**
     * 初始化提示声列表
     */
    private void addVoiceItems(boolean enabled) {
        View item;
        TextView tvName;
        CheckBox cb;

        View divider;

        // The row count comes from colorResIds, and iconResIds is read with the same index, so
        // iconResIds must be at least as long.
        int len = PathConstants.colorResIds.length;
        for (int i = 0; i < len; i++) {
            // 添加View
            item = LayoutInflater.from(this).inflate(2131492981, null, false);

            // 底部分割线控制
            divider = item.findViewById(R.id.v_dashed_line);

            // 修改测量参数
            item.setLayoutParams(new ViewGroup.LayoutParams(-1, DisplayUtils.dpToPx(60.0F)));

            // 控制显示隐藏
            divider.setVisibility(i == len - 1 ? View.GONE : View.VISIBLE);

            // 显示提示声名称
            tvName = item.findViewById(R.id.tv_name);
            tvName.setText(PathConstants.iconResIds[i]);

            cb = item.findViewById(R.id.cb_item);
            cb.setEnabled(enabled); // 根据声音提示复选框初始化enabled
            item.setEnabled(enabled);

            // A row is pre-checked only when sound is on; otherwise, or when no entry matches
            // currentRingType, selectedIndex stays at its default of 0.
            if (enabled && currentRingType == PathConstants.colorResIds[i]) { // 如果是当前选中项
                selectedIndex = i;
                cb.setChecked(true);
                tvVoice.setText(PathConstants.iconResIds[i]);
            }

            // The row index is stored as the tag and parsed back in onVoiceItemClick.
            item.setTag(i);
            item.setOnClickListener(v -> onVoiceItemClick(v));
            llRootVoice.addView(item);
        }
    }

    /**
     * 提示声点击
     */
    private void onVoiceItemClick(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }

        try {
            // The current sound is stopped before the new preview starts, so two previews don't
            // play at once.
            stopRingtone();
            int index = Integer.parseInt(tag.toString());
            // The selection is saved before the sound previews.
            selectRingType(index);
            playRingtone(PathConstants.colorResIds[index]);

        } catch (NumberFormatException n) {
            AppLog.logError("数据异常：解析资声音源索引错误");
        }
    }

    /**
     * 播放提示声
     */
    private void playRingtone(int ringType) {
        ReceiveAlertPlayer.getInstance().playAlert(ringType, false);
    }

    /**
     * 选中指定项
     */
    private void selectRingType(int index) {
        int count = llRootVoice.getChildCount();
        // Does nothing for an out-of-range index, or when the rows don't match colorResIds one to
        // one, so an index always refers to the same row, name and sound.
        if (index < 0 || index >= count || count != PathConstants.colorResIds.length) {
            return;
        }

        tvVoice.setText(PathConstants.iconResIds[index]);
        // Stores the row index, not the sound id, under ring_type.
        prefs.edit().putInt("ring_type", index).apply();
        selectedIndex = index;

        CheckBox cb;
        // Sets the chosen row's checkbox and clears all the others, so exactly one stays checked.
        for (int i = 0; i < count; i++) {
            cb = llRootVoice.getChildAt(i).findViewById(R.id.cb_item);
            cb.setChecked(index == i);
        }
    }

    /**
     * 设置提示声item是否可编辑
     */
    private void setVoiceItemsEnabled(boolean enabled) {
        int len = llRootVoice.getChildCount();
        // Skipped when the rows were not built to match colorResIds.
        if (len != PathConstants.colorResIds.length) {
            return;
        }

        View child;
        CheckBox cb;
        for (int i = 0; i < len; i++) {
            child = llRootVoice.getChildAt(i);
            cb = child.findViewById(R.id.cb_item);
            child.setEnabled(enabled);
            cb.setEnabled(enabled);
            // When disabling, the checks are left as they are. Re-enabling checks only
            // selectedIndex, which is 0 after sound was turned off.
            if (enabled) {
                cb.setChecked(selectedIndex == i);
            }
        }
    }

    /**
     * 停止提示声
     */
    private void stopRingtone() {
        ReceiveAlertPlayer.getInstance().stopSound();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        switch (buttonView.getId()) {
            case R.id.cb_vibrate: {
                // Vibration needs only its flag saved.
                editor.putBoolean("is_vibrator", isChecked).apply();
                break;
            }
            case R.id.cb_voice: {
                editor.putBoolean("is_play_receive_sound", isChecked); // 是否启用提示声
                if (!isChecked) { // 取消声音提示时，同时恢复默认提示声

                    // 恢复默认提示声（第一项）
                    editor.putInt("ring_type", 0);
                    // Because selectedIndex is reset here, re-enabling sound later shows the first
                    // row checked unless another row is chosen.
                    selectedIndex = 0;
                }
                // A single apply saves both the sound flag and the reset ring_type.
                editor.apply();

                setVoiceItemsEnabled(isChecked);
                // The name of the current sound is hidden while sound is off.
                tvVoice.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                try {
                    // An index outside iconResIds is caught and printed instead of crashing the
                    // screen.
                    tvVoice.setText(PathConstants.iconResIds[selectedIndex]); // 显示当前选中的声音名称
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any preview still playing when the screen closes.
        stopRingtone();
        // The value returned by loadPreferences is sent as sound_index with the
        // e_msgTipSound_clicks event, before the base class runs its own teardown.
        int tone = ReceiveAlertPlayer.getInstance().loadPreferences();
        EventHelper helper = EventHelper.getInstance();
        helper.addParam("sound_index", tone);
        helper.sendEvent("e_msgTipSound_clicks");
        super.onDestroy();
    }
}
