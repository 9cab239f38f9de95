/*
 * Renders the account page: the user's avatar, name and phone, a set of ArrowView rows that open
 * settings screens, and buttons for logout and account deletion. Row taps arrive through
 * onParentClick and button taps through onClick. Destructive actions go through one reused
 * CommonDialog, whose confirm listener runs the action. Clearing the cache and deleting the
 * account finish asynchronously by posting to a main-looper Handler that has this fragment as its
 * callback, and handleMessage completes them. The host must be MainActivity, which also owns the
 * red-badge flag for the version row.
 */
package com.torbevio.wefam.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.activity.AboutLocationActivity;
import com.torbevio.wefam.ui.activity.ActionListActivity;
import com.torbevio.wefam.ui.activity.CommonWebActivity;
import com.torbevio.wefam.ui.activity.DiscoverActivity;
import com.torbevio.wefam.ui.activity.MainActivity;
import com.torbevio.wefam.ui.activity.PwModifyActivity;
import com.torbevio.wefam.ui.activity.SuggestActivity;
import com.torbevio.wefam.ui.activity.UserSettingActivity;
import com.torbevio.wefam.ui.activity.VersionActivity;
import com.torbevio.wefam.ui.activity.VoiceSettingActivity;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.dialog.CommonDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.view.ArrowView;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

import app.net.http.HttpManager;
import app.net.callback.JsonResponseCallback;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;

import org.json.JSONObject;

