/*
 * Represents a chat or notification message in a family group, where a type string decides how it
 * is shown. The downloadUrl field holds the text of a text message, the download address of a
 * media message, or "old,new" for a name-change message. appendModifyNameContent builds that
 * "old,new" form and getModifyNameContent reads it back. getFormatNotifyMsgContent turns a type
 * and its content into push notification text, using string resources for media and event types.
 * timeSort orders messages by createTime, oldest first.
 */
package com.torbevio.wefam.ui.bean;

import android.content.Context;
import android.text.TextUtils;

import com.torbevio.wefam.R;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 消息实体类
 */

public class MessageBean implements Serializable {
	public final static String MSG_TYPE_TEXT = "txt";
	public final static String MSG_TYPE_PHOTO = "photo";
	public final static String MSG_TYPE_VOICE = "voice";
	public final static String MSG_TYPE_SOS = "sos";
	public final static String MSG_TYPE_STEPS = "record";
	public final static String MSG_TYPE_ENERGY = "remind";
	public final static String MSG_TYPE_OUT_RAIL = "fence";
	public final static String MSG_TYPE_GROUP_NAME_CHANGED = "group_name";		//修改家庭组名称
	public final static String MSG_TYPE_BIRTHDAY = "birthday";		//生日
	public final static String MSG_TYPE_DEVICE_NAME_CHANGED = "dev_name";		//修改双向定位手表名称
	/**
	 * Lists all ten type constants defined above.
	 */
	public final static String[] ALL_MSG_TYPE = {
			MSG_TYPE_TEXT,
			MSG_TYPE_PHOTO,
			MSG_TYPE_VOICE,
			MSG_TYPE_OUT_RAIL,
			MSG_TYPE_STEPS,
			MSG_TYPE_SOS,
			MSG_TYPE_ENERGY,
			MSG_TYPE_BIRTHDAY,
			MSG_TYPE_GROUP_NAME_CHANGED,
			MSG_TYPE_DEVICE_NAME_CHANGED,
	};

	public static Comparator<MessageBean> timeSort = new Comparator<MessageBean>() {
		@Override
		public int compare(MessageBean a, MessageBean b) {
			// Sorts by createTime in ascending order, so 100 comes before 200. Equal times, or a
			// null on either side, compare as 0.
			if (a != null && b != null && a.createTime != b.createTime) {
				return a.createTime > b.createTime ? 1 : -1;
			}
			return 0;
		}
	};


	public long id;				            //自动生成id
	public long msgId;			            //消息id
	public long groupId;			        //家庭组id
	public String userId;			        //用户id
	public String downloadUrl;      		//文本消息 - 文本内容
											//图片\音频消息 - 下载地址
	public String localFilepath;			//文件保存地址
	/**
	 * Starts as an empty string rather than null because getFormatNotifyMsgContent switches on it,
	 * and a switch on a null String throws NullPointerException.
	 */
	public String msgType = "";				//消息类型
	/**
	 * -1 表示发送失败
	 * 0  发送中
	 * 1  发送成功
	 */
	public int msgState = 0;
	public long timeLength = 0;     //语音消息时长
	public int comeFlag = 0;        //1接收 0 发送
	public long createTime;         //创建时间
	public String msgTime;          //消息时间

	public int headerMsgId;	    //消息id
	public int isGroup;         //0:个人  1:家庭组聊天

	@Deprecated
	public int notification;
	public String receiver;
	@Deprecated
	public String md5Code;
	@Deprecated
	public int percent = 0;
	@Deprecated
	public long fileLength = 0;

	public MessageBean() {}
	/**
	 * Sets id and createTime, both of which the other constructor leaves at 0.
	 */
	public MessageBean(long id, long msgId, long groupId, String userId,
					   String downloadUrl, String localFilepath, String msgType, int msgState,
					   long timeLength, int comeFlag, long createTime, String msgTime, int isGroup) {
		super();
		this.id = id;
		this.msgId = msgId;
		this.groupId = groupId;
		this.userId = userId;
		this.downloadUrl = downloadUrl;
		this.localFilepath = localFilepath;
		this.msgType = msgType;
		this.msgState = msgState;
		this.timeLength = timeLength;
		this.comeFlag = comeFlag;
		this.createTime = createTime;
		this.msgTime = msgTime;
		this.isGroup = isGroup;
	}

