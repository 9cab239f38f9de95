/*
 * Builds the byte packets this client sends over its messaging connection, and turns received JSON
 * back into MessageBean objects. Each build method fills a JSONObject with sender, target and
 * message ids, converts it to UTF-8 bytes and hands it to packPacket. packPacket prefixes a fixed
 * 14-byte header holding a caller-chosen 32-bit value, two type bytes, a sequence number and the
 * payload length. Sequence numbers come from a counter kept in the shared ImConfig instance, so
 * every packet built anywhere advances it. Most builders use the current Unix time in seconds both
 * as the JSON msg_id and as the header's 32-bit value, while parseMessage maps a decoded message
 * onto a MessageBean by its msg_type.
 */
package com.torbevio.wefam.mina;

import android.os.Build;

import com.torbevio.wefam.ui.bean.ContactBean;
import com.torbevio.wefam.ui.bean.DeviceTimingBean;
import com.torbevio.wefam.ui.bean.GroupMemberBean;
import com.torbevio.wefam.ui.bean.MessageBean;
import com.torbevio.wefam.ui.bean.RemindBean;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketBuilder {
    /**
     * Reads the counter stored in ImConfig, writes back the next value and returns the value from
     * before the increment. With a stored index of 7, the call returns 7 and leaves 8 behind.
     */
    public static int nextSequence() {
        ImConfig cfg = ImConfig.getInstance();
        int index = cfg.getMsgIndex();
        cfg.setMsgIndex(index + 1);
        return index;
    }

    /**
     * Integer division drops the milliseconds, so 1,700,000,000,999 ms gives 1,700,000,000 s. The
     * int cast keeps the value unchanged while the second count stays below 2,147,483,647.
     */
    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Shared by most builders: it serialises the object to text and encodes it as UTF-8. A
     * non-ASCII name therefore takes several payload bytes, and the header's length field counts
     * bytes, not characters.
     */
    private static byte[] encodeJson(JSONObject obj) {
        byte[] payload = obj.toString().getBytes(StandardCharsets.UTF_8);
        ByteUtils.identity(payload);
        return payload;
    }

    /**
     * Assembles header plus payload into one new array. Each type value keeps only its low eight
     * bits, so 145 becomes the byte 0x91. A 30-byte payload yields a 44-byte packet with the
     * payload at indexes 14 to 43; an empty payload yields only the 14-byte header.
     */
    public static byte[] packPacket(int majorSub, int minorSub, int timestamp, byte[] payload) {
        byte[] tsBytes = ByteUtils.intToBytes(timestamp);
        // The sequence number is taken before any copying, so every call consumes one even if the
        // caller discards the result.
        byte[] seqBytes = ByteUtils.shortToBytes(nextSequence());
        byte[] lenBytes = ByteUtils.shortToBytes(payload.length);

        // 14-byte header: 0x10 0x10, id, major and minor type, sequence, payload length, two reserved bytes
        byte[] packet = new byte[14 + payload.length];
        ByteUtils.identity(payload);

        packet[0] = 16;
        packet[1] = 16;

        packet[2] = tsBytes[0];
        packet[3] = tsBytes[1];
        packet[4] = tsBytes[2];
        packet[5] = tsBytes[3];

        packet[6] = (byte) majorSub;
        packet[7] = (byte) minorSub;

        packet[8] = seqBytes[0];
        packet[9] = seqBytes[1];

        packet[10] = lenBytes[0];
        packet[11] = lenBytes[1];

        packet[12] = 0;
        packet[13] = 0;

        // Copying starts right after the header. The array was sized as 14 plus the payload
        // length, so the loop fills it exactly.
        int idx = 14;
        for (byte b : payload) {
            packet[idx++] = b;
        }
        return packet;
    }

    /**
     * Unlike the other builders, this is an instance method and skips encodeJson. The try covers
     * packPacket as well as the JSON calls, so any failure returns an empty array rather than a
     * partial packet. msg_id is the same second count written into the header.
     */
    public byte[] buildInviteMessage(String deviceId, String inviteCode) {
        try {
            int now = currentTimeSeconds();
            JSONObject json = new JSONObject();
            json.put("invite_code", inviteCode);
            json.put("from_id", deviceId);
            json.put("msg_id", "" + now);

            byte[] payload = json.toString().getBytes(StandardCharsets.UTF_8);
            return packPacket(64, 19, now, payload);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[]{};
        }
    }

    /**
     * All header fields here come from the caller rather than from the clock. The body always
     * carries code 200, with msg_id written as a decimal string. If a put fails, the error is
     * printed and the packet is still built from whatever the object holds by then.
     */
    public static byte[] buildAckPacket(int timestamp, int majorSub, int minorSub, long msgId, String deviceId) {
        JSONObject ack = new JSONObject();
        try {
            ack.put("code", 200);
            ack.put("from_id", deviceId);
            ack.put("msg_id", "" + msgId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(majorSub, minorSub, timestamp, encodeJson(ack));
    }

    /**
     * With a zero-length payload the result is exactly the 14-byte header, with both type bytes 31
     * and both length bytes zero.
     */
    public static byte[] buildEmptyPacket() {
        return packPacket(31, 31, currentTimeSeconds(), new byte[0]);
    }

    /**
     * Sends type 16/1 with user_type fixed at 2, plus the device's Android release and model
     * string from Build. The same second count serves as msg_id and as the header value.
     */
    public static byte[] buildLoginMessage(String deviceId) {
        JSONObject login = new JSONObject();
        int now = currentTimeSeconds();
        try {
            login.put("from_id", deviceId);
            login.put("user_type", 2);
            login.put("version", Build.VERSION.RELEASE);
            login.put("msg_id", "" + now);
            login.put("phone_str", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packPacket(16, 1, now, encodeJson(login));
    }

    /**
     * Type 112/1 with reason fixed at 200. No msg_id is sent, though the header still gets the
     * current time.
     */
    public static byte[] buildReasonMessage(String deviceId) {
        JSONObject reason = new JSONObject();
        try {
            reason.put("from_id", deviceId);
            reason.put("reason", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] payload = encodeJson(reason);
        return packPacket(112, 1, currentTimeSeconds(), payload);
    }

    /**
     * Carries the requested user id as get_user_id under type 64/29 and, unlike most builders,
     * sends no msg_id.
     */
    public static byte[] buildGetUserMessage(String deviceId, String userId) {
        JSONObject json = new JSONObject();
        try {
            json.put("from_id", deviceId);
            json.put("get_user_id", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] payload = encodeJson(json);
        return packPacket(64, 29, currentTimeSeconds(), payload);
    }

    /**
     * Same body as buildQueryMessage, buildConfirmMessage and buildRemoveMessage; only the minor
     * type, 85 here, tells the receiver which request this is.
     */
    public static byte[] buildStatusMessage(String deviceId, String remoteId) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", remoteId);
            json.put("msg_id", "" + now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, 85, now, encodeJson(json));
    }

    /**
     * Minor type 61 is the only thing that distinguishes this from the identically shaped bodies
     * sent under types 85, 33 and 113.
     */
    public static byte[] buildQueryMessage(String deviceId, String remoteId) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", remoteId);
            json.put("msg_id", "" + now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, 61, now, encodeJson(json));
    }

    /**
     * The subMajor argument is passed as minorSub, so it fills header byte 7 while byte 6 stays
     * 64. Each contact becomes an object with set_name and set_phone under msg_txt, and an empty
     * list sends an empty array. A null list throws inside the try, so the packet is sent without
     * msg_txt.
     */
    public static byte[] buildContactsMessage(int subMajor, String deviceId, String msgId, ArrayList<ContactBean> contacts) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", msgId);
            json.put("msg_id", "" + now);
            JSONArray arr = new JSONArray();
            for (ContactBean contact : contacts) {
                JSONObject item = new JSONObject();
                item.put("set_name", contact.name);
                item.put("set_phone", contact.phone);
                arr.put(item);
            }
            json.put("msg_txt", arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, subMajor, now, encodeJson(json));
    }

    /**
     * settime carries the type string exactly as given, under minor type 87.
     */
    public static byte[] buildSetTimeMessage(String deviceId, String msgId, String type) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", msgId);
            json.put("msg_id", "" + now);
            json.put("settime", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, 87, now, encodeJson(json));
    }

    public static byte[] buildConfirmMessage(String deviceId, String msgId) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", msgId);
            json.put("msg_id", "" + now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, 33, now, encodeJson(json));
    }

    /**
     * Type 59 puts the integer under the key type, while buildPhoneTypeMessage uses type 57 and
     * the key phone_type.
     */
    public static byte[] buildTypeMessage(String deviceId, String msgId, int type) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", msgId);
            json.put("msg_id", "" + now);
            json.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, 59, now, encodeJson(json));
    }

    public static byte[] buildPhoneTypeMessage(String deviceId, String msgId, int type) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", msgId);
            json.put("msg_id", "" + now);
            json.put("phone_type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, 57, now, encodeJson(json));
    }

    /**
     * The index is shifted by one on the wire, so a caller passing the first slot as 0 sends
     * index_id 1.
     */
    public static byte[] buildSosMessage(String deviceId, String msgId, String name, String phone, int indexId) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", msgId);
            json.put("msg_id", "" + now);
            json.put("sos_numbers", phone);
            json.put("sos_name", name);
            json.put("index_id", indexId + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, 65, now, encodeJson(json));
    }

    /**
     * This is the only builder that fixes the major type at 65 rather than 64.
     */
    public static byte[] buildPingMessage(String deviceId, String msgId) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", msgId);
            json.put("msg_id", "" + now);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packPacket(65, 16, now, encodeJson(json));
    }

    /**
     * The header's 32-bit value and the nested msg_id both come from bean.id instead of the clock.
     * Content is added only for txt (the message text) and voice (the recording URL plus vlen, the
     * length cast to int); other types send no content. A JSONException makes the method return
     * null rather than a packet.
     */
    public static byte[] buildAlarmMessage(String deviceId, RemindBean bean) {
        JSONObject json = new JSONObject();
        try {
            int msgId = bean.id;
            json.put("from_id", deviceId);
            json.put("to_id", bean.imei);
            JSONObject reminder = new JSONObject();
            reminder.put("msg_id", "" + msgId);
            reminder.put("tittle", bean.title);
            reminder.put("msg_type", bean.type);
            reminder.put("action", bean.action);
            reminder.put("time", bean.time);
            // One put covers both cases: isRepeat picks the key and the value together, so a
            // repeating reminder sends only week and a one-off sends only date.
            reminder.put(bean.isRepeat ? "week" : "date", bean.isRepeat ? bean.week : bean.date);

            if (bean.type.equals("txt")) {
                reminder.put("content", bean.msg);
            } else if (bean.type.equals("voice")) {
                reminder.put("content", bean.recordUrl);
                reminder.put("vlen", (int) bean.length);
            }
            json.put("alarm", reminder);
            return packPacket(64, 27, msgId, encodeJson(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null timing sends type closing with no opening object. Otherwise it sends type opening
     * plus the start and end hour and minute under turnOnHour, turnOnMin, turnOffHour and
     * turnOffMin.
     */
    public static byte[] buildSetTimeRangeMessage(String deviceId, String msgId, DeviceTimingBean timing) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", msgId);
            json.put("msg_id", "" + now);
            json.put("type", timing == null ? "closing" : "opening");
            if (timing != null) {
                JSONObject opening = new JSONObject();
                opening.put("turnOnHour", timing.startHour);
                opening.put("turnOnMin", timing.startMin);
                opening.put("turnOffHour", timing.endHour);
                opening.put("turnOffMin", timing.endMin);
                json.put("opening", opening);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, 83, now, encodeJson(json));
    }

    public static byte[] buildRemoveMessage(String deviceId, String msgId) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", msgId);
            json.put("msg_id", "" + now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, 113, now, encodeJson(json));
    }

    /**
     * msgIndex is sent as the decimal msg_id and, converted by CommonUtils.longToInt, as the
     * header's 32-bit value. The nested object is keyed by the type itself: txt holds content,
     * photo holds url, and voice holds url and time_len. Any other type sends msg_type with no
     * nested object. Returns null on JSONException.
     */
    public static byte[] buildChatMessage(long msgIndex, String deviceId, String msgId, long duration, String content, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("to_id", msgId);
            json.put("from_id", deviceId);
            json.put("msg_id", String.valueOf(msgIndex));
            json.put("msg_type", type);

            JSONObject payload = new JSONObject();
            switch (type) {
                case "txt":
                    payload.put("content", content);
                    json.put(type, payload);
                    break;
                case "photo":
                    payload.put("url", content);
                    json.put(type, payload);
                    break;
                case "voice":
                    payload.put("url", content);
                    payload.put("time_len", duration);
                    json.put(type, payload);
                    break;
            }

            byte[] data = encodeJson(json);
            return packPacket(64, 23, CommonUtils.longToInt(msgIndex), data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows buildChatMessage step for step, with the same nested layout. It addresses the group
     * through group_id instead of to_id and uses minor type 17 instead of 23.
     */
    public static byte[] buildGroupChatMessage(long msgIndex, String deviceId, long groupId, long duration, String content, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("group_id", groupId);
            json.put("from_id", deviceId);
            json.put("msg_id", String.valueOf(msgIndex));
            json.put("msg_type", type);

            JSONObject payload = new JSONObject();
            switch (type) {
                case "txt":
                    payload.put("content", content);
                    json.put(type, payload);
                    break;
                case "photo":
                    payload.put("url", content);
                    json.put(type, payload);
                    break;
                case "voice":
                    payload.put("url", content);
                    payload.put("time_len", duration);
                    json.put(type, payload);
                    break;
            }

            byte[] data = encodeJson(json);
            return packPacket(64, 17, CommonUtils.longToInt(msgIndex), data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * type 1 selects group_name and sends old_name and new_name in a nested object. Any other
     * value selects dev_name and sends no nested object, so oldName and newName go unused.
     */
    public static byte[] buildRenameMessage(String deviceId, long groupId, int type, String oldName, String newName) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("msg_id", "" + now);
            json.put("group_id", groupId);
            String msgType = type == 1 ? "group_name" : "dev_name";
            json.put("msg_type", msgType);
            if (type == 1) {
                JSONObject payload = new JSONObject();
                payload.put("old_name", oldName);
                payload.put("new_name", newName);
                json.put(msgType, payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, 105, now, encodeJson(json));
    }

    /**
     * The try covers packet assembly too, so any failure returns an empty array. The body combines
     * group_id with to_id under minor type 101.
     */
    public static byte[] buildGroupMessage(String deviceId, long groupId, String msgId) {
        try {
            int now = currentTimeSeconds();
            JSONObject json = new JSONObject();
            json.put("group_id", groupId);
            json.put("from_id", deviceId);
            json.put("to_id", msgId);
            json.put("msg_id", "" + now);
            byte[] payload = json.toString().getBytes(StandardCharsets.UTF_8);
            return packPacket(64, 101, now, payload);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Same fields as buildGroupMessage, but under minor type 103. A JSON failure here still
     * produces a packet from whatever was put before the failure.
     */
    public static byte[] buildGroupRequest(String deviceId, long groupId, String msgId) {
        JSONObject json = new JSONObject();
        int now = currentTimeSeconds();
        try {
            json.put("from_id", deviceId);
            json.put("to_id", msgId);
            json.put("msg_id", "" + now);
            json.put("group_id", groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPacket(64, 103, now, encodeJson(json));
    }

    /**
     * Each member contributes only its phone, wrapped in an object with the key member and
     * collected under phones. Any failure returns an empty array instead of a packet.
     */
    public static byte[] buildGroupMembersMessage(String deviceId, long groupId, ArrayList<GroupMemberBean> members) {
        try {
            int now = currentTimeSeconds();
            JSONObject json = new JSONObject();
            json.put("group_id", groupId);
            json.put("from_id", deviceId);
            json.put("msg_id", "" + now);
            JSONArray arr = new JSONArray();
            for (GroupMemberBean bean : members) {
                JSONObject item = new JSONObject();
                item.put("member", bean.phone);
                arr.put(item);
            }
            json.put("phones", arr);
            byte[] payload = json.toString().getBytes(StandardCharsets.UTF_8);
            return packPacket(64, 99, now, payload);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Names only the group and the sender, with no to_id, under minor type 21. Failures return an
     * empty array.
     */
    public static byte[] buildGroupExitMessage(String deviceId, long groupId) {
        try {
            int now = currentTimeSeconds();
            JSONObject json = new JSONObject();
            json.put("group_id", groupId);
            json.put("from_id", deviceId);
            json.put("msg_id", "" + now);
            byte[] payload = json.toString().getBytes(StandardCharsets.UTF_8);
            return packPacket(64, 21, now, payload);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Returns null when json is null, when msg_type is not in MessageBean.ALL_MSG_TYPE, or when
     * any step throws. For groups, fromId is the group id and deviceId is still the sender's
     * from_id. isGroup is stored as 1 for group messages and 2 for direct ones.
     */
    public static MessageBean parseMessage(int systemMsgId, JSONObject json, boolean isGroup) {
        if (json == null) return null;
        MessageBean bean = null;
        try {
            long msgId = json.optLong("msg_id");
            String deviceId = json.optString("from_id");
            // For direct messages from_id must be numeric. A non-numeric from_id throws
            // NumberFormatException, which the catch below turns into a null result. Group ids are
            // read with optLong, so a missing group_id gives 0.
            long fromId = isGroup ? json.optLong("group_id") : Long.parseLong(deviceId);
            String date = json.optString("server_time");
            String type = json.optString("msg_type");

            // A linear scan of the allowed types; the first match ends it.
            boolean hasType = false;
            for (String s : MessageBean.ALL_MSG_TYPE) {
                if (s.equals(type)) {
                    hasType = true;
                    break;
                }
            }

            if (!hasType) return null;

            // The nested object is keyed by the type name, as the chat builders write it. A listed
            // type whose object is absent still produces a bean with empty content and length 0.
            JSONObject obj = json.optJSONObject(type);
            String content = "";
            long length = 0;

            // types without a case here (e.g. "sos") keep an empty content
            if (obj != null) {
                switch (type) {
                    case "txt":
                    case "record":
                    case "remind":
                    case "birthday":
                        content = obj.optString("content");
                        break;

                    case "photo":
                        content = obj.optString("url");
                        break;

                    case "voice":
                        content = obj.optString("url");
                        length = obj.optLong("time_len");
                        break;

                    case "fence":
                        content = obj.optString("name");
                        break;

                    case "dev_name":
                    case "group_name":
                        String oldName = obj.optString("old_name");
                        String newName = obj.optString("new_name");
                        // For renames, the content is whatever appendModifyNameContent builds from
                        // the two names.
                        content = MessageBean.appendModifyNameContent(oldName, newName);
                        break;
                }
            }
            bean = new MessageBean(systemMsgId, msgId, fromId, deviceId, content, "", type, 0, length, 1, date);
            bean.isGroup = isGroup ? 1 : 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Requests health data for remoteId under minor type 145, which the byte cast stores as 0x91.
     * The current second is both msg_id and header value, and the JSON is logged before packing.
     */
    public static byte[] buildHealthQueryMessage(String deviceId, String remoteId, int validItem) {
        JSONObject json = new JSONObject();
        int msgId = currentTimeSeconds();

        try {
            json.put("from_id", deviceId);
            json.put("to_id", remoteId);
            json.put("msg_id", String.valueOf(msgId));
            json.put("valid_item", validItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logInfo("发送 请求获取健康数据 ：" + json.toString());
        return packPacket(64, 145, msgId, encodeJson(json));
    }

    /**
     * Sets the health measurement interval under minor type 149, stored as byte 0x95. Like
     * buildHealthQueryMessage, it logs the body and reuses the second count as msg_id and header
     * value.
     */
    public static byte[] buildHealthIntervalMessage(String deviceId, String remoteId, int interval) {
        JSONObject json = new JSONObject();
        int msgId = currentTimeSeconds();

        try {
            json.put("from_id", deviceId);
            json.put("to_id", remoteId);
            json.put("msg_id", String.valueOf(msgId));
            json.put("interval", interval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logInfo("发送 设置健康测试频率 ：" + json.toString());
        return packPacket(64, 149, msgId, encodeJson(json));
    }
}
