/*
 * Shows one device's position on a Google map and lets the user ask the device for a fresh fix.
 * Once location permission is granted, it fetches the last stored position over HTTP and turns the
 * coordinates into an address, either from a local cache or from the geocoding service. It then
 * draws an avatar marker with an accuracy circle and sends an online query over the message
 * channel. The locate button starts a countdown and sends either a locate request or an online
 * query, and DeviceMessageHandler reads the replies, updates trackingState and locBean, and
 * redraws. If no stored position exists, the phone's own location is requested and drawn as a
 * second marker.
 */
package com.torbevio.wefam.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.mina.PacketHeaders;
import com.torbevio.wefam.mina.service.IMDispatchAdapter;
import com.torbevio.wefam.mina.service.IMMessageDispatcher;
import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.LocBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.BitmapUtil;
import com.torbevio.wefam.ui.util.CountDownManager;
import com.torbevio.wefam.ui.util.DateUtil;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.GlideUtils;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.db.dao.AddressDao;
import app.net.http.HttpManager;
import app.net.request.RequestCall;
import app.net.builder.BodyRequest;
import app.net.builder.GetRequestBuilder;
import app.net.builder.HttpRequest;
import app.net.callback.JsonResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class LocationActivity extends BaseGoogleMapActivity implements OnMapReadyCallback,
        View.OnClickListener, CountDownManager.CountDownCallback {

    @BindView(R.id.btn_zoom_in)
    ImageButton ivZoomIn;

    @BindView(R.id.btn_zoom_out)
    ImageButton ivZoomOut;

    @BindView(R.id.btn_locate)
    ImageButton ivLoc;

    @BindView(R.id.tv_locate_time)
    TextView tvLocTime;

    @BindView(R.id.btn_title_menu)
    TextView btnTitleMenu;

    /**
     * Device position being drawn, set from the stored fix and again from each position reply.
     * While it is null, moveCameraTo draws nothing.
     */
    private LatLng location;
    /**
     * First stored position, kept so that later position replies can be compared against it.
     */
    private LatLng originLocation;
    private DeviceBean device;
    private String imei;
    /**
     * Details of the latest fix, read by the info window. When no stored fix exists it is an empty
     * LocBean.
     */
    private LocBean locBean;

    /**
     * Last resolved device address, reused as the marker title when the map is redrawn without a
     * new lookup.
     */
    public String address = "";

    /**
     * Device online state: -2 until any answer arrives, -1 after an offline reply with code 204, 1
     * when online, otherwise the raw 'state' value from an online-state reply. Only 1 is shown as
     * online.
     */
    private int trackingState = -2;

    /**
     * Single info window layout shared by both markers, inflated on first use.
     */
    private View infoWindowView;
    /**
     * Avatar layout rendered to a bitmap for the device marker icon. It is inflated once so that
     * the loaded picture is reused on later redraws.
     */
    private View avatarMarkerView;
    private Circle accuracyCircle;

    /**
     * Icon for the phone-position marker, created once permission is granted.
     */
    private BitmapDescriptor markerIcon;
    /**
     * Marker for the phone's own position, placed from onLocationUpdated. At most one exists at a
     * time.
     */
    private Marker reportedMarker;
    private Marker deviceMarker;

    private IMDispatchAdapter messageHandler;

    /**
     * An empty or missing imei makes initViews fall back to the session's current device.
     */
    public static void start(Context context, String imei) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("device_imei", imei);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void initViews() {
        // A current group and a resolvable device are both required. Without either, the screen
        // closes before any listener is registered, so onDestroy finds nothing to remove.
        GroupBean groupBean = GroupSession.getInstance().currentGroup;
        if (groupBean == null) {
            AppLog.logDebug("数据异常");
            finish();
            return;
        }

        imei = getIntent().getStringExtra("device_imei");
        // With no imei passed, the session's current device and its imei are used; otherwise the
        // device is looked up in the group, which may yield null.
        if (TextUtils.isEmpty(imei)) {
            device = GroupSession.getInstance().currentDevice;
            imei = device == null ? null : device.imei;
        } else {
            device = groupBean.getDevice(imei);
        }

        if (device == null) {
            AppLog.logDebug("数据异常");
            finish();
            return;
        }

        setTitleRes(R.string.device_location);
        btnTitleMenu.setText(R.string.loc_history);
        btnTitleMenu.setOnClickListener(this);
        btnTitleMenu.setVisibility(View.INVISIBLE);

        super.initViews();
        messageHandler = new DeviceMessageHandler();

        // The button starts enabled with no counter shown; onTick disables it during a countdown
        // and onFinish restores it.
        ivLoc.setEnabled(true);
        tvLocTime.setVisibility(View.GONE);

        // Both registrations are undone in onDestroy.
        IMMessageDispatcher.addListener(messageHandler);
        CountDownManager.getInstance().setCallback(this);
    }

    @Override
    public void onLocationPermissionGranted() {
        // Map listeners and the first fetch start only here, after permission is granted, not in
        // initViews.
        markerIcon = BitmapUtil.getBitmapDescriptor(this, R.drawable.ic_location);
        googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());

        // A tap toggles the marker's info window; the tag "1" marks it as shown
        googleMap.setOnMarkerClickListener(marker -> {
            // An untagged marker yields the string 'null', so the first tap on it shows the
            // window.
            String tag = String.valueOf(marker.getTag());
            if (!TextUtils.equals(tag, "1")) {
                marker.setTag("1");
                marker.showInfoWindow();
            } else {
                marker.setTag("0");
                marker.hideInfoWindow();
            }
            // Returning true consumes the tap, so the map neither centers on the marker nor opens
            // a window on its own.
            return true;
        });
        // Tapping the window closes it and resets the tag, so the next tap on the marker reopens
        // it.
        googleMap.setOnInfoWindowClickListener(marker -> {
            marker.setTag("0");
            marker.hideInfoWindow();
        });

        ivZoomIn.setOnClickListener(this);
        ivZoomOut.setOnClickListener(this);

        ivLoc.setOnClickListener(this);
        fetchLastLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zoom_in:
                // Zoom taps are ignored while googleMap is null.
                if (googleMap == null) return;
                googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.btn_zoom_out:
                if (googleMap == null) return;
                googleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.btn_locate:
                EventHelper helper = EventHelper.getInstance();
                helper.addParam("device_imei", device.imei);
                helper.sendEvent("e_realLocate_clicks");

                // Only when the chat connection check passes: a 45-step countdown disables the
                // button. If the device is known to be online, a locate request goes out directly;
                // otherwise an online query is sent and its reply decides what happens next.
                if (CommonUtils.checkChatReady(this)) {
                    CountDownManager.getInstance().startCountDown(this, 45);
                    if (trackingState == 1) {
                        sendLocateRequest();
                    } else {
                        sendQueryOnlineMessage();
                    }
                }
                break;

            case R.id.btn_title_menu:
                //历史轨迹
                LocTrackDayActivity.start(this, imei);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown callback and message listener are detached first, so no later reply or
        // tick reaches the views of a destroyed screen.
        CountDownManager.getInstance().setCallback(null);

        IMMessageDispatcher.removeListener(messageHandler);

        if (deviceMarker != null) {
            deviceMarker.hideInfoWindow();
            deviceMarker.remove();
        }
        if (reportedMarker != null) {
            reportedMarker.hideInfoWindow();
            reportedMarker.remove();
        }
        if (accuracyCircle != null) {
            accuracyCircle.remove();
        }

        // handler comes from the base class. Pending posts, such as showReportedLocation, are
        // dropped and the field is cleared.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
    }

    /**
     * Created lazily in bindInfoWindow. The pattern depends on BaseApp.isChinese at first use and
     * is never rebuilt afterwards.
     */
    private SimpleDateFormat timeFormat;

    /**
     * Each tick shows the remaining count and keeps the locate button disabled until onFinish.
     */
    @Override
    public void onTick(int mLeftStep) {
        tvLocTime.setVisibility(View.VISIBLE);
        tvLocTime.setText(String.valueOf(mLeftStep));
        ivLoc.setEnabled(false);
    }

    @Override
    public void onFinish() {
        tvLocTime.setVisibility(View.GONE);
        ivLoc.setEnabled(true);
    }

    /**
     * Reacts only to packets that PacketHeaders.isType64 accepts and tells them apart by their
     * action number. It shares trackingState, location and locBean with the rest of the activity.
     */
    class DeviceMessageHandler extends IMDispatchAdapter {
        @Override
        public void onDataReceived(int sender, int type, int action, JSONObject json) {
            if (!PacketHeaders.isType64(type)) return;


            switch (action) {
                // Locate reply, ignored unless from_id is this user's mobile. Code 200 marks the
                // device online and leaves the countdown running. Code 201 closes the screen. Code
                // 204 marks the device offline, redraws with the stored address and tells the
                // user.
                case 34:
                    String sid = json.optString("from_id");
                    if (!TextUtils.equals(sid, User.getUser().mobile))
                        return;

                    int code = json.optInt("code");
                    if (code == 200) {
                        trackingState = 1;
                        return;
                    } else if (code == 201) {
                        dismissLoadingDialog();
                        unregisterListeners();

                        showToast(R.string.toast_device_connect_failed);
                        finish();
                    } else if (code == 204) {
                        //定位终端不在线
                        if (trackingState != -1) {
                            // The -1 check makes only the first offline reply redraw the marker,
                            // not repeated ones.
                            trackingState = -1;
                            moveCameraTo(address);
                        }
                        dismissLoadingDialog();
                        showToast(R.string.toast_device_unconnected);
                    }
                    // Reached for every code except 200: the countdown is cancelled and the button
                    // is re-enabled.
                    unregisterListeners();
                    break;

                // Position reply with an 'address' object holding latitude, longitude, real_time
                // and type. It ends the countdown whatever it contains.
                case 35:
                    unregisterListeners();

                    JSONObject jsonAddress = json.optJSONObject("address");
                    if (jsonAddress != null) {
                        double latitude = jsonAddress.optDouble("latitude");
                        double longitude = jsonAddress.optDouble("longitude");

                        // For deviceType 1, a reply more than 0.1 degrees away from the first
                        // stored fix on either axis is stored with latitude and longitude
                        // exchanged. Example: origin (10.0, 20.0) and reply (20.0, 10.0) differ by
                        // 10 on both axes, so locBean gets lat 10.0 and lng 20.0. Without a stored
                        // fix, originLocation is null and the values are kept as sent.
                        if (device.deviceType == 1 && originLocation != null
                                && (Math.abs(originLocation.latitude - latitude) > 0.1
                                || Math.abs(originLocation.longitude - longitude) > 0.1)) {
                            locBean.lat = longitude;
                            locBean.lng = latitude;
                        } else {
                            locBean.lat = latitude;
                            locBean.lng = longitude;
                        }

                        locBean.time = jsonAddress.optString("real_time");
                        locBean.type = jsonAddress.optInt("type");

                        location = new LatLng(locBean.lat, locBean.lng);

                        // Geocodes the new position; the device marker is redrawn once the address
                        // is known.
                        resolveAddress(true);
                    } else {
                        showToast(R.string.toast_get_location_failed);
                    }
                    break;

                // Online-state reply, accepted only when get_user_id matches this device's imei.
                case 30:
                    if (!device.imei.equals(json.optString("get_user_id")))
                        return;

                    //定位端状态
                    trackingState = json.optInt("state");
                    // Online with no position yet: a locate request is sent and the countdown
                    // keeps running. Online with a position: the marker is redrawn so its window
                    // reads online, and the countdown also keeps running.
                    if (trackingState == 1) {
                        if (location == null) {
                            //重新触发定位指令
                            sendLocateRequest();
                            return;
                        }
                        moveCameraTo(address);
                        return;
                    } else {
                        // Any state other than 1 is reported to the user as unconnected.
                        dismissLoadingDialog();

                        showToast(R.string.toast_device_unconnected);
                    }
                    unregisterListeners();
                    break;

            }

        }

        /**
         * A lost connection closes the loading dialog and ends the countdown; nothing is retried
         * here.
         */
        @Override
        public void onDisconnection() {
            dismissLoadingDialog();
            unregisterListeners();
        }

        @Override
        public void onLoginSuccess() {

        }
    }

    /**
     * Ends a pending request on the screen side: the counter is hidden, the locate button
     * re-enabled and the countdown cancelled. The message listener stays registered.
     */
    private void unregisterListeners() {
        onFinish();
        CountDownManager.getInstance().cancelCountDown(this);
    }

    /**
     * Sent from the logged-in user's mobile to this device's imei; replies are handled by
     * DeviceMessageHandler.
     */
    private void sendLocateRequest() {
        AppLog.logInfo("发送请求设备定位消息");
        byte[] msg = PacketBuilder.buildConfirmMessage(User.getUser().mobile, device.imei);
        MsgSender.sendData(this, msg);
    }


    /**
     * A failure with no position stops these updates and switches to startSystemLocation. Any
     * other result is drawn through a post on handler.
     */
    @Override
    public void onLocationUpdated(LatLng latLng, boolean failed) {
        if (latLng == null && failed) {
            showToast(R.string.toast_locate_failed);
            AppLog.logInfo("定位失败");
            stopLocationUpdates();

            startSystemLocation();
            return;
        }
        handler.post(() -> showReportedLocation(latLng));
    }

    /**
     * Always reports true.
     */
    @Override
    public boolean isGooglePlayAvailable() {
        return true;
    }

    /**
     * Turns a position into an address. With reported true it uses the device position and ends in
     * applyAddress; with false it uses the phone marker's position and ends in updateMarkerTitle.
     * The coordinate string, such as '1.5,2.25' for latitude 1.5 and longitude 2.25, serves as
     * both the cache key and the geocoding latlng parameter.
     */
    private void resolveAddress(boolean reported) {
        String coord;

        // No device position: report the failure and, if no online answer has ever arrived, send
        // the online query anyway.
        if (reported && location == null) {
            dismissLoadingDialog();

            showToast(R.string.toast_get_location_failed);
            if (trackingState == -2) {
                sendQueryOnlineMessage();
            }
            return;
        }

        if (reported) {
            coord = location.latitude + "," + location.longitude;
        } else {
            if (reportedMarker != null) {
                LatLng latLng = reportedMarker.getPosition();
                coord = latLng.latitude + "," + latLng.longitude;
            } else {
                coord = "";
            }
        }

        // Reached only when no phone marker exists; just the loading dialog is closed.
        if (TextUtils.isEmpty(coord)) {
            dismissLoadingDialog();
            return;
        }

        // A cached address skips the network call entirely.
        AddressDao addressDao = AddressDao.getInstance(this);
        String cc = addressDao.getAddress(coord);
        if (!TextUtils.isEmpty(cc)) {
            dismissLoadingDialog();

            if (!reported) {
                updateMarkerTitle(cc);
            } else {
                applyAddress(cc);
            }
            return;
        }

        // Geocoding request carrying the key from SystemUtils.getMetaData and the device language.
        // It is tagged with this activity, and all three timeouts are 10000 ms.
        HttpRequest request = HttpManager.newGetBuilder();
        request.url("https://maps.googleapis.com/maps/api/geocode/json");
        GetRequestBuilder getRequest = (GetRequestBuilder) request;
        getRequest.addParam("latlng", coord);
        getRequest.addParam("key", SystemUtils.getMetaData(this, "geolocation.api.API_KEY"));
        getRequest.addParam("language", Locale.getDefault().getLanguage());
        getRequest.tag(this);
        RequestCall call = getRequest.build();
        call.connTimeout(10000L);
        call.readTimeout(10000L);
        call.writeTimeout(10000L);
        call.execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errorCode, String errorMsg) {
                // Replies that arrive after this activity has left the activity stack are ignored.
                if (!ActivityStack.hasActivity(LocationActivity.class)) return;

                dismissLoadingDialog();
                String address = "";
                // Only a non-empty address is cached, and only then does the user's marker get its
                // title here. Every other outcome goes to applyAddress, possibly with an empty
                // address for the device, or with the stored device address for the user's marker.
                if (errorCode == 0) {
                    address = JsonBeanParser.parseFormattedAddress(response);
                    if (!TextUtils.isEmpty(address)) {
                        addressDao.saveAddress(coord, address);
                        if (!reported) {
                            updateMarkerTitle(address);
                            return;
                        }
                    }
                    AppLog.logInfo("获取到的地址为：" + address);
                }
                applyAddress(reported ? address : LocationActivity.this.address);
            }
        });
    }

    private void applyAddress(String add) {
        // Stores the device address and draws the device marker. The online query is sent only
        // while trackingState is still -2, so later calls skip it.
        address = add;
        moveCameraTo(address);
        if (trackingState == -2) {
            sendQueryOnlineMessage();
        }
    }

    private void updateMarkerTitle(String add) {
        // Shows the phone marker's window with the address. Tag '1' makes the next tap on the
        // marker hide it.
        reportedMarker.setTitle(add);
        reportedMarker.setTag("1");
        reportedMarker.setInfoWindowAnchor(0.5f, 1f);
        reportedMarker.showInfoWindow();
    }

    private void showReportedLocation(LatLng latLng) {
        // The old phone marker is removed before the new one is added and its address looked up.
        if (reportedMarker != null) {
            reportedMarker.remove();
            reportedMarker = null;
        }

        reportedMarker = addMarker(latLng, markerIcon, false);
        reportedMarker.setInfoWindowAnchor(0.5f, 1f);
        resolveAddress(false);
    }

    private void moveCameraTo(String add) {
        // Without a device position nothing is drawn, not even the camera move.
        if (location == null) return;

        // Zoom 13 is applied on every call, so each redraw recenters on the device.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13.0f));

        // On first use the avatar layout is inflated, and the marker is added from the Glide
        // callback so that the bitmap snapshot includes the loaded picture. setResource may run
        // more than once, for example with null before the image is ready. Each run replaces the
        // marker, and a null keeps the image set by loadUrlWithDefault.
        if (null == avatarMarkerView) {
            avatarMarkerView = LayoutInflater.from(this).inflate(R.layout.layout_avatar_marker, null);
            RoundedImageView iv = avatarMarkerView.findViewById(R.id.riv_avatar);
            CommonUtils.loadUrlWithDefault(iv, device.iconUrl);

            GlideUtils.with(LocationActivity.this).load(device.iconUrl)
                    .fitCenter()
                    .into(new ImageViewTarget<Drawable>(iv) {
                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            if (resource != null) {
                                view.setImageDrawable(resource);
                            }
                            LocationActivity.this.addDeviceMarker(add);
                        }
                    });
        } else {
            // Later calls reuse the already rendered avatar view as it is.
            addDeviceMarker(add);
        }
    }

    private void addDeviceMarker(String add) {
        // The marker is replaced rather than moved, so the title and avatar bitmap are rebuilt
        // each time.
        if (deviceMarker != null) {
            deviceMarker.remove();
        }

        // The icon is a snapshot of avatarMarkerView; anchor 0.5, 1 puts its bottom center on the
        // device position.
        deviceMarker = googleMap.addMarker(new MarkerOptions()
                .position(location)
                .title(add)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.viewToBitmap(this, avatarMarkerView)))
                .anchor(0.5f, 1f));

        //画出设备飘逸的区域
        updateAccuracyCircle();

        // Tag '1' matches the window being shown, so the next tap on the marker hides it.
        deviceMarker.setTag("1");
        deviceMarker.setInfoWindowAnchor(0.5f, 1f);
        deviceMarker.showInfoWindow();
    }


    /**
     * 获取上一次定位
     */
    private void fetchLastLocation() {
        // Each branch below closes this dialog, either directly or at the end of the address
        // lookup.
        showLoadingDialog(this);

        HttpRequest request = HttpManager.newPostBuilder();
        request.url("https://service.example/api/index.php/locate/last_location");
        BodyRequest postRequest = (BodyRequest) request;
        postRequest.addParam("imei", device.imei);
        postRequest.tag(this);
        // A parsed fix fills locBean and copies position, time and power into the shared device
        // bean. Without one, an empty LocBean is kept, the server message or a default text is
        // shown, and the phone's own location is requested instead.
        postRequest.build().execute(new JsonResponseCallback() {

            @Override
            public void onResponse(JSONObject response, int errorCode, String errorMsg) {
                LocBean bean = null;
                if (errorCode == 0) {
                    bean = JsonBeanParser.parseLocation(response);
                }

                if (bean != null) {
                    locBean = bean;
                    device.lat = locBean.lat;
                    device.lng = locBean.lng;
                    device.loc_time = locBean.time;
                    device.kwh = locBean.power;

                    location = new LatLng(locBean.lat, locBean.lng);
                    originLocation = location;
                    // The history menu, hidden in initViews, is offered once the watch has a position.
                    btnTitleMenu.setVisibility(View.VISIBLE);
                    resolveAddress(true);
                } else {
                    locBean = new LocBean();
                    dismissLoadingDialog();

                    String msg = TextUtils.isEmpty(errorMsg) ? getString(R.string.toast_get_location_failed) : errorMsg;
                    showToast(msg);

                    startGoogleLocation();
                }
            }
        });
    }

    /**
     * Sent from the user's mobile to this device's imei; the answer reaches DeviceMessageHandler.
     */
    private void sendQueryOnlineMessage() {
        AppLog.logInfo("发送查询设备是否在线消息");
        byte[] msg = PacketBuilder.buildGetUserMessage(User.getUser().mobile, device.imei);
        MsgSender.sendData(this, msg);
    }

    /**
     * One circle with a fixed 2000 m radius follows the device; later calls move it instead of
     * adding another.
     */
    private void updateAccuracyCircle() {
        if (accuracyCircle == null) {
            accuracyCircle = googleMap.addCircle(BitmapUtil.createCircleOptions(this, location, 2000D));
        } else {
            accuracyCircle.setRadius(2000D);
            accuracyCircle.setCenter(location);
        }
    }

    /**
     * Both markers render through one shared view. When getInfoWindow returns null and
     * getInfoContents also returns null, the map draws its default window.
     */
    private class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            if (infoWindowView == null) {
                infoWindowView = LayoutInflater.from(LocationActivity.this).inflate(R.layout.layout_marker_info, null, false);
            }
            return bindInfoWindow(marker, infoWindowView) ? infoWindowView : null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        /**
         * Fills the shared view for the given marker. It returns false, and so falls back to the
         * default window, when the marker is null or the activity is finishing.
         */
        private boolean bindInfoWindow(Marker marker, View view) {
            if (marker == null) return false;
            String add = marker.getTitle();
            if (LocationActivity.this.isFinishing()) return false;

            View btnCanel = view.findViewById(R.id.btn_cancel);
            // The close listener is rebound on every render so that it targets the marker
            // currently shown.
            btnCanel.setOnClickListener(v -> {
                marker.setTag("0");
                marker.hideInfoWindow();
            });
            TextView tvName = view.findViewById(R.id.tv_name);
            TextView tvStatus = view.findViewById(R.id.tv_status);
            TextView tvTime = view.findViewById(R.id.tv_time);
            ImageView signal = view.findViewById(R.id.iv_signal);
            TextView tvLoc = view.findViewById(R.id.tv_location_type);
            ImageView ivAvatar = view.findViewById(R.id.riv_avatar);

            tvLoc.setText(TextUtils.isEmpty(add) ? getString(R.string.tv_no_location) : add);

            // The phone marker shows only its address; the name row, time and avatar are hidden,
            // and the button width is left as it was.
            if (!marker.equals(deviceMarker)) {
                ((View) tvName.getParent()).setVisibility(View.GONE);
                tvTime.setVisibility(View.INVISIBLE);
                ivAvatar.setVisibility(View.GONE);
                return true;
            }
            ((View) tvName.getParent()).setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            ivAvatar.setVisibility(View.VISIBLE);

            CommonUtils.loadUrlWithDefault(ivAvatar, device.iconUrl);
            tvName.setText(device.name);
            // Only trackingState 1 reads online; -2, -1 and any other state read offline.
            tvStatus.setText(trackingState == 1 ? R.string.device_state_online : R.string.device_state_offline);

            String time = locBean.time;

            // Only a 19-character time string is converted to local time; other non-empty values
            // are shown unchanged.
            if (!TextUtils.isEmpty(time) && time.length() == 19) {
                if (timeFormat == null) {
                    timeFormat = new SimpleDateFormat(BaseApp.isChinese ? "yyyy-MM-dd HH:mm" : "dd.MM.yyyy HH:mm", Locale.US);
                }
                time = DateUtil.formatLocalTime(timeFormat, time);
            }

            // Location type 2 is labelled GPS; every other value is labelled BTS.
            String type = locBean.type == 2 ? "GPS" : "BTS";
            String text = String.format(Locale.getDefault(), "%s %s", type, time);
            tvTime.setText(text);

            int resId;

            // Power picks the icon: above 70 gives ic_signal_100, above 40 ic_signal_70, above 20
            // ic_signal_40, otherwise ic_signal_20. So exactly 70 gives ic_signal_70 and exactly
            // 20 gives ic_signal_20.
            int power = locBean.power;
            if (power > 70) {
                resId = R.drawable.ic_signal_100;
            } else if (power > 40) {
                resId = R.drawable.ic_signal_70;
            } else if (power > 20) {
                resId = R.drawable.ic_signal_40;
            } else {
                resId = R.drawable.ic_signal_20;
            }
            signal.setImageResource(resId);

            float w0 = tvStatus.getPaint().measureText(tvStatus.getText().toString())
                    + tvStatus.getPaddingLeft() + tvStatus.getPaddingRight();

            float w1 = tvTime.getPaint().measureText(tvTime.getText().toString())
                    + tvTime.getPaddingLeft() + tvTime.getPaddingRight();

            View parent = (View) tvTime.getParent();
            w1 += parent.getPaddingLeft() + parent.getPaddingRight();

            float width = Math.max(Math.max(w0 * 2 + signal.getWidth(), w1), DisplayUtils.screenWidth - DisplayUtils.dpToPx(150.0F));
            ViewGroup.LayoutParams params = btnCanel.getLayoutParams();
            params.width = (int) width;
            btnCanel.setLayoutParams(params);
            return true;
        }
    }
}
