/*
 * Renders a group chat's message list in a RecyclerView. Each MessageBean is matched, by comeFlag
 * and msgType, to one of twelve item delegates registered in the constructor, and the adapter
 * wires each row's interactions: avatar taps, double-tap text viewing, chained voice playback,
 * photo viewing, resending failed messages and SOS address lookup. Shared adapter state ties these
 * together: a phone-keyed member map for naming senders, an rele-keyed address cache plus a
 * pending message-id list that keep location lookups from repeating, a photo path list for the
 * image viewer, and a SparseArray of delayed rotate tasks that outlive view recycling. An SOS
 * address flows through requestLastLocation, then resolveLocationAddress, then showAddress, and
 * each step may finish asynchronously.
 */
package com.torbevio.wefam.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.activity.DeviceUserActivity;
import com.torbevio.wefam.ui.activity.GroupUserActivity;
import com.torbevio.wefam.ui.activity.LocationActivity;
import com.torbevio.wefam.ui.activity.NewChatActivity;
import com.torbevio.wefam.ui.activity.TextShowActivity;
import com.torbevio.wefam.ui.adapter.zhy.MultiItemTypeAdapter;
import com.torbevio.wefam.ui.adapter.zhy.base.ItemViewDelegate;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.GroupMemberBean;
import com.torbevio.wefam.ui.bean.LocBean;
import com.torbevio.wefam.ui.bean.MessageBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.GlideUtils;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.util.ToastUtil;
import com.torbevio.wefam.ui.util.audio.VoicePlayer;
import com.torbevio.wefam.ui.view.photoView.BigImageActivity;
import com.bumptech.glide.request.target.ImageViewTarget;

