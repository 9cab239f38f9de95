/*
 * Turns server and geocoding JSON responses into the app's bean objects and lists, with one static
 * parser per response shape. Most list parsers read one array, skip entries that are not objects,
 * and return null when the array is missing or empty rather than an empty list. Some go beyond
 * JSON: parseGroupList records and reads join times through GroupDao, parseUser updates and saves
 * the shared User, and the reminder and fence parsers shift times through DateUtil.
 * mergeHeartRates is built on parseHeartRateList, and optFloat is the shared lenient number
 * reader.
 */
package com.torbevio.wefam.ui.util;

import android.text.TextUtils;

import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.bean.ActionBean;
import com.torbevio.wefam.ui.bean.ContactBean;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.DiscoverBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.GroupMemberBean;
import com.torbevio.wefam.ui.bean.HeartRateBean;
import com.torbevio.wefam.ui.bean.LocBean;
import com.torbevio.wefam.ui.bean.RailBean;
import com.torbevio.wefam.ui.bean.RemindBean;
import com.torbevio.wefam.ui.bean.TrackDateBean;
import com.torbevio.wefam.ui.bean.User;
import com.google.android.gms.maps.model.LatLng;

import app.db.dao.GroupDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json字符串转换工具类
 *
 */
public class JsonBeanParser {

    /**
     * Returns null when "data" is not an object; otherwise that object goes to parseLocBean.
     */
    public static LocBean parseLocation(JSONObject jsObj) {
        JSONObject data = jsObj.optJSONObject("data");
        if (data == null) return null;
        return parseLocBean(data);
    }

    /**
     * "y" is latitude and "x" is longitude; optDouble yields NaN when either is missing. type
     * falls back to 1. power is assigned only when "kwh" exists, so a missing key leaves the
     * bean's own default.
     */
    public static LocBean parseLocBean(JSONObject jsObj) {
        LocBean bean = new LocBean();
        bean.lat = jsObj.optDouble("y");
        bean.lng = jsObj.optDouble("x");
        bean.time = jsObj.optString("time");
        bean.type = jsObj.optInt("type", 1);
        if (jsObj.has("kwh"))
            bean.power = jsObj.optInt("kwh");
        return bean;
    }

    /**
     * 解析定位记录
     */
    public static ArrayList<LocBean> parseLocList(JSONObject jsObj) {
        // Returns null when "data" is not an array but an empty list for an empty array.
        // Non-object entries are dropped, so the list can be shorter than the array.
        JSONArray array = jsObj.optJSONArray("data");
        if (array == null) return null;
        int size = array.length(), i = 0;
        ArrayList<LocBean> beans = new ArrayList<LocBean>(size);
        for (; i < size; ++i) {
            JSONObject childObj = array.optJSONObject(i);
            if (childObj != null) {
                beans.add(parseLocBean(childObj));
            }
        }
        return beans;
    }

