/*
 * Lists the current device's reminders and lets the user add, edit, toggle or delete them, talking
 * to the server over the IM connection rather than over HTTP. Requests go out through MsgSender.
 * Replies arrive in RemindMessageListener, which is registered with IMMessageDispatcher in
 * initViews and removed in onDestroy. pendingAction and selectedRemind carry the last toggle or
 * delete from submitRemind to its reply, so the reply handler can pick the right message and undo
 * a failed toggle. A successful change triggers a fresh list request, and adding or editing goes
 * through RemindDetailActivity with request code 100.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketHeaders;
import com.torbevio.wefam.mina.service.IMDispatchAdapter;
import com.torbevio.wefam.mina.service.IMMessageDispatcher;
import com.torbevio.wefam.ui.adapter.RemindAdapter;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.RemindBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.dialog.CommonDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 提醒列表界面
 */
public class RemindActivity extends BaseActivity
    implements RemindAdapter.OnRemindActionListener, View.OnClickListener {

  @BindView(R.id.rv_list) RecyclerView rvList;
  @BindView(R.id.btn_title_menu) ImageButton btnTitleMenu;
  private DeviceBean device;
  private ArrayList<RemindBean> remindList;
  private RemindAdapter adapter;
  private IMDispatchAdapter messageListener;
  /**
   * The reminder last sent by submitRemind; the reply handler rolls it back on failure.
   */
  private RemindBean selectedRemind;
  // 0: 删除, 2/3: 开关切换
  private int pendingAction;

  /**
   * 提交提醒设置的具体操作
   */
  private void submitRemind(RemindBean data) {
    // With no connection nothing is sent, and a toggle is undone at once because no reply will
    // come.
    if (!CommonUtils.checkChatReady(this)) {
      rollbackRemind(data);
      return;
    }
    showLoadingDialog(this);
    // The action code travels inside the reminder object into the packet.
    data.action = pendingAction;
    selectedRemind = data;
    MsgSender.sendData(this,
        PacketBuilder.buildAlarmMessage(User.getUser().mobile, selectedRemind));
  }

  private CommonDialog deleteDialog;

  private void deleteRemind(RemindBean bean, View v) {
    pendingAction = 0;
    submitRemind(bean);
  }

  private void refreshAdapter() {
    adapter.notifyDataSetChanged();
  }

  /**
   * 开关切换失败时恢复原状态
   */
  private void rollbackRemind(RemindBean data) {
    // A delete (0) leaves the list as it is; only toggles 2 and 3 flip the row's enable state
    // back.
    if (pendingAction != 2
        && pendingAction != 3) {
      return;
    }
    adapter.toggleEnable(data);
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_remind;
  }

  @Override protected void initViews() {
    setTitleResource(R.string.remind_list_title);
    btnTitleMenu.setVisibility(View.VISIBLE);
    btnTitleMenu.setImageResource(R.mipmap.ic_add_rounded_small);
    btnTitleMenu.setOnClickListener(this);

    // Without a current device there is no IMEI to query, so the screen closes.
    device = GroupSession.getInstance().currentDevice;
    if (device == null) {
      AppLog.logError("数据异常");
      finish();
      return;
    }
    remindList = new ArrayList<>();
    adapter = new RemindAdapter(this, remindList);
    rvList.setAdapter(adapter);
    rvList.setHasFixedSize(true);
    LinearLayoutManager layout = new LinearLayoutManager(this);
    rvList.setLayoutManager(layout);
    rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Each row gets a 1 dp gap below it.
        outRect.bottom = DisplayUtils.dpToPx(1.0F);
      }
    });
    // The listener is registered after the adapter exists, because its callbacks write to
    // remindList and refresh the adapter.
    messageListener = new RemindMessageListener();
    IMMessageDispatcher.addListener(messageListener);
  }

  /**
   * 发送获取提醒列表信息
   */
  private void requestReminds() {
    // The reply is handled in RemindMessageListener, which hides this dialog.
    showLoadingDialog(this);
    MsgSender.sendData(this,
        PacketBuilder.buildPingMessage(User.getUser().mobile, device.imei));
  }

  /**
   * 检查连接状态，可用时获取提醒列表
   *
   * @return 连接是否可用
   */
  @Override protected boolean shouldInitOnResume() {
    // Returns false without sending anything when the chat connection is not ready.
    boolean allowInit = CommonUtils.checkChatReady(this);
    if (allowInit) {
      requestReminds();
    }
    return allowInit;
  }

  /**
   * 接收消息
   */
  class RemindMessageListener extends IMDispatchAdapter {
    @Override
    public void onDataReceived(int majorType, int minorType, int status, JSONObject json) {
      // A type-65 packet with status 17 carries the full list, which replaces remindList; a null
      // or empty parse leaves the list empty.
      if (PacketHeaders.isType65(minorType) && status == 17) {
        dismissDialogs();
        remindList.clear();
        ArrayList<RemindBean> list = JsonBeanParser.parseRemindList(json);
        if (list != null && !list.isEmpty()) {
          remindList.addAll(list);
        }
        refreshAdapter();
      } else if (PacketHeaders.isType64(minorType) && status == 28) {
        dismissDialogs();
        // Code 200 means the change was applied, so the list is fetched again. 204 and any other
        // code get a delete or toggle message chosen by pendingAction, and then the toggle is
        // undone.
        int code = json.optInt("code");
        if (code != 200) {
          int msg;
          if (code == 204) {
            msg = pendingAction == 0
                ? R.string.alarm_settings_feedback_delete_204
                : R.string.alarm_settings_feedback_toggle_204;
          } else {
            msg = pendingAction == 0
                ? R.string.alarm_settings_feedback_delete_error
                : R.string.alarm_settings_feedback_toggle_error;
          }
          showToast(msg);
          rollbackRemind(selectedRemind);
        } else {
          requestReminds();
        }
      }
    }

    @Override
    public void onLoginSuccess() {
      // A login requests the list only while initialized is false, and then sets the flag.
      if (!initialized) {
        requestReminds();
      }
      initialized = true;
    }

    @Override
    public void onDisconnection() {
      // A lost connection ends the loading dialog of any pending request, since its reply will not
      // arrive.
      dismissDialogs();
    }
  }

  /**
   * 提醒列表单项点击事件
   */
  @Override public void onRemindClick(RemindBean data, int position) {
    Intent intent = new Intent(this, RemindDetailActivity.class);
    intent.putExtra("remind_bean", data);
    // Request code 100; onActivityResult reloads when the detail screen returns is_refresh_list.
    startActivityForResult(intent, 100);
  }

  /**
   * 单个提醒项设置切换事件
   */
  @Override public void onRemindToggled(RemindBean data, int position) {
    // Example: a reminder with isEnable true is sent with action 3, and one with isEnable false is
    // sent with action 2.
    pendingAction =
        data.isEnable ? 3 : 2;
    submitRemind(data);
  }

  @Override public void onRemindLongClick(final RemindBean data, final int position) {
    // Created once and reused; the confirm listener is replaced each time so that it deletes the
    // reminder from this long press.
    if (deleteDialog == null) {
      deleteDialog = new CommonDialog(this, getString(R.string.remind_delete_confirm_message));
    }
    deleteDialog.setOnConfirmListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        deleteRemind(data, v);
      }
    });
    deleteDialog.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any request code is accepted; only the is_refresh_list extra decides whether to reload, and
    // the reload still needs the connection.
    if (data != null && data.getBooleanExtra("is_refresh_list", false)) {
      shouldInitOnResume();
    }
  }

  @Override public void onClick(View v) {
    // At most 10 reminders: with 10 or more listed, adding is refused before the detail screen
    // opens.
    if (remindList != null && remindList.size() >= 10) {
      showToast(getString(R.string.remind_max_number_error, 10));
      return;
    }
    if (v.getId() == R.id.btn_title_menu) {
      openActivityForResult(RemindDetailActivity.class, 100);
    }
  }

  @Override protected void onDestroy() {
    // The dispatcher is reached through static methods, so the listener must be removed or it
    // would keep receiving replies for this closed screen.
    IMMessageDispatcher.removeListener(messageListener);
    DialogUtil.dismiss(deleteDialog);
    super.onDestroy();
  }
}