	/**
	 * Stores its int id in headerMsgId rather than id and leaves createTime at 0, so timeSort
	 * places these messages before any message with a positive time.
	 */
	public MessageBean(int id, long msgId, long groupId, String userId,
					   String downloadUrl, String localFilepath, String msgType, int msgState,
					   long timeLength, int comeFlag, String msgTime) {
		super();
		this.headerMsgId = id;
		this.msgId = msgId;
		this.groupId = groupId;
		this.userId = userId;
		this.downloadUrl = downloadUrl;
		this.localFilepath = localFilepath;
		this.msgType = msgType;
		this.msgState = msgState;
		this.timeLength = timeLength;
		this.comeFlag = comeFlag;
		this.msgTime = msgTime;
	}

	@Override
	public String toString() {
		// The text leaves out createTime, msgTime and isGroup.
		return "MessageBean [id=" + id + ", msgId=" + msgId + ", mediaId="
				+ ", groupId=" + groupId + ", userId=" + userId
				+ ", downloadUrl=" + downloadUrl + ", localFilepath="
				+ localFilepath + ", msgType=" + msgType + ", msgState="
				+ msgState + ", timeLength=" + timeLength + ", comeFlag="
				+ comeFlag + "]";
	}

	/**
	 * Joins the two names with a comma; for example, "Home" and "Family" give "Home,Family". A
	 * null name appears as "null".
	 */
	public static String appendModifyNameContent(String oldName, String newName) {
		StringBuilder sb = new StringBuilder();
		sb.append(oldName);
		sb.append(",");
		sb.append(newName);
		return sb.toString();
	}

	/**
	 * Returns the text between the first and second commas; for example, "Home,Family" gives
	 * "Family". An empty value, or one without a comma, comes back unchanged. The -1 limit keeps
	 * trailing empty pieces, so "Home," gives an empty string instead of failing on a missing
	 * index.
	 */
	public static String getModifyNameContent(MessageBean msgBean) {
		String downloadUrl = msgBean.downloadUrl;
		if (!TextUtils.isEmpty(downloadUrl)) {
			if (downloadUrl.contains(",")) {
				String[] split = downloadUrl.split(",", -1);
				return split[1];        //新名称
			}
		}
		return downloadUrl;
	}

	/**
	 * Passes the message's own downloadUrl as the content, so a text message shows its own text.
	 */
	public static String getFormatNotifyMsgContent(Context context, MessageBean msgBean) {
		String msgType = msgBean.msgType;
		String content = getFormatNotifyMsgContent(context, msgType, msgBean.downloadUrl);
		return content;
	}

	/**
	 * Text messages keep the given content and name-change types give an empty string. The other
	 * known types map to fixed strings, and any unknown type gets the generic new-message string.
	 * A null msgType throws NullPointerException in the switch.
	 */
	public static String getFormatNotifyMsgContent(Context context, String msgType, String content) {
		switch (msgType) {
			case MSG_TYPE_VOICE:
				content = context.getString(R.string.push_voice_msg);
				break;
			case MSG_TYPE_PHOTO:
				content = context.getString(R.string.push_photo_msg);
				break;
			case MSG_TYPE_SOS:
				content = context.getString(R.string.push_sos_msg);
				break;
			case MSG_TYPE_OUT_RAIL:
				content = context.getString(R.string.push_out_rail_msg);
				break;
			case MSG_TYPE_STEPS:
				content = context.getString(R.string.push_steps_msg);
				break;
			case MSG_TYPE_ENERGY:
				content = context.getString(R.string.push_energy_msg);
				break;
			case MSG_TYPE_BIRTHDAY:
				content = context.getString(R.string.name_birthday_today);
				break;
			case MSG_TYPE_GROUP_NAME_CHANGED:
			case MSG_TYPE_DEVICE_NAME_CHANGED:
				content = "";
				break;
			case MSG_TYPE_TEXT:
				break;
			default:
				content = context.getString(R.string.new_msg);
				break;
		}
		return content;
	}
}