    /**
     * 解析好友和群组
     */
    public static ArrayList<GroupBean> parseGroupList(JSONObject rootObj, String joinCode) {
        JSONArray data = rootObj.optJSONArray("data");
        // A missing or empty "data" array gives null, not an empty list.
        if (data == null || data.length() <= 0) return null;
        int size = data.length();
        int i, j;
        final ArrayList<GroupBean> groupBeans = new ArrayList<GroupBean>(size);
        GroupBean groupBean;
        GroupMemberBean memberBean;
        for (i = 0; i < size; ++i) {
            //解析家庭群组成员信息
            JSONObject jsObj = data.optJSONObject(i);
            if (jsObj == null) continue;
            groupBean = new GroupBean();
            groupBean.id = jsObj.optLong("id");
            groupBean.chatType = jsObj.optInt("type");
            groupBean.adminPhone = jsObj.optString("admin");
            groupBean.name = jsObj.optString("group_name");
            groupBean.imgUrl = jsObj.optString("group_img");
            groupBean.inviteCode = jsObj.optString("invite_code");
            //如果是加群邀请组，本地需要添加加群时间
            if (TextUtils.equals(groupBean.inviteCode, joinCode)) {
                groupBean.joinTimestamp = GroupDao.getInstance().addGroup(groupBean.inviteCode);
            } else {
                groupBean.joinTimestamp = GroupDao.getInstance().getJoinTime(groupBean.inviteCode);
            }
            //解析设备信息
            JSONObject activeObj = jsObj.optJSONObject("active_imei");
            if (activeObj != null)
                groupBean.activeDeviceImei = activeObj.optString("imei");
            JSONArray imeiObjs = jsObj.optJSONArray("bind_imeis");
            if (imeiObjs != null && imeiObjs.length() > 0) {
                final int length = imeiObjs.length();
                groupBean.deviceBeans = new ArrayList<DeviceBean>(length);
                DeviceBean tempBean;
                for (j = 0; j < length; ++j) {
                    activeObj = imeiObjs.optJSONObject(j);
                    if (activeObj == null) continue;
                    tempBean = new DeviceBean();
                    tempBean.id = activeObj.optLong("id");
                    tempBean.gender = activeObj.optInt("sex");
                    tempBean.imei = activeObj.optString("imei");
                    tempBean.name = activeObj.optString("name");
                    tempBean.iconUrl = activeObj.optString("img");
                    tempBean.checkTime = activeObj.optString("checktime");
                    tempBean.birthday = activeObj.optString("birthday");
                    // Height and weight go through optFloat, so a missing, "null" or non-numeric
                    // value becomes 0 instead of failing.
                    tempBean.height = optFloat(activeObj, "height");
                    tempBean.weight = optFloat(activeObj, "weight");
                    tempBean.expireDay = activeObj.optInt("expire_day",0);
                    //定位信息
                    JSONObject locObj = activeObj.optJSONObject("location");
                    if (locObj != null) {
                        tempBean.lat = locObj.optDouble("y");
                        tempBean.lng = locObj.optDouble("x");
                        tempBean.loc_time = locObj.optString("time");
                        //获取电量数据
                        tempBean.kwh = (int) optFloat(locObj, "kwh");
                    }
                    tempBean.deviceType = activeObj.optInt("device_type");
                    tempBean.testFrequency = activeObj.optInt("health_frequency");
                    groupBean.deviceBeans.add(tempBean);
                }
                // This fallback runs only inside the bound-device branch. A group with no
                // bind_imeis keeps whatever active_imei supplied.
                if (TextUtils.isEmpty(groupBean.activeDeviceImei)) {
                    groupBean.activeDeviceImei = groupBean.getDefaultImei();
                }
            }
            //解析人员信息
            JSONArray membersArr = jsObj.optJSONArray("members");
            // A group with no members array is skipped before groupBeans.add. It is left out of
            // the result even though its devices were already parsed.
            if (membersArr == null || membersArr.length() <= 0) continue;
            final int length = membersArr.length();
            groupBean.groupMemberBeans = new ArrayList<GroupMemberBean>(length);
            for (j = 0; j < length; ++j) {
                JSONObject childObj = membersArr.optJSONObject(j);
                if (childObj == null) continue;
                memberBean = new GroupMemberBean();
                memberBean.name = childObj.optString("nickname");
                memberBean.phone = childObj.optString("phone");
                memberBean.imageUrl = childObj.optString("image");
                //看此成员是否为手表
                if (groupBean.deviceBeans != null) {
                    for (DeviceBean deviceBean :
                            groupBean.deviceBeans) {
                        if (TextUtils.equals(deviceBean.imei, memberBean.phone)) {
                            memberBean.isDevice = true;
                            memberBean.imei = memberBean.phone;
                            break;
                        }
                    }
                }
                // The admin is inserted at index 0 so it is listed first, and the others keep
                // server order. If several members match adminPhone, each later one goes ahead of
                // the earlier.
                if (TextUtils.equals(groupBean.adminPhone, memberBean.phone)) {
                    groupBean.groupMemberBeans.add(0, memberBean);
                } else {
                    groupBean.groupMemberBeans.add(memberBean);
                }
            }
            groupBeans.add(groupBean);
        }
        return groupBeans;
    }

