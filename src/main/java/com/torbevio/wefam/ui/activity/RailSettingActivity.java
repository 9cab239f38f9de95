/*
 * Shows the fence list for the current group's active device, loaded by a POST with its IMEI, and
 * lets the user add, edit or delete fences. initViews must run first: it reads the group from
 * GroupSession, sets up the list and adapter, starts the first load and registers this screen as
 * RailAddActivity's static change listener, which onDestroy clears. Tapping a row opens
 * RailAddActivity with that fence. A long press opens a reused confirm dialog whose confirm button
 * sends a delete POST and, on success, removes the row locally. Pull-to-refresh and fence-change
 * callbacks both call loadRailList again.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.RailAdapter;
import com.torbevio.wefam.ui.adapter.zhy.MultiItemTypeAdapter;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.RailBean;
import com.torbevio.wefam.ui.dialog.CommonDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.FirstRunGuide;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.util.ToastUtil;

import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;
import app.net.callback.JsonResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 电子围栏设置Activity
 */
public class RailSettingActivity extends BaseActivity
        implements RailAddActivity.RailChangeListener, SwipeRefreshLayout.OnRefreshListener,
        MultiItemTypeAdapter.OnItemClickListener {

  @BindView(R.id.btn_title_menu)
  ImageButton btnTitleMenu;
  @BindView(R.id.rv_list) RecyclerView rvList;
  @BindView(R.id.srl_view) SwipeRefreshLayout srlView;
  private GroupBean group;
  private ArrayList<RailBean> railList;
  private RailAdapter adapter;
  /**
   * Row index chosen by the last long press; the delete confirm listener reads it when clicked,
   * not when the dialog is built.
   */
  private int selectedPosition;

  /**
   * 删除围栏
   */
  private void deleteRail(final int position) {
    // The loading dialog shown here is hidden in the callback whatever the result.
    showLoadingDialog(this);
    HttpRequest builder = HttpManager.newPostBuilder();
    builder.url("http://api.example/api/index.php/locate/delete_fence");
    BodyRequest request = (BodyRequest) builder;
    // The fence is identified by its id, read from railList at the index chosen by the long press.
    request.addParam("id", "" + railList.get(position).id);
    request.tag(this);
    request.build().execute(new JsonResponseCallback() {
      @Override public void onResponse(JSONObject result, int errorCode, String msg) {
        dismissDialogs();
        if (errorCode == 0) {
          railList.remove(position);
          // 同步刷新
          adapter.notifyItemRemoved(position);
          // Rows after the removed one shift up by one, so their bound positions are refreshed;
          // e.g. with 5 rows and position 1 removed, size becomes 4 and rows 1 to 3 are rebound.
          // Removing the last row makes position equal size, so this is skipped.
          if (position != railList.size()) {
            adapter.notifyItemRangeChanged(position, railList.size() - position);
          }
        } else {
          // A failure with no message text shows nothing.
          if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToastCenterText(RailSettingActivity.this, msg);
          }
        }
      }
    });
  }

  /**
   * Must run before loadRailList, whose callback fills railList and notifies the adapter.
   */
  private void initList() {
    srlView.setColorSchemeResources(android.R.color.holo_blue_bright,
        android.R.color.holo_green_light, android.R.color.holo_orange_light,
        android.R.color.holo_red_light);
    srlView.setOnRefreshListener(this);
    railList = new ArrayList<>();
    adapter = new RailAdapter(this, railList);
    adapter.setOnItemClickListener(this);
    rvList.setAdapter(adapter);
    rvList.setHasFixedSize(true);
    rvList.setLayoutManager(new LinearLayoutManager(this));
  }

  /**
   * 加载围栏列表
   */
  private void loadRailList() {
    HttpRequest builder = HttpManager.newPostBuilder();
    builder.url("http://api.example/api/index.php/locate/list_fence");
    BodyRequest request = (BodyRequest) builder;
    // The list is limited to the group's active device IMEI.
    request.addParam("imei", group.activeDeviceImei);
    request.tag(this);
    request.build().execute(new JsonResponseCallback() {
      @Override public void onResponse(JSONObject result, int errorCode, String msg) {
        // Both indicators are cleared on every response, so the first load's dialog and a
        // pull-to-refresh spinner end the same way; srlView is null-checked in case the view
        // binding was cleared before the reply arrived.
        dismissDialogs();
        if (srlView != null) {
          srlView.setRefreshing(false);
        }
        if (errorCode == 0) {
          ArrayList<RailBean> list = JsonBeanParser.parseRailList(result);
          // railList is cleared and refilled rather than reassigned, keeping the instance handed
          // to the adapter; a null parse result leaves it empty.
          railList.clear();
          if (list != null) {
            railList.addAll(list);
          }
          // An empty list shows the first-run guide mask over rl_container.
          if (railList.isEmpty()) {
            FirstRunGuide.showGuideMask(RailSettingActivity.this,
                (ViewGroup) findViewById(R.id.rl_container), false);
          }
          adapter.notifyDataSetChanged();
        } else {
          showToast(msg);
        }
      }
    });
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_rail_setting;
  }

  /**
   * Created on the first long press and reused after that; onDestroy passes it to
   * DialogUtil.dismiss.
   */
  private CommonDialog deleteDialog;

  public void showDeleteDialog(RailBean data, int position) {
    selectedPosition = position;
    AppLog.logInfo("要删除的 position = " + selectedPosition);
    if (deleteDialog == null) {
      deleteDialog = new CommonDialog(this, getString(R.string.rail_delete_confirm_message));
      deleteDialog.setGravity(Gravity.CENTER);
    }
    // Replaced on every call; the listener reads selectedPosition at click time.
    deleteDialog.setOnConfirmListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        deleteRail(selectedPosition);
      }
    });
    deleteDialog.show();
  }

  @Override protected void initViews() {
    // Without a current group there is no IMEI to query, so the screen closes before any view
    // setup.
    group = GroupSession.getInstance().currentGroup;
    if (group == null) {
      AppLog.logError("数据异常");
      finish();
      return;
    }
    setTitleResource(R.string.rail_setting_title);
    btnTitleMenu.setVisibility(View.VISIBLE);
    btnTitleMenu.setImageResource(R.drawable.ic_add_rounded);
    initList();
    showLoadingDialog(this);
    loadRailList();
    // onDestroy unregisters this, so RailAddActivity's static listener does not call back into a
    // destroyed screen.
    RailAddActivity.setRailChangeListener(this);
  }

  /**
   * 围栏信息修改回调
   * @param data 围栏信息，为null时不刷新列表
   */
  @Override public void onRailChanged(RailBean data) {
    if (data == null) {
      return;
    }
    // Any non-null fence triggers a full list reload rather than an update of one row.
    loadRailList();
  }

  /**
   * 每一条围栏的点击事件
   */
  @Override public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
    RailBean data = railList.get(position);
    openRailEditor(data, position);
  }

  /**
   * Edits go through RailAddActivity with the fence under the "rail_bean" extra; the list is
   * refreshed through onRailChanged, not through an activity result.
   */
  public void openRailEditor(RailBean data, int position) {
    Intent i = new Intent(this, RailAddActivity.class);
    i.putExtra("rail_bean", data);
    startActivity(i);
  }

  /**
   * Opens RailAddActivity without a fence extra.
   */
  @OnClick(R.id.btn_title_menu) void addRail() {//添加围栏
    openActivity(RailAddActivity.class);
  }

  /**
   * 长按
   */
  @Override public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
    RailBean data = railList.get(position);
    showDeleteDialog(data, position);
    // Returning true reports the long press as handled.
    return true;
  }

  /**
   * Clears the static change listener and hands the delete dialog, possibly null, to
   * DialogUtil.dismiss.
   */
  @Override protected void onDestroy() {
    RailAddActivity.setRailChangeListener(null);
    DialogUtil.dismiss(deleteDialog);
    super.onDestroy();
  }

  /**
   * Swipe refresh reloads without the loading dialog, and the callback stops the spinner.
   */
  @Override public void onRefresh() {
    loadRailList();
  }
}