import app.db.dao.AddressDao;
import app.db.dao.MessageDao;
import app.net.http.HttpManager;
import app.net.request.HttpRequest;
import app.net.callback.JsonResponseCallback;
import app.net.builder.BodyRequest;
import app.net.builder.GetRequestBuilder;
import app.net.builder.RequestBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class ChatAdapter extends MultiItemTypeAdapter<MessageBean> {
	/**
	 * Posts the delayed send-spinner tasks and the SOS address polling runnable; both touch row
	 * views directly when they run.
	 */
	private final Handler handler;
	//群成员，key 为手机号
	private HashMap<String, GroupMemberBean> groupMembers;
	//请求获取最新位置互斥列表
	private final ArrayList<Long> pendingLocateMsgIds;
	//语音播放器
	private VoicePlayer voicePlayer;
	//消息列表
	private final RecyclerView recyclerView;
	/**
	 * Data index of the row whose voice is playing, or -1. playVoice compares against it so that
	 * tapping the same row again stops playback instead of restarting it.
	 */
	private int playingPosition = -1;//当前正在播放声音的位置
	/**
	 * One Calendar is reused by every bindTime call; each bind overwrites its time, so it carries
	 * nothing from one row to the next.
	 */
	private final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
	//查看文字全文双击检测
	private int lastTapPosition = -1;
	/**
	 * Used together with lastTapPosition: a second release on the same position within 500 ms of
	 * this timestamp counts as a double tap.
	 */
	private long lastTapTime;
	//这个用来判断点击定位是否够快
	private long lastLocateClickTime;
	//发送中消息的旋转动画
	private final SparseArray<SendRotateTask> sendAnimations = new SparseArray<>();
	//获取地址的缓存，key是rele
	private HashMap<String, String> addressCache;
	//存储图片路径的列表，用于给图片查看使用
	private ArrayList<String> photoUrls;
	//重新发送点击回调
	private ResendListener resendListener;

	public ChatAdapter(Context context, RecyclerView rv, ArrayList<MessageBean> list,
	                   GroupBean groupBean, Handler handler) {
		super(context, list);
		this.recyclerView = rv;
		this.handler = handler;
		pendingLocateMsgIds = new ArrayList<>();

		// Members must load before any delegate is added. With a null or empty member list the
		// constructor logs and returns before registering any delegate.
		if (!loadGroupMembers(groupBean)) {//拉取群成员必须成功
			AppLog.logError("数据异常：没有群成员");
			return;
		}

		// Each isForViewType below tests a different comeFlag/msgType pair, so at most one of
		// these delegates matches a given message.
		addItemViewDelegate(new SentPhotoDelegate());//1
		addItemViewDelegate(new SentTextDelegate());//2
		addItemViewDelegate(new SentVoiceDelegate());//3
		addItemViewDelegate(new ReceivedPhotoDelegate());//4
		addItemViewDelegate(new ReceivedTextDelegate());//5
		addItemViewDelegate(new ReceivedVoiceDelegate());//6
		addItemViewDelegate(new RecordDelegate());//7
		addItemViewDelegate(new SosDelegate());//8
		addItemViewDelegate(new RemindDelegate());//9
		addItemViewDelegate(new BirthdayDelegate());//10
		addItemViewDelegate(new FenceDelegate());//11
		addItemViewDelegate(new GroupNameDelegate());//12
	}

	/**
	 * ViewHolder 位置 转 数据列表位置
	 */
	private int getDataPosition(ViewHolder holder) {
		// Subtracts one from the holder's adapter position, so adapter position 5 becomes items
		// index 4; getFirstVisiblePosition and getLastVisiblePosition apply the same shift.
		return holder.getAdapterPosition() - 1;
	}

	/**
	 * 获取发送者名字，找不到群成员时显示 userId
	 */
	private String getSenderName(MessageBean messageBean, GroupMemberBean memberBean) {
		// When the sender is not in the member map, the raw userId is shown instead of a name.
		return memberBean == null ? messageBean.userId : memberBean.name;
	}

	/**
	 * 点击头像显示用户信息
	 */
	private void openMemberDetail(GroupMemberBean postBen, View v) {
		if (null == postBen) {
			return;
		}

		// Tapping the logged-in user's own avatar opens nothing; the member's phone is compared
		// with the current user's mobile.
		if (TextUtils.equals(User.getUser().mobile, postBen.phone)) {
			return;
		}

		// Device members open DeviceUserActivity with the DeviceBean looked up in the current
		// group (null when there is no current group); other members open GroupUserActivity with
		// the member itself passed as a Parcelable.
		Class clazz = postBen.isDevice ? DeviceUserActivity.class : GroupUserActivity.class;
		Intent intent = new Intent(context, clazz);

		if (postBen.isDevice) {
			GroupBean currentGroup = GroupSession.getInstance().currentGroup;
			intent.putExtra("device_bean", currentGroup == null ? null : currentGroup.getDeviceBean(postBen));
		} else {
			intent.putExtra("group_member_bean", (Parcelable) postBen);
		}

		context.startActivity(intent);
	}

	/**
	 * 点击重新发送
	 */
	private void onResendClick(MessageBean bean, ViewHolder holder, View v) {
		if (bean.comeFlag == 1) {
			// 设备的消息不能重新发送
			return;
		}

		//先占位，刷新时再绑定 ImageView 并启动动画
		SendRotateTask rotateTask = new SendRotateTask(null);
		// Stores a task with no view under the same longToInt(msgId) key that bindSendState reads.
		// On the next bind in state 0, bindSendState sees a task whose imageView differs from the
		// row's view, attaches the view and schedules the spin 2 s later.
		sendAnimations.put(CommonUtils.longToInt(bean.msgId), rotateTask);

		// The listener performs the actual resend and refresh; without a listener only the
		// placeholder task is stored.
		if (resendListener != null) {
			resendListener.onResend(holder, bean);
		}
	}

	/**
	 * 双击文字跳转到文本显示页面
	 */
	private boolean onTextTouch(int position, MessageBean messageBean, View view, MotionEvent event) {
		// Taps are counted on ACTION_UP or ACTION_CANCEL. Example: a release at position 7 at
		// t=1000 ms followed by one at position 7 at t=1400 ms is 400 ≤ 500, so TextShowActivity
		// opens with the message text, which is held in downloadUrl.
		if (event.getAction() == MotionEvent.ACTION_UP ||
				event.getAction() == MotionEvent.ACTION_CANCEL) {
			long nowTap = System.currentTimeMillis();
			if (lastTapPosition == position && nowTap - lastTapTime <= 500) {
				TextShowActivity.start(context, messageBean.downloadUrl);
				// Resetting both fields makes a third quick tap start a new pair rather than open
				// the page again.
				lastTapTime = 0;
				lastTapPosition = -1;
				return true;
			} else {
				lastTapTime = nowTap;
				lastTapPosition = position;
			}
		}

		// Every other event, including the first tap of a pair, goes to the view's own
		// onTouchEvent, so normal TextView touch handling is kept.
		return view.onTouchEvent(event);
	}

	/**
	 * 点击播放语音
	 */
	private void onVoiceClick(int position, MessageBean messageBean, View tipView, View v) {
		playVoice(v, position, messageBean, tipView);
	}

	/**
	 * 播放语音
	 */
	private void playVoice(View iconView, int position, MessageBean bean, View tipView) {
		// stopPlayer halts any playback and sets voicePlayer to null, so the null check below
		// builds a fresh VoicePlayer for each play.
		stopPlayer();
		// A second tap on the row that is playing only stops it and clears the marker.
		if (playingPosition == position) {
			playingPosition = -1;
			return;
		}

		playingPosition = position;
		// Playing a comeFlag 1 voice message moves it to state 4, both in memory and in MessageDao
		// under the current user's mobile; state 3 is the one that shows the unread dot.
		if (bean.comeFlag == 1 && bean.msgState != 4) {
			bean.msgState = 4;
			MessageDao.getInstance().updateMsgState(User.getUser().mobile, bean.msgState, bean.msgId);
		}

		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}

		if (voicePlayer == null) {
			voicePlayer = new VoicePlayer(context, null, bean.localFilepath, null);

			//本地文件不存在时使用下载地址
			if (CommonUtils.getExistingFile(bean.localFilepath) == null) {
				voicePlayer.setPath(bean.downloadUrl);
			}

			voicePlayer.setCallback(new VoicePlayer.PlaybackCallback() {
				@Override
				public void onFinished() {
					// Auto-advance example: playback at data index 3 ends, so nextPos is 4.
					// Playback continues only if item 4 is in state 3 and its row is attached; the
					// child index is 4 minus the first visible data index, e.g. 4 − 2 = 2. The
					// list then scrolls there and playVoice recurses with that row's icon and
					// unread dot.
					playingPosition = -1;

					//下移保持连续播放
					int nextPos = position + 1;
					if (nextPos >= getItemCount()) {
						return;
					}

					MessageBean messageBean = items.get(nextPos);
					if (messageBean == null || messageBean.msgState != 3) {
						return;
					}

					LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					if (layoutManager == null) {
						return;
					}

					int firstVisibleItem = getFirstVisiblePosition(layoutManager);
					View view = recyclerView.getChildAt(nextPos - firstVisibleItem);
					if (view == null) {
						return;
					}

					layoutManager.smoothScrollToPosition(recyclerView, null, nextPos);

					View v = view.findViewById(R.id.iv_icon_voice);
					View t = view.findViewById(R.id.voiceUnreadDotView);
					playVoice(v, nextPos, messageBean, t);
				}

				@Override
				public void onFileReady(String file) {
					// Records the path VoicePlayer reports for the file and saves the message, so
					// a later play of this message can use the local file.
					bean.localFilepath = file;
					MessageDao.getInstance().updateMessage(User.getUser().mobile, bean);
				}
			});
		}

		voicePlayer.onClick(iconView);
	}

	/**
	 * 解析定位点对应的地址
	 */
	private void resolveLocationAddress(final NewChatActivity activity, final ViewHolder holder, final MessageBean bean,
	                                    double latitude, double longitude, final String rele) {
		// The AddressDao key is the two doubles joined by a comma, e.g. 31.23 and 121.47 give
		// "31.23,121.47". The same string is sent as latlng, so a saved result is found under this
		// key next time.
		final String loc = latitude + "," + longitude;
		final AddressDao addressDao = AddressDao.getInstance(context);
		String loctionAddr = addressDao.getAddress(loc);
		// Cache hit: the lookup finishes synchronously, closing the loading dialog, storing the
		// address in the message's downloadUrl and showing it.
		if (!TextUtils.isEmpty(loctionAddr)) {
			if (activity != null && !activity.isFinishing()) {
				activity.dismissDialogs();
			}

			bean.downloadUrl = loctionAddr;
			MessageDao.getInstance().updateMessage(User.getUser().mobile, bean);

			showAddress(rele, holder, bean, loctionAddr);
			return;
		}

		// Marks the message as pending, so requestLastLocation ignores further requests for it
		// until the geocoding response removes the mark.
		pendingLocateMsgIds.add(Long.valueOf(bean.msgId));
		RequestBuilder request = HttpManager.newGetBuilder();
		// Reverse-geocoding GET carrying the coordinates, an API key read from manifest meta-data
		// and the device language, with 10 s connect, read and write timeouts.
		request.url("https://maps.googleapis.com/maps/api/geocode/json");
		((GetRequestBuilder) request).addParam("latlng", loc);
		((GetRequestBuilder) request).addParam("key",
				SystemUtils.getMetaData(context, "geolocation.api.API_KEY"));
		((GetRequestBuilder) request).addParam("language", Locale.getDefault().getLanguage());
		((GetRequestBuilder) request).tag(context);
		HttpRequest httpRequest = ((GetRequestBuilder) request).build();
		httpRequest.connTimeout(10 * 1000);
		httpRequest.readTimeout(10 * 1000);
		httpRequest.writeTimeout(10 * 1000);
		httpRequest.execute(new JsonResponseCallback() {
			@Override
			public void onResponse(JSONObject object, int errorCode, String msg) {
				// If the activity's class is no longer on ActivityStack, the response is dropped
				// before any view or dialog is touched.
				if (!ActivityStack.hasActivity(activity.getClass())) {
					return;
				}

				String geoAddress = null;
				pendingLocateMsgIds.remove(Long.valueOf(bean.msgId));
				activity.dismissDialogs();

				// Only a successful, non-empty formatted address is saved to the message and to
				// AddressDao; otherwise showAddress gets null and shows the generic location text.
				if (errorCode == 0) {
					geoAddress = JsonBeanParser.parseFormattedAddress(object);
					if (!TextUtils.isEmpty(geoAddress)) {
						bean.downloadUrl = geoAddress;
						MessageDao.getInstance().updateMessage(User.getUser().mobile, bean);
						addressDao.saveAddress(loc, geoAddress);
					}
				}

				showAddress(rele, holder, bean, geoAddress);
			}
		});
	}

	/**
	 * 获取定位点坐标
	 */
	private void requestLastLocation(ViewHolder holder, MessageBean bean, String rele) {
		// Precondition: the adapter's context is a NewChatActivity; the cast throws otherwise.
		final NewChatActivity activity = (NewChatActivity) this.context;
		if (activity == null) {
			return;
		}

		if (activity.isFinishing()) {
			return;
		}

		if (pendingLocateMsgIds.contains(bean.msgId)) {
			return;
		}

		// The loading dialog opened here is closed when the lookup finishes, either in the failure
		// branch below or in resolveLocationAddress.
		activity.showLoadingDialog(activity);
		RequestBuilder request = HttpManager.newPostBuilder();
		// POSTs rele as the imei parameter to fetch the device's last known position.
		request.url("https://tracker.example/api/index.php/locate/last_location");
		((BodyRequest) request).addParam("imei", rele);
		((BodyRequest) request).tag(activity);
		HttpRequest httpRequest = ((BodyRequest) request).build();
		httpRequest.connTimeout(10 * 1000);
		httpRequest.readTimeout(10 * 1000);
		httpRequest.writeTimeout(10 * 1000);

		httpRequest.execute(new JsonResponseCallback() {
			@Override
			public void onResponse(JSONObject object, int errorCode, String msg) {
				LocBean locationBean = null;

				if (errorCode == 0) {
					locationBean = JsonBeanParser.parseLocation(object);
				}

				// An error code or an unparseable location skips geocoding and shows the fallback
				// text straight away.
				if (locationBean == null) {
					if (!activity.isFinishing()) {
						activity.dismissDialogs();
					}

					showAddress(rele, holder, bean, null);
					return;
				}

				resolveLocationAddress(activity, holder, bean, locationBean.lat,
						locationBean.lng, rele);
			}
		});
	}

	/**
	 * 显示地址
	 */
	private void showAddress(final String rele, ViewHolder holder, final MessageBean bean,
	                         String address) {
		// Empty results become the generic location string, which the SOS polling runnable treats
		// as "lookup finished, nothing found".
		if (TextUtils.isEmpty(address)) {
			address = context.getString(R.string.location);
		}

		if (addressCache == null) {
			addressCache = new HashMap<>();
		}

		//没有结果或只有等待占位时写入
		if (TextUtils.isEmpty(addressCache.get(rele))) {
			// Only a missing entry or the "" placeholder written by bindSosAddress is replaced, so
			// the first result stored for a given rele is kept.
			addressCache.put(rele, address);
		}

		AppLog.logInfo("获取到的地址为：" + address);
		// The holder may have been rebound since the request started. bindSosAddress tags the view
		// with bean.id, and the text is updated only while the tag still equals this message's id.
		// Clearing the tag afterwards stops later callbacks from writing to it again.
		TextView addressView = holder.getView(R.id.messageLocationAddressTextView);
		//只更新仍对应本消息的视图
		if (addressView != null && addressView.getTag() != null
				&& TextUtils.equals(addressView.getTag().toString(), String.valueOf(bean.id))) {
			String text = context.getString(R.string.format_sos_loc_address, address);
			addressView.setText(text);
			addressView.setTag(null);
		}
	}

	private void bindAvatar(ViewHolder holder, final GroupMemberBean memberBean) {
		ImageView avatarView = holder.getView(R.id.photoImageView);
		// An unknown member loads with a null URL. The click handler is still set, and
		// openMemberDetail ignores null members.
		CommonUtils.loadUrlWithDefault(avatarView, memberBean != null ? memberBean.imageUrl : null);
		avatarView.setOnClickListener(v -> openMemberDetail(memberBean, v));
	}

	private void bindSenderInfo(ViewHolder holder, MessageBean bean, GroupMemberBean memberBean) {
		holder.setText(R.id.userNameTextView, getSenderName(bean, memberBean));
		bindAvatar(holder, memberBean);
	}

	private void bindPhoto(ViewHolder holder, final MessageBean bean) {
		final ImageView photoView = holder.getView(R.id.chatPhotoImageView);
		// Prefers an existing local file over the http URL, the same rule collectPhotoUrls uses,
		// so loadPath matches an entry in photoUrls for indexOf.
		boolean existsLocalFile = CommonUtils.getExistingFile(bean.localFilepath) != null;
		boolean isValidHttpUrl = CommonUtils.isHttpUrl(bean.downloadUrl);
		//清除之前
		photoView.setImageDrawable(null);

		// With neither source available, a broken-image icon is shown and any click handler left
		// from a recycled row is removed.
		if (!existsLocalFile && !isValidHttpUrl) {
			AppLog.logError("图片已经不存在");
			photoView.setImageResource(R.drawable.ic_broken_image_grey_400_24dp);
			photoView.setOnClickListener(null);
			return;
		}

		final String loadPath;
		if (existsLocalFile) {
			loadPath = bean.localFilepath;
		} else {
			loadPath = bean.downloadUrl;
		}

		//加载图片
		GlideUtils.with(photoView.getContext())
				.load(loadPath)
				.fitCenter()
				.into(new ImageViewTarget<Drawable>(photoView) {
					//查看图片
					private void openPhoto(String filePath, View v) {
						// photoUrls is filled by collectPhotoUrls or addPhotoUrl; if it is null or
						// empty, tapping does nothing.
						if (photoUrls == null || photoUrls.isEmpty()) {
							return;
						}

						// The position of this photo's path in photoUrls sets the page the viewer
						// opens on.
						BigImageActivity.launch(context, photoUrls, photoUrls.indexOf(filePath));
					}

					@Override
					protected void setResource(@Nullable Drawable resource) {
						// A null drawable leaves the cleared view with no click handler.
						if (resource == null) {
							AppLog.logError("图片为空");
							return;
						}

						photoView.setImageDrawable(resource);
						// The click handler is attached only after the image has loaded.
						photoView.setOnClickListener(v -> openPhoto(loadPath, v));
					}
				});

	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindText(ViewHolder holder, MessageBean bean, int position) {
		TextView contentView = holder.getView(R.id.contentTextView);
		// The text body is held in downloadUrl. The touch lambda captures the position passed to
		// convert, which double-tap detection compares.
		contentView.setText(bean.downloadUrl);
		contentView.setOnTouchListener((view, event) -> onTextTouch(position, bean, view, event));
	}

	private void bindTime(ViewHolder holder, MessageBean bean) {
		try {
			// NewChatActivity.dateFormat must produce the date and the time separated by a space:
			// times[0] is the date and times[1] the time. Output without a space throws out of
			// bounds, which the catch turns into two blank fields.
			calendar.setTimeInMillis(bean.createTime);
			String[] times = NewChatActivity.dateFormat.format(calendar.getTime()).split(" ");
			holder.setText(R.id.timeTextView, times[1]);
			holder.setText(R.id.dateTextView, times[0]);
		} catch (Exception e) {
			e.printStackTrace();
			holder.setText(R.id.timeTextView, "");
			holder.setText(R.id.dateTextView, "");
		}
	}

	private void bindVoiceDuration(ViewHolder holder, View tipView, final MessageBean bean) {
		// Captures the data index at bind time; the click passes it to playVoice, which uses it as
		// playingPosition and to find the next row.
		final int position = getDataPosition(holder);
		TextView durationView = holder.getView(R.id.voiceDurationTextView);
		// e.g. a timeLength of 7 is shown as "7s".
		durationView.setText(String.format(Locale.getDefault(), "%ds", bean.timeLength));
		holder.getView(R.id.iv_icon_voice).setOnClickListener(v -> onVoiceClick(position, bean, tipView, v));
	}

	/**
	 * 添加显示的大图链接
	 */
	public void addPhotoUrl(String url) {
		// Created lazily with items.size() as initial capacity. URLs are appended without a
		// duplicate check.
		if (photoUrls == null) {
			photoUrls = new ArrayList<>(items.size());
		}

		photoUrls.add(url);
	}

	public int getFirstVisiblePosition(LinearLayoutManager layoutManager) {
		return layoutManager.findFirstVisibleItemPosition() - 1;
	}

	public int getLastVisiblePosition(LinearLayoutManager layoutManager) {
		return layoutManager.findLastVisibleItemPosition() - 1;
	}

	public VoicePlayer getVoicePlayer() {
		return voicePlayer;
	}

	/**
	 * 加载群成员
	 *
	 * @return 有群成员时返回 true
	 */
	public boolean loadGroupMembers(GroupBean groupBean) {
		// Precondition: groupBean is non-null; only its member list is checked.
		ArrayList<GroupMemberBean> list = groupBean.groupMemberBeans;
		if (list == null || list.isEmpty()) {
			return false;
		}

		// The map is reused and cleared, so a reload replaces the old members. It is keyed by
		// phone while delegates look it up by the message's userId; a repeated phone keeps the
		// last member.
		if (groupMembers == null) {
			groupMembers = new HashMap<>(list.size());
		} else {
			groupMembers.clear();
		}

		for (GroupMemberBean memberBean : list) {
			groupMembers.put(memberBean.phone, memberBean);
		}

		return true;
	}

	/**
	 * 清除缓存
	 */
	public void clearCaches() {
		// Stops voice playback and empties the member and address caches; photoUrls and the send
		// tasks are left as they are.
		stopPlayer();
		if (groupMembers != null) {
			groupMembers.clear();
		}
		if (addressCache != null) {
			addressCache.clear();
		}
	}

	public void stopPlayer() {
		if (voicePlayer != null) {
			voicePlayer.stopPlayback();
		}
		// Set to null even when nothing was playing, so playVoice always builds a new player.
		voicePlayer = null;
	}

	/**
	 * 收集图片路径列表，供给大图查看
	 */
	public void collectPhotoUrls() {
		// A null or empty message list leaves any existing photoUrls untouched.
		if (items == null || items.isEmpty()) {
			return;
		}

		if (photoUrls == null) {
			photoUrls = new ArrayList<>(items.size());
		} else {
			photoUrls.clear();
		}

		for (MessageBean msgBean : items) {
			// Only "photo" messages with a local file or an http URL are collected, in list order,
			// matching what bindPhoto loads.
			if (TextUtils.equals(msgBean.msgType, "photo")) {
				boolean existsLocalFile = CommonUtils.getExistingFile(msgBean.localFilepath) != null;
				boolean isValidHttpUrl = CommonUtils.isHttpUrl(msgBean.downloadUrl);
				if (!existsLocalFile && !isValidHttpUrl) {
					continue;
				}

				photoUrls.add(existsLocalFile ? msgBean.localFilepath : msgBean.downloadUrl);
			}
		}
	}

	public void setResendListener(ResendListener listener) {
		this.resendListener = listener;
	}

	public void bindSendState(final ViewHolder holder, final MessageBean bean) {
		final ImageView imageView = holder.getView(R.id.sendStatusImageView);
		// Layouts without a send-status icon skip all send-state handling.
		if (imageView == null) {//不需要显示发送状态
			return;
		}

		// The adapter position stored as the tag appears in SendRotateTask's log lines.
		imageView.setTag(holder.getAdapterPosition());
		AppLog.logInfoWithTag("ChatAdapter", "setSendMsgState:" + holder.getAdapterPosition());
		// Clears a resend handler left from the message previously bound to this recycled view.
		imageView.setOnClickListener(null);//先还原点击事件
		SendRotateTask task = sendAnimations.get(CommonUtils.longToInt(bean.msgId));

		// State 0 means sending, 1 sent and 5 failed; any other state leaves the icon unchanged.
		switch (bean.msgState) {
			case 0: // 发送中
				// On first bind in state 0 a task is scheduled 2000 ms later. If state 1 arrives
				// first, case 1 removes the task before it runs, so the spinner never appears.
				if (task == null) {
					//初次进入，延迟启动动画
					task = new SendRotateTask(imageView);
					sendAnimations.put(CommonUtils.longToInt(bean.msgId), task);
					handler.postDelayed(task, 2000L);
				} else if (task.imageView != imageView) {
					//点击重发后的刷新或视图被复用，绑定当前视图并延迟启动动画
					AppLog.logInfoWithTag("ChatAdapter", "点击了重发后的刷新");
					// Rebinding restarts the 2 s delay with the current view and keeps the icon
					// hidden until the task runs.
					handler.removeCallbacks(task);
					task.imageView = imageView;
					if (imageView.getVisibility() != View.INVISIBLE) {
						imageView.setVisibility(View.INVISIBLE);
					}
					handler.postDelayed(task, 2000L);
				}
				break;
			case 1: // 发送成功
				// Sent: stops and forgets the spinner; with no task, simply hides the icon.
				if (task != null) {
					task.cancelAnimation();
					handler.removeCallbacks(task);
					sendAnimations.remove(CommonUtils.longToInt(bean.msgId));
				} else {
					imageView.setVisibility(View.INVISIBLE);
					imageView.getParent().requestLayout();
				}
				break;
			case 5: // 发送失败
				// Failed: stops any spin, shows the error icon and makes it trigger onResendClick.
				if (task != null) {
					task.cancelAnimation();
					handler.removeCallbacks(task);
					sendAnimations.remove(CommonUtils.longToInt(bean.msgId));
				} else {
					imageView.clearAnimation();
				}

				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.ic_error_outline_white_24dp);
				imageView.getParent().requestLayout();
				//错误点击事件
				imageView.setOnClickListener(v -> onResendClick(bean, holder, v));
				break;
		}
	}

	/**
	 * 发送消息重发回调事件
	 */
	public interface ResendListener {
		void onResend(ViewHolder holder, MessageBean bean);
	}

	private class SentPhotoDelegate implements ItemViewDelegate<MessageBean> {

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_from_physical_photo;
		}

		@Override
		public void convert(ViewHolder holder, MessageBean chatItem, int position) {
			// Messages with comeFlag 1 show the sender's name and avatar and never show a send
			// state.
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			bindTime(holder, chatItem);
			bindSenderInfo(holder, chatItem, memberBean);
			bindPhoto(holder, chatItem);
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 1 && TextUtils.equals(bean.msgType, "photo");
		}
	}

	private class SentVoiceDelegate implements ItemViewDelegate<MessageBean> {

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_from_physical_voice;
		}

		@Override
		public void convert(ViewHolder holder, final MessageBean chatItem, int position) {
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			bindTime(holder, chatItem);
			bindSenderInfo(holder, chatItem, memberBean);

			View voiceDot = holder.getView(R.id.voiceUnreadDotView);
			// The unread dot shows only in state 3; it is passed on so that playVoice can hide it
			// on play.
			voiceDot.setVisibility(chatItem.msgState == 3 ? View.VISIBLE : View.GONE);
			bindVoiceDuration(holder, voiceDot, chatItem);
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 1 && TextUtils.equals(bean.msgType, "voice");
		}
	}

	private class SentTextDelegate implements ItemViewDelegate<MessageBean> {

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_from_physical_text;
		}

		@Override
		public void convert(ViewHolder holder, MessageBean chatItem, int position) {
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			bindTime(holder, chatItem);
			bindSenderInfo(holder, chatItem, memberBean);
			bindText(holder, chatItem, position);
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 1 && TextUtils.equals(bean.msgType, "txt");
		}
	}

	private class ReceivedPhotoDelegate implements ItemViewDelegate<MessageBean> {

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_from_user_photo;
		}

		@Override
		public void convert(ViewHolder holder, MessageBean chatItem, int position) {
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			bindTime(holder, chatItem);
			// comeFlag 0 rows show the avatar without a name and add the send-status icon.
			bindAvatar(holder, memberBean);
			bindPhoto(holder, chatItem);
			bindSendState(holder, chatItem);
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 0 && TextUtils.equals(bean.msgType, "photo");
		}
	}

	private class ReceivedTextDelegate implements ItemViewDelegate<MessageBean> {

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_from_user_text;
		}

		@Override
		public void convert(ViewHolder holder, MessageBean chatItem, int position) {
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			bindTime(holder, chatItem);
			bindAvatar(holder, memberBean);
			bindText(holder, chatItem, position);
			bindSendState(holder, chatItem);
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 0 && TextUtils.equals(bean.msgType, "txt");
		}
	}

	private class ReceivedVoiceDelegate implements ItemViewDelegate<MessageBean> {

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_from_user_voice;
		}

		@Override
		public void convert(ViewHolder holder, MessageBean chatItem, int position) {
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			bindTime(holder, chatItem);
			bindAvatar(holder, memberBean);
			// A null tip view means playVoice has no unread dot to hide.
			bindVoiceDuration(holder, null, chatItem);
			bindSendState(holder, chatItem);
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 0 && TextUtils.equals(bean.msgType, "voice");
		}
	}

	private class RecordDelegate implements ItemViewDelegate<MessageBean> {

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_notice_step_count;
		}

		@Override
		public void convert(ViewHolder holder, MessageBean chatItem, int position) {
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			bindTime(holder, chatItem);
			bindSenderInfo(holder, chatItem, memberBean);

			// downloadUrl carries the raw step count, which CommonUtils formats.
			holder.setText(R.id.stepCountTextView, CommonUtils.formatStepCount(chatItem.downloadUrl));
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 1 && TextUtils.equals(bean.msgType, "record");
		}
	}

	private class SosDelegate implements ItemViewDelegate<MessageBean> {

		/**
		 * 显示SOS地址信息
		 */
		private void bindSosAddress(final ViewHolder holder, final MessageBean bean, GroupMemberBean memberBean, DeviceBean dev) {
			TextView addressView = holder.getView(R.id.messageLocationAddressTextView);
			// downloadUrl holds the resolved address; an empty value means no lookup has finished
			// yet.
			if (TextUtils.isEmpty(bean.downloadUrl)) {
				String text = context.getResources().getString(R.string.format_sos_loc_address,
						context.getString(R.string.location));
				addressView.setText(text);
				// Tags the view with bean.id so that showAddress can tell whether the row still
				// shows this message.
				addressView.setTag(bean.id);
				// The lookup key is the member's imei, or the message's userId when the sender is
				// not a known member.
				final String rele = memberBean == null ? bean.userId : memberBean.imei;

				//没有设备、不是IMEI或离现在超过24小时时，不请求定位
				if (dev == null || !CommonUtils.isImei(rele) ||
						System.currentTimeMillis() - bean.createTime > 24 * 60 * 60 * 1000) {
					// Without a device, with a key that is not an IMEI, or for a message more than
					// 24 h old (86,400,000 ms), the generic text is saved into downloadUrl for
					// good, so later binds take the resolved branch. Example: a message created 25
					// h ago never triggers a request.
					bean.downloadUrl = context.getString(R.string.location);
					MessageDao.getInstance().updateMessage(User.getUser().mobile, bean);
					addressView.setTag(null);
					return;
				}

				if (addressCache == null) {
					addressCache = new HashMap<>();
				}

				// The first bind for a given rele stores "" as an in-flight marker and starts the
				// request; later binds for the same rele poll the cache instead.
				if (!addressCache.containsKey(rele)) {
					addressCache.put(rele, "");
					requestLastLocation(holder, bean, rele);
				} else {
					final String key = rele;
					// Checks after 1 s. A real address is saved and shown; the generic text means
					// the lookup failed, so the fallback is shown and polling stops; "" means
					// still pending, so it retries every 2 s.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							String address = addressCache.get(key);
							if (!TextUtils.isEmpty(address) &&
									!TextUtils.equals(address, context.getString(R.string.location))) {
								bean.downloadUrl = address;
								MessageDao.getInstance().updateMessage(User.getUser().mobile, bean);
								showAddress(key, holder, bean, address);
							} else if (TextUtils.equals(address, context.getString(R.string.location))) {
								handler.removeCallbacks(this);
								showAddress(key, holder, bean, null);
							} else {
								AppLog.logInfo("等待地址解析结果");
								handler.postDelayed(this, 2000L);
							}
						}
					}, 1000L);
				}
			} else {
				// An address resolved earlier is formatted straight away, with no request.
				String text = context.getResources().getString(R.string.format_sos_loc_address, bean.downloadUrl);
				addressView.setText(text);
			}
		}

		//点击位置
		private void onLocateClick(DeviceBean dev, View v) {
			// With no device for the sender, a toast replaces the location screen.
			if (dev == null) {
				ToastUtil.showToastCenterRes(context, R.string.data_exception);
				return;
			}

			//避免点击太快，避免快速点击导致打开的activity太多
			if (System.currentTimeMillis() - lastLocateClickTime > 200) {
				lastLocateClickTime = System.currentTimeMillis();
				LocationActivity.start(context, dev.imei);
			}
		}

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_notice_sos;
		}

		@Override
		public void convert(ViewHolder holder, MessageBean chatItem, int position) {
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			bindTime(holder, chatItem);
			bindSenderInfo(holder, chatItem, memberBean);

			View locateView = holder.getView(R.id.iv_icon_voice);
			GroupBean currentGroup = GroupSession.getInstance().currentGroup;
			// The device is looked up from the current group by member; it is null when either is
			// missing.
			DeviceBean dev = currentGroup == null ? null : currentGroup.getDeviceBean(memberBean);
			locateView.setOnClickListener(v -> onLocateClick(dev, v));

			bindSosAddress(holder, chatItem, memberBean, dev);
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 1 && TextUtils.equals(bean.msgType, "sos");
		}
	}

	private class RemindDelegate implements ItemViewDelegate<MessageBean> {

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_notice_connect;
		}

		@Override
		public void convert(ViewHolder holder, MessageBean chatItem, int position) {
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			bindTime(holder, chatItem);
			bindSenderInfo(holder, chatItem, memberBean);
			String battery;
			// Examples: "85%" is shown as is; "85" becomes "85%"; "abc" or null is logged and
			// shown as "20%".
			if (!TextUtils.isEmpty(chatItem.downloadUrl) && chatItem.downloadUrl.contains("%")) {
				battery = chatItem.downloadUrl;
			} else {
				int batteryValue = 20;
				try {
					batteryValue = Integer.parseInt(chatItem.downloadUrl);
				} catch (NumberFormatException e) {
					AppLog.logError("解析电量异常：" + chatItem.downloadUrl);
				}

				battery = String.format(Locale.getDefault(), "%d%%", batteryValue);
			}

			holder.setText(R.id.contentTextView, battery);
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 1 && TextUtils.equals(bean.msgType, "remind");
		}
	}

	private class BirthdayDelegate implements ItemViewDelegate<MessageBean> {

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_notice_birthday;
		}

		@Override
		public void convert(ViewHolder holder, MessageBean chatItem, int position) {
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			bindTime(holder, chatItem);

			int day;
			try {
				// The day count comes from downloadUrl. At zero or below, the title and avatar
				// show, so "0" shows them and "5" hides them; unparsable text becomes 3, which
				// hides them.
				day = Integer.parseInt(chatItem.downloadUrl);
			} catch (NumberFormatException e) {
				AppLog.logError("解析生日天数异常：" + chatItem.downloadUrl);
				day = 3;
			}

			holder.setVisible(R.id.titleExTextView, day <= 0);
			holder.setVisible(R.id.photoImageView, day <= 0);
			bindAvatar(holder, memberBean);
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 1 && TextUtils.equals(bean.msgType, "birthday");
		}
	}

	private class FenceDelegate implements ItemViewDelegate<MessageBean> {

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_notice_fence;
		}

		@Override
		public void convert(ViewHolder holder, MessageBean chatItem, int position) {
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			bindTime(holder, chatItem);
			bindSenderInfo(holder, chatItem, memberBean);

			ImageView iconImageView = holder.getView(R.id.contentImageView);
			// The member's image is loaded only when the member is known.
			if (memberBean != null) {
				CommonUtils.loadUrlWithDefault(iconImageView, memberBean.imageUrl);
			}
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 1 && TextUtils.equals(bean.msgType, "fence");
		}
	}

	private class GroupNameDelegate implements ItemViewDelegate<MessageBean> {

		@Override
		public int getItemViewLayoutId() {
			return R.layout.chat_notice_group;
		}

		@Override
		public void convert(ViewHolder holder, MessageBean chatItem, int position) {
			bindTime(holder, chatItem);
			GroupMemberBean memberBean = groupMembers.get(chatItem.userId);
			// "group_name" selects the group-name label and "dev_name" the device-name label.
			String type = context.getString(TextUtils.equals(chatItem.msgType, "group_name") ?
					R.string.group_name : R.string.device_name);
			String text = context.getString(R.string.format_modify_name,
					getSenderName(chatItem, memberBean), type, MessageBean.getModifyNameContent(chatItem));
			holder.setText(R.id.contentTextView, text);
		}

		@Override
		public boolean isForViewType(MessageBean bean, int position) {
			return bean.comeFlag == 1 && (TextUtils.equals(bean.msgType, "group_name") ||
					TextUtils.equals(bean.msgType, "dev_name"));
		}
	}

	/**
	 * A Runnable posted on the adapter's handler that shows a spinning icon for a message being
	 * sent. Its view can be swapped when the row is rebound, and started tells cancelAnimation
	 * whether a spin may already be running.
	 */
	private static class SendRotateTask implements Runnable {
		ImageView imageView;
		boolean started;

		SendRotateTask(ImageView imageView) {
			this.imageView = imageView;
		}

		/**
		 * 隐藏发送状态图标，动画已启动时取消旋转动画
		 */
		void cancelAnimation() {
			// A placeholder created by onResendClick has no view, so there is nothing to cancel.
			if (imageView == null) {
				return;
			}

			AppLog.logInfoWithTag("ChatAdapter", "取消动画：" + imageView.getTag());

			if (imageView.getVisibility() != View.INVISIBLE) {
				imageView.setVisibility(View.INVISIBLE);
			}

			// If the task never ran, hiding is enough; callers also remove it from the handler so
			// it does not run later.
			if (!started) {
				return;
			}

			Animation animation = imageView.getAnimation();
			if (animation != null) {
				animation.cancel();
			}
			imageView.clearAnimation();
			imageView.getParent().requestLayout();
		}

		@Override
		public void run() {
			// started is set before the null check, so a placeholder that runs still counts as
			// started.
			started = true;

			if (imageView == null) {
				return;
			}

			if (imageView.getVisibility() != View.VISIBLE) {
				imageView.setVisibility(View.VISIBLE);
			}
			imageView.setImageResource(R.drawable.ic_cached_grey_400_18dp);

			// If the view already has an animation it is restarted. Otherwise a new animation
			// turns the icon a full 360° about its centre every 1500 ms, repeats forever, starts
			// after 10 ms and keeps its final state when cancelled.
			if (imageView.getAnimation() == null) {
				AppLog.logInfoWithTag("ChatAdapter", "设置新的 RotateAnimation：" + imageView.getTag());
				RotateAnimation animation = new RotateAnimation(0f, 360f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setInterpolator(new LinearInterpolator());
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				animation.setDuration(1500L);
				animation.setRepeatCount(Animation.INFINITE);
				animation.setFillAfter(true);
				animation.setStartOffset(10L);
				imageView.setAnimation(animation);
			} else {
				AppLog.logInfoWithTag("ChatAdapter", "开始动画：" + imageView.getTag());
				imageView.getAnimation().start();
			}
		}
	}
}