    /**
     * Works on the shared instance from User.getUser(). A null root or missing "data" returns it
     * unchanged and unsaved. Only keys that are present overwrite fields, but saveUser2SP runs
     * whenever "data" exists, even if neither key is there.
     */
    public static User parseUser(JSONObject rootObj) {
        User user = User.getUser();
        if (rootObj == null) return user;
        final JSONObject data = rootObj.optJSONObject("data");
        if (data == null) return user;
        if (data.has("nickname")) {
            user.name = data.optString("nickname");
        }
        if (data.has("image")) {
            user.iconUrl = data.optString("image");
        }
        user.saveUser2SP();
        return user;
    }

    /**
     * Reads the value as a string, so JSON numbers and numeric strings both parse: 62.5 gives
     * "62.5" and then 62.5f. An empty value or the literal "null" returns 0. An unparseable value
     * such as "abc" is logged through AppLog and also returns 0.
     */
    public static float optFloat(JSONObject jsObj, String key) {
        String floatStr = jsObj.optString(key);
        if (TextUtils.isEmpty(floatStr) || TextUtils.equals("null", floatStr)) return 0;
        try {
            return Float.parseFloat(floatStr);
        } catch (NumberFormatException n) {
            AppLog.logError("解析Float 异常：" + floatStr);
            return 0;
        }
    }

    /**
     * 解析联系人列表
     */
    public static ArrayList<ContactBean> parseContactList(JSONObject rootObj) {
        // Reads the "msg_txt" array and returns null when it is missing or empty. Non-object
        // entries are skipped, and the bean already created for them is discarded.
        JSONArray data = rootObj.optJSONArray("msg_txt");
        if (data == null || data.length() <= 0) return null;
        int size = data.length(), i;
        final ArrayList<ContactBean> contactBeans = new ArrayList<ContactBean>(size);
        for (i = 0; i < size; ++i) {
            ContactBean contactBean = new ContactBean();
            JSONObject jsObj = data.optJSONObject(i);
            if (jsObj == null) continue;
            contactBean.name = jsObj.optString("set_name");
            contactBean.phone = jsObj.optString("set_phone");
            contactBeans.add(contactBean);
        }
        return contactBeans;
    }

    /**
     * Updates the given beans in place and returns the same list. index_id is a 1-based position:
     * index_id 3 updates beans.get(2) and sets its id to 3. Only min(array length, beans.size())
     * entries are read. Each index_id must lie in 1..beans.size(); a missing one reads as 0, and
     * any out-of-range value makes get throw.
     */
    public static ArrayList<ContactBean> updateContacts(JSONObject rootObj, ArrayList<ContactBean> beans) {
        JSONArray data = rootObj.optJSONArray("msg_txt");
        if (data == null || data.length() <= 0) return beans;
        int size = Math.min(data.length(), beans.size()), position;
        ContactBean bean;
        for (int i = 0; i < size; ++i) {
            JSONObject jsObj = data.optJSONObject(i);
            if (jsObj == null) continue;
            position = jsObj.optInt("index_id");
            bean = beans.get(position-1);
            bean.id = position;
            bean.name = jsObj.optString("set_name");
            bean.phone = jsObj.optString("set_phone");
        }
        return beans;
    }

