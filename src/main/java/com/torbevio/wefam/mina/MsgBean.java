/*
 * A Parcelable message passed to the push service in an Intent extra. It holds an action string
 * naming the request, an int type and an optional byte payload. writeToParcel and the Parcel
 * constructor must keep the same order: type, action, then the payload length and bytes, with
 * length -1 for a null payload.
 */
package com.torbevio.wefam.mina;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgBean implements Parcelable {
	public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
		@Override
		public MsgBean createFromParcel(Parcel source) {
			return new MsgBean(source);
		}

		@Override
		public MsgBean[] newArray(int size) {
			return new MsgBean[size];
		}
	};

	private MsgBean() {
	}

	protected MsgBean(Parcel source) {
		msgType = source.readInt();
		action = source.readString();

		int payloadLen = source.readInt();//如果-1，代表没有负载数据
		// A non-negative length reads bytes; -1 gives a null payload.
		if (payloadLen >= 0) {
			payload = new byte[payloadLen];
			// writeByteArray also records its own length, and readByteArray expects an array of
			// exactly that length, so the separately written length is used to size the array
			// first.
			source.readByteArray(payload);
		} else {
			payload = null;
		}

	}

	public MsgBean(String action) {
		this.action = action;
	}

	public MsgBean(byte[] payload, String action) {
		this.payload = payload;
		this.action = action;
	}

	public String action;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * No constructor here sets msgType, so it is 0 unless assigned directly.
	 */
	public int msgType;

	public byte[] payload;

	@Override
	public String toString() {
		// Decodes the payload with the platform default charset; for example, type 0 with payload
		// "hi" prints 0$hi.
		return msgType + "$" + (payload == null ? "null" : new String(payload));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(msgType);
		dest.writeString(action);
		if (payload != null) {
			dest.writeInt(payload.length);
			dest.writeByteArray(payload);
		} else {
			dest.writeInt(-1);
		}
	}
}