public class UserFragment extends BaseFragment implements View.OnClickListener,
		ArrowView.OnParentClickListener, Handler.Callback {
	@BindView(R.id.img_icon)
	RoundedImageView imgIcon;
	@BindView(R.id.tv_name)
	TextView tvName;
	@BindView(R.id.tv_phone)
	TextView tvPhone;
	@BindView(R.id.rl_root_icon)
	RelativeLayout rlRootIcon;
	@BindView(R.id.av_voice)
	ArrowView avVoice;
	@BindView(R.id.av_modify_pass)
	ArrowView avModifyPass;
	@BindView(R.id.av_suggestion)
	ArrowView avSuggestion;
	@BindView(R.id.av_discover)
	ArrowView avDiscover;
	@BindView(R.id.av_action)
	ArrowView avAction;
	@BindView(R.id.av_terms)
	ArrowView avTerms;
	@BindView(R.id.av_clear_cache)
	ArrowView avClearCache;
	@BindView(R.id.av_version_update)
	ArrowView avVersionUpdate;
	@BindView(R.id.ab_about_location)
	ArrowView abAboutLocation;
	@BindView(R.id.btn_logout)
	Button btnLogout;
	@BindView(R.id.btn_title_back)
	ImageButton btnTitleBack;
	@BindView(R.id.tv_title_text)
	TextView tvTitleText;
	@BindView(R.id.tv_red_tips)
	TextView tvRedTips;
	@BindView(R.id.btn_del_account)
	Button btnDelAccount;

	/**
	 * Read from User.getUser() in initViews, and used by refreshUserInfo and by the delete flow
	 * for the mobile number.
	 */
	private User user;
	/**
	 * Created in initViews, so any action that posts to it needs initViews to have run first.
	 */
	private Handler handler;
	/**
	 * One dialog is reused by every confirmation and created on first use.
	 */
	private CommonDialog dialog;

	// Handler messages posted once the cache has been cleared
	private final static int MSG_CLEAR_CACHE = 2456;
	/**
	 * Derived from MSG_CLEAR_CACHE so the two what values stay distinct.
	 */
	private final static int MSG_DELETE_ACCOUNT = MSG_CLEAR_CACHE + 1;

	/**
	 * Request code for UserSettingActivity; a RESULT_OK result with this code re-renders the
	 * header.
	 */
	private final static int REQUEST_USERINFO = 4096;

	@Override
	protected int getLayoutId() {
		return 2131492928;
	}

	@Override
	protected void initViews() {
		btnTitleBack.setVisibility(View.INVISIBLE);
		tvTitleText.setText(2131689941);
		// user must be assigned before refreshUserInfo reads its fields.
		user = User.getUser();
		handler = new Handler(Looper.getMainLooper(), this);
		refreshUserInfo();

		rlRootIcon.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnDelAccount.setOnClickListener(this);

		avVoice.setOnParentClickListener(this);
		avModifyPass.setOnParentClickListener(this);
		avSuggestion.setOnParentClickListener(this);
		avDiscover.setOnParentClickListener(this);
		avAction.setOnParentClickListener(this);
		avTerms.setOnParentClickListener(this);
		avClearCache.setOnParentClickListener(this);
		abAboutLocation.setOnParentClickListener(this);
		avVersionUpdate.setOnParentClickListener(this);
		// the red badge position depends on the laid-out header text
		avVersionUpdate.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						updateRedTips();
						// Unregistering after the first pass stops later layouts from
						// repositioning the badge.
						avVersionUpdate.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_USERINFO:
				refreshUserInfo();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each case fills only what it needs, and texts left null are handed to the dialog as they
		// are.
		String content = null;
		String postText = null;
		String cancelText = null;
		View.OnClickListener clickListener = null;
		switch (v.getId()) {
			case R.id.rl_root_icon:
				launchActivityForResult(UserSettingActivity.class, REQUEST_USERINFO);
				break;
			case R.id.btn_logout:
				content = getString(2131689657);
				postText = getString(2131689914);
				clickListener = this::onLogoutConfirm;
				showConfirmDialog(content, clickListener, postText, cancelText);
				break;
			case R.id.btn_del_account:
				content = getString(2131689587);
				postText = getString(2131689956);
				cancelText = getString(2131689769);
				clickListener = this::onDeleteAccountConfirm;
				showConfirmDialog(content, clickListener, postText, cancelText);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		dismissLoading();
		DialogUtil.dismiss(dialog);
		if (handler != null) {
			// Drops pending messages and the delayed logout, so none of them run after the
			// fragment is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onParentClick(View v) {
		switch (v.getId()) {
			case R.id.av_voice:
				launchActivity(VoiceSettingActivity.class);
				break;
			case R.id.av_modify_pass:
				launchActivity(PwModifyActivity.class);
				break;
			case R.id.av_suggestion:
				launchActivity(SuggestActivity.class);
				break;
			case R.id.av_discover:
				launchActivity(DiscoverActivity.class);
				break;
			case R.id.av_action:
				launchActivity(ActionListActivity.class);
				break;
			case R.id.av_terms:
				CommonWebActivity.start(activity, getString(2131689518),
						"http://service.example/api/index.php/display/service?index=3");
				break;
			case R.id.ab_about_location:
				launchActivity(AboutLocationActivity.class);
				break;
			case R.id.av_clear_cache:
				String msg = getString(2131689543);
				showConfirmDialog(msg, this::onClearCacheConfirm, null, null);
				break;
			case R.id.av_version_update:
				// Hides the badge and clears the host's flag before the version screen opens.
				tvRedTips.setVisibility(View.GONE);
				((MainActivity)activity).setUserRedTips(false);
				launchActivity(VersionActivity.class);
				break;
			default:
				break;
		}
	}

	private void onLogoutConfirm(View view) {
		((MainActivity) activity).logout();
	}

	private void onClearCacheConfirm(View view) {
		showLoading();
		// The loading indicator stays up until handleMessage receives MSG_CLEAR_CACHE.
		CommonUtils.clearCacheAndNotify(handler, MSG_CLEAR_CACHE, false);
	}

	private void onDeleteAccountConfirm(View view) {
		deleteAccount();
	}

	private void deleteAccount() {
		showLoading();
		HttpRequest request = HttpManager.newPostBuilder();
		request.url("http://service.example/api/index.php/bind/delete_user");
		BodyRequest postRequest = (BodyRequest) request;
		postRequest.tag(this);
		postRequest.build().execute(new JsonResponseCallback() {
			@Override
			public void onResponse(JSONObject response, int errorCode, String errorMsg) {
				// errorCode 0 counts as success: the cache is cleared with the true flag, and the
				// indicator stays up until logout; any other code hides it and shows the server's
				// message.
				if (errorCode == 0) {
					CommonUtils.clearCacheAndNotify(handler, MSG_DELETE_ACCOUNT, true);
				} else {
					dismissLoading();
					showToast(errorMsg);
				}
			}
		});
	}

	@Override
	public boolean handleMessage(@NonNull Message msg) {
		switch (msg.what) {
			case MSG_CLEAR_CACHE:
				showToast(2131689910);
				dismissLoading();
				break;
			case MSG_DELETE_ACCOUNT:
				// Deletion finishes by sending a reason packet with the user's mobile and then
				// logging out 2000 ms later through the same handler, which onDestroy can cancel.
				MsgSender.sendData(activity,
						PacketBuilder.buildReasonMessage(user.mobile));
				handler.postDelayed(() -> logout(), 2000);
			default:
				break;
		}
		// Returning false lets the Handler's own handleMessage run as well, as Handler.Callback
		// defines.
		return false;
	}

	private void showConfirmDialog(String content, View.OnClickListener clickListener,
	                               String postText, String cancelText) {
		// Setting the message, listener and both texts on every call keeps the reused dialog from
		// showing the previous confirmation's content.
		if (dialog == null) {
			dialog = new CommonDialog(activity);
		}
		dialog.setMessage(content);
		dialog.setOnConfirmListener(clickListener);
		dialog.setButtonTexts(postText, cancelText);
		dialog.show();
	}

	/**
	 * Hides the indicator left up by deleteAccount before BaseApp performs the app-wide logout.
	 */
	private void logout() {
		dismissLoading();
		BaseApp.instance.logout();
	}

	private void refreshUserInfo() {
		CommonUtils.loadUrlWithDefault(imgIcon, user.iconUrl);
		// Falls back to the mobile number when the name is empty or null.
		tvName.setText(TextUtils.isEmpty(user.name) ? user.mobile : user.name);
		tvPhone.setText(String.format("%s: %s", getString(2131689792), user.mobile));
	}

	public void updateRedTips() {
		// Does nothing unless the host reports the badge as shown.
		if (((MainActivity)activity).isUserRedTipsShown()) {
			// Centres the badge on the top-right corner of the header text: x is the text's right
			// edge, and half the badge's declared size is subtracted on each axis; for example,
			// margin 40 and width 100 give x 140, so a 20-wide badge gets leftMargin 130.
			float x = avVersionUpdate.getHeaderTextMarginLeft() + avVersionUpdate.getHeaderTextWidth();
			RelativeLayout.LayoutParams layoutParams =
					(RelativeLayout.LayoutParams) tvRedTips.getLayoutParams();
			layoutParams.leftMargin = (int) (x - tvRedTips.getLayoutParams().width / 2f);
			layoutParams.topMargin = (int) (avVersionUpdate.getHeaderTextMarginTop() -
					tvRedTips.getLayoutParams().height / 2f);
			tvRedTips.setLayoutParams(layoutParams);
			tvRedTips.setVisibility(View.VISIBLE);
		}
	}
}