    /**
     * 解析事务提醒信息并校验是否过期
     */
    public static ArrayList<RemindBean> parseRemindList(JSONObject jsObj) {
        // Reminders come from the "alarm" array, and the result is null when it is missing or
        // empty. curTime is taken once, so every entry is compared with the same moment.
        JSONArray data = jsObj.optJSONArray("alarm");
        if (data == null || data.length() <= 0) return null;
        int size = data.length();
        ArrayList<RemindBean> remindList = new ArrayList<RemindBean>(size);
        Date curTime = Calendar.getInstance(TimeZone.getDefault()).getTime();
        JSONObject msgObj;
        RemindBean bean;
        Date alarmDateTime;
        String timeStr, dateStr, weekStr, dateTimeStr;
        boolean isNotOnceAlarm;
        for (int i = 0; i < data.length(); i++) {
            bean = new RemindBean();
            msgObj = data.optJSONObject(i);
            bean.id = msgObj.optInt("msg_id");
            // imei comes from the root's "to_id", so every reminder in one response shares it.
            bean.imei = jsObj.optString("to_id");
            bean.action = msgObj.optInt("action");
            bean.title = msgObj.optString("tittle");
            bean.isEnable = bean.action == 1;
            timeStr = msgObj.optString("time");
            // Entries without a time are dropped.
            if (TextUtils.isEmpty(timeStr)) continue;
            dateStr = msgObj.optString("date");
            // An empty date marks a reminder that is not one-time. Today's date is prefixed so
            // that the combined "date time" string can still be converted.
            isNotOnceAlarm = TextUtils.isEmpty(dateStr);
            if (isNotOnceAlarm) //非仅执行一次，需要添加上当前日期
                dateStr = PathConstants.dateFormat.format(curTime);
            //将日期和时间组合起来
            dateTimeStr = DateUtil.convertToCurrentFormat(PathConstants.dateTimeFormat, dateStr + " " + timeStr);
            if (!isNotOnceAlarm) {
                //仅执行一次的闹钟需要校验时间是否过期
                try {
                    alarmDateTime = PathConstants.dateTimeFormat.parse(dateTimeStr);
                    //已过期且不循环的提醒跳过
                    if (alarmDateTime != null && alarmDateTime.before(curTime)) continue;
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
            }
            String[] dateTime = dateTimeStr.split(" ");
            // Only one-time reminders keep a date; the others get "".
            bean.date = isNotOnceAlarm ? "" : dateTime[0];
            //去掉秒
            bean.time = dateTime[1].substring(0, timeStr.lastIndexOf(":"));
            weekStr = msgObj.optString("week");
            // A non-empty week string marks the reminder as repeating, and it is stored as is.
            bean.isRepeat = !TextUtils.isEmpty(weekStr);
            bean.week = weekStr;
            bean.type = msgObj.optString("msg_type");
            // "txt" stores content as text. Any other type, including a missing one read as "",
            // treats content as a recording URL and reads its length from vlen.
            if (bean.type.equals("txt")) {
                bean.msg = msgObj.optString("content");
            } else {
                bean.recordUrl = msgObj.optString("content");
                bean.length = msgObj.optInt("vlen");
            }
            remindList.add(bean);
        }
        return remindList;
    }

    /**
     * 解析电子围栏信息
     */
    public static ArrayList<RailBean> parseRailList(JSONObject jsObj) {
        // Fences come from the "data" array, and the result is null when it is missing or empty.
        JSONArray data = jsObj.optJSONArray("data");
        if (data == null || data.length() <= 0) return null;
        int size = data.length();
        ArrayList<RailBean> railBeans = new ArrayList<RailBean>(size);
        JSONObject childObj;
        JSONObject point;
        RailBean bean;
        double lat, lng;
        // Fence times carry only hours and minutes, so this local format has no seconds.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String startTime, endTime, currentDate = PathConstants.dateFormat.format(new Date()),
            timeRange;
        for (int i = 0; i < size; ++i) {
            childObj = data.optJSONObject(i);
            if (childObj == null) continue;
            bean = new RailBean();
            bean.id = childObj.optInt("id");
            bean.name = childObj.optString("fence_name");
            bean.imei = childObj.optString("imei");
            bean.userId = childObj.optString("user");
            bean.disRange = childObj.optInt("radius");
            //获取时区时间
            startTime = childObj.optString("start_time");
            endTime = childObj.optString("end_time");
            // A fence missing either its start or its end time is dropped.
            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime))
                continue;
            // When DateUtil.isChinaTimeZone is false, each time is prefixed with today's date,
            // converted, and cut back to the part after the space, giving "HH:mm-HH:mm". Otherwise
            // the raw strings are joined, e.g. "08:00-18:00".
            if (!DateUtil.isChinaTimeZone()) {
                //添加日期后再转换
                startTime = DateUtil.convertToCurrentFormat(dateTimeFormat,
                        currentDate + " " + startTime);
                endTime = DateUtil.convertToCurrentFormat(dateTimeFormat,
                        currentDate + " " + endTime);
                //只取时间
                timeRange =
                        startTime.split(" ")[1] + "-" + endTime.split(" ")[1];
            } else {
                timeRange = startTime + "-" + endTime;
            }
            bean.timeRange = timeRange;
            // centerPoint is set only when a location object exists; "y" is latitude and "x" is
            // longitude. radius is stored as disRange.
            point = childObj.optJSONObject("location");
            if (point != null) {
                lat = point.optDouble("y");
                lng = point.optDouble("x");
                bean.centerPoint = new LatLng(lat, lng);
            }
            railBeans.add(bean);
        }

        return railBeans;
    }

    /**
     * flag chooses the array: 1 blood pressure, 2 heart rate, 3 oxygen, 4 steps. Any other flag, a
     * null root, missing data or an empty array returns null.
     */
    public static ArrayList<HeartRateBean> parseHeartRateList(JSONObject jsObj, int flag) {
        if (jsObj == null) return null;
        JSONObject data = jsObj.optJSONObject("data");
        if (data == null) return null;
        JSONArray rates;
        switch (flag) {
            case 1: //血压
                rates = data.optJSONArray("blood_presure");
                break;
            case 2: //心跳
                rates = data.optJSONArray("heart_count");
                break;
            case 3: //血氧
                rates = data.optJSONArray("oxygen");
                break;
            case 4: //运动
                rates = data.optJSONArray("step");
                break;
            default:
                return null;
        }
        if (rates == null || rates.length() <= 0) return null;
        int size = rates.length();
        final ArrayList<HeartRateBean> heartRateBeans = new ArrayList<HeartRateBean>(size);
        HeartRateBean heartRateBean;
        JSONObject ratesObj;
        for (int i = 0; i < size; ++i) {
            ratesObj = rates.optJSONObject(i);
            if (ratesObj == null) continue;
            heartRateBean = new HeartRateBean();
            switch (flag) {
                case 1: //血压
                    heartRateBean.highBloodPressure = ratesObj.optInt("pressure_high");
                    heartRateBean.lowBloodPressure = ratesObj.optInt("pressure_low");
                    break;
                case 2: //心跳
                    heartRateBean.heartRate = ratesObj.optInt("beat_count");
                    break;
                case 3: //血氧
                    heartRateBean.oxygen = ratesObj.optInt("oxygen");
                    break;
                case 4: //运动
                    heartRateBean.step = ratesObj.optInt("step");
                    break;
            }
            // Server times are seconds and beans hold milliseconds, so 1500 becomes 1500000.
            heartRateBean.time = ratesObj.optLong("time") * 1000;
            heartRateBeans.add(heartRateBean);
        }
        return heartRateBeans;
    }

    /**
     * 合并心跳和血压数据
     */
    public static ArrayList<HeartRateBean> mergeHeartRates(JSONObject jsObj) {
        // If either list is null, the other is returned, or null if both are.
        ArrayList<HeartRateBean> bloodBeans = parseHeartRateList(jsObj, 1);
        ArrayList<HeartRateBean> heartRateBeans = parseHeartRateList(jsObj, 2);
        if (bloodBeans == null || heartRateBeans == null)
            return bloodBeans != null ? bloodBeans : heartRateBeans;
        int tempHeartRate;
        // For each blood-pressure reading, the first heart-rate reading within ±10 s is consumed:
        // it is removed, and its rate is copied over if positive. Blood pressure at 100000 ms
        // pairs with heart rate at 108000 but not at 111000. The break right after remove keeps
        // the for-each iterator from failing.
        for (HeartRateBean bean :
                bloodBeans) {
            if (heartRateBeans.isEmpty()) break;
            for (HeartRateBean temp : heartRateBeans) {
                if ((bean.time <= temp.time + 10 * 1000) && (bean.time >= temp.time - 10 * 1000)) {
                    heartRateBeans.remove(temp);
                    if ((tempHeartRate = temp.heartRate) > 0)
                        bean.heartRate = tempHeartRate;
                    break;
                }
            }
        }
        //将心跳数据添加到血压表中
        bloodBeans.addAll(heartRateBeans);
        Collections.sort(bloodBeans, new Comparator<HeartRateBean>() {
            @Override
            public int compare(HeartRateBean lhs, HeartRateBean rhs) {
                return Long.compare(rhs.time, lhs.time);
            }
        });
        return bloodBeans;
    }

    /**
     * 运动消息
     */
    public static ActionBean parseAction(JSONObject jsObj) {
        // Only the first element of "data" is parsed. A non-empty external link gets the bean id
        // appended, so link L with id 7 becomes "L?dev_id=7".
        if (jsObj == null) return null;
        JSONArray data = jsObj.optJSONArray("data");
        if (data == null || data.length() <= 0) return null;
        JSONObject childObj = data.optJSONObject(0);
        ActionBean bean = new ActionBean();
        bean.id = childObj.optInt("id");
        bean.num = childObj.optInt("num");
        bean.title = childObj.optString("title");
        bean.description = childObj.optString("description");
        bean.picUrl = childObj.optString("thumbnail_url");
        bean.linkUrl = childObj.optString("external_link");
        if (!TextUtils.isEmpty(bean.linkUrl))
            bean.linkUrl = String.format(Locale.getDefault(),
                    "%s?dev_id=%d", bean.linkUrl, bean.id);
        bean.startTime = childObj.optString("start_time");
        bean.endTime = childObj.optString("end_time");
        return bean;
    }

    /**
     * 运动消息列表
     */
    public static ArrayList<ActionBean> parseActionList(JSONObject jsObj) {

        // Maps each entry the same way as parseAction and also reads addtime. A missing or empty
        // array returns null.
        if (jsObj == null) return null;
        JSONArray data = jsObj.optJSONArray("data");
        if (data == null || data.length() == 0) return null;
        int size = data.length(), i = 0;
        ArrayList<ActionBean> beans = new ArrayList<ActionBean>(size);
        ActionBean bean;
        JSONObject childObj;
        for (; i < size; ++i) {
            childObj = data.optJSONObject(i);
            if (childObj == null) continue;
            bean = new ActionBean();
            bean.id = childObj.optInt("id");
            bean.num = childObj.optInt("num");
            bean.startTime = childObj.optString("start_time");
            bean.endTime = childObj.optString("end_time");
            bean.title = childObj.optString("title");
            bean.description = childObj.optString("description");
            bean.picUrl = childObj.optString("thumbnail_url");
            bean.linkUrl = childObj.optString("external_link");
            if (!TextUtils.isEmpty(bean.linkUrl))
                bean.linkUrl = String.format(Locale.getDefault(),
                        "%s?dev_id=%d", bean.linkUrl, bean.id);
            bean.addTime = childObj.optString("addtime");
            beans.add(bean);
        }
        return beans;
    }

    /**
     * 发现消息列表
     */
    public static ArrayList<DiscoverBean> parseDiscoverList(JSONObject jsObj) {
        JSONArray data = jsObj.optJSONArray("data");
        if (data == null || data.length() == 0) return null;
        int size = data.length(), i = 0;
        ArrayList<DiscoverBean> beans = new ArrayList<DiscoverBean>(size);
        JSONObject childObj;
        DiscoverBean bean;
        String timeStr;
        for (; i < size; ++i) {
            childObj = data.optJSONObject(i);
            if (childObj == null) continue;
            bean = new DiscoverBean();
            bean.id = childObj.optInt("id");
            bean.iconUrl = childObj.optString("image");
            bean.title = childObj.optString("title");
            bean.details = childObj.optString("description");
            bean.detailsUrl = childObj.optString("url");
            timeStr = childObj.optString("addtime");
            // Keeps only the text before the first space, so "day time" becomes "day". A value
            // without a space is kept whole.
            if (!TextUtils.isEmpty(timeStr) && timeStr.contains(" ")) {
                timeStr = timeStr.split(" ")[0];
            }
            bean.time = timeStr;
            beans.add(bean);
        }
        return beans;
    }

    /**
     * 获取格式化后的地址
     */
    public static String parseFormattedAddress(JSONObject jsObj) {
        // Returns "" unless status is "OK" and results is non-empty. The second result is used
        // when there is more than one, otherwise the first.
        String address = "";
        if (jsObj == null) return address;
        String status = jsObj.optString("status");
        if (!TextUtils.equals("OK", status)) return address;
        JSONArray results = jsObj.optJSONArray("results");
        if (results == null || results.length() <= 0) return address;
        int size = results.length();
        JSONObject location = results.optJSONObject(size > 1 ? 1 : 0);
        address = location.optString("formatted_address");
        // With BaseApp.isChinese set and the address containing a space and the postal-code
        // marker, only the text before the first space is kept.
        if (BaseApp.isChinese && address.contains(" ") && address.contains("邮政编码")) {
            address = address.split(" ")[0];
        }
        return address;
    }

    /**
     * 获取道路名和详细地址，返回数据结构为长度为2的string数组，第0个位置是道路名，
     * 第1个位置是详细地址
     */
    public static String[] parseAddressComponents(JSONObject jsonObject) {
        // Returns null for null input, a status other than "OK", or no results or components.
        // Otherwise it returns two strings: the road name, then the address.
        if (jsonObject == null)
            return null;
        String status = jsonObject.optString("status");
        if (!TextUtils.equals("OK", status)) return null;
        String[] str = null;
        JSONArray results = jsonObject.optJSONArray("results");
        if (results != null && results.length() > 0) {
            JSONObject location = results.optJSONObject(0);
            JSONArray address_components = location.optJSONArray("address_components");
            if (address_components != null && address_components.length() > 0) {
                str = new String[2];
                int length = address_components.length();
                JSONObject component;
                JSONArray types;
                // The inner break leaves only the types loop, so when several components carry
                // "route", the last one wins.
                for (int i = 0; i < length; ++i) {
                    component = address_components.optJSONObject(i);
                    types = component.optJSONArray("types");
                    if (types == null || types.length() <= 0) continue;
                    for (int j = 0, typesLength = types.length(); j < typesLength; ++j) {
                        if (TextUtils.equals(types.optString(j), "route")) {
                            str[0] = component.optString("long_name");
                            break;
                        }
                    }
                }
                //找不到此类型就取第一个
                if (TextUtils.isEmpty(str[0])) {
                    str[0] = address_components.optJSONObject(0).optString("long_name");
                }
                String address = location.optString("formatted_address");
                // An empty formatted address returns early, with str[1] still null.
                if (TextUtils.isEmpty(address)) return str;
                // Here the Chinese check uses the default locale's language, not BaseApp.isChinese
                // as in parseFormattedAddress.
                if (Locale.CHINESE.getLanguage().equalsIgnoreCase(Locale.getDefault().getLanguage())
                        && address.contains(" ")) {
                    address = address.split(" ")[0];
                }
                str[1] = address;
            }
        }
        return str;
    }

    public static ArrayList<TrackDateBean> parseTrackDates(JSONObject jsObj) {
        // "data" is an object whose keys are expected to be day_1 through day_N, where N is its
        // key count. Each day counts as having data when its value is 1.
        JSONObject data = jsObj.optJSONObject("data");
        if (data == null || data.length() <= 0) return null;
        int size = data.length();
        final ArrayList<TrackDateBean> trackDates = new ArrayList<TrackDateBean>(size);
        //java默认以0开始
        Calendar calendar = Calendar.getInstance();
        int years = calendar.get(Calendar.YEAR);
        int months = calendar.get(Calendar.MONTH) + 1;
        int year, day = calendar.get(Calendar.DAY_OF_MONTH);
        int month;
        int lastMonth = months == 1 ? 12 : months - 1;
        TrackDateBean tempBean;
        for (int i = 0; i < size; ++i) {
            tempBean = new TrackDateBean();
            tempBean.day = i + 1;
            tempBean.isHasData = data.optInt("day_" + tempBean.day) == 1;
            // Days up to today's day of the month belong to this month, and later ones to the
            // previous month, with month 1 rolling back to month 12 of last year. If today is the
            // 5th of month 3, day 3 maps to month 3 and day 20 to month 2.
            if (day >= tempBean.day) {
                //属于当前月
                year = years;
                month = months;
            } else {
                //属于上个月
                year = lastMonth == 12 ? years - 1 : years;
                month = lastMonth;
            }
            // No zero padding is used, so day 7 of month 3 reads "year-3-7".
            tempBean.time = String.format(Locale.getDefault(), "%d-%d-%d",
                    year, month, tempBean.day);
            trackDates.add(tempBean);
        }
        return trackDates;
    }
}
