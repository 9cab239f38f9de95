/*
 * Lets the user add or edit a circular fence on a Google map by choosing a center point, a radius
 * of 200 to 2000 and a daily start and end time. initViews picks add mode when there is no
 * "rail_bean" extra and edit mode when there is one. Once location permission arrives, initContent
 * fills the wheels and the map, and bindListeners wires map taps, place taps, Places search and
 * the radius controls. Every change of center goes through updateMapLocation, which moves the
 * marker and circle and may look up the address through a local cache or the Geocoding web
 * service. Saving fills the RailBean, asks for a name in a dialog, checks and converts the times,
 * then posts an add or update request and notifies the static RailChangeListener.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.RailBean;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.dialog.TextCodeDialog;
import com.torbevio.wefam.ui.interfaces.EmptySeekBarListener;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.BitmapUtil;
import com.torbevio.wefam.ui.util.DateUtil;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.util.ToastUtil;
import com.torbevio.wefam.ui.view.wheel.NumberWheelAdapter;
import com.torbevio.wefam.ui.view.wheel.WheelView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import app.db.dao.AddressDao;
import app.net.http.HttpManager;
import app.net.request.RequestCall;
import app.net.callback.JsonResponseCallback;
import app.net.builder.BodyRequest;
import app.net.builder.GetRequestBuilder;
import app.net.builder.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 添加电子栅栏界面
 */
public class RailAddActivity extends BaseGoogleMapActivity implements View.OnClickListener, DialogUtil.DialogCallback {

    @BindView(R.id.tvTitleText)
    TextView tvTitleText;
    @BindView(R.id.tvTitleSearch)
    TextView tvTitleSearch;
    @BindView(R.id.tvTitleMore)
    TextView tvTitleMore;
    @BindView(R.id.tvAddrName)
    TextView tvAddrName;
    @BindView(R.id.tvAddrDetails)
    TextView tvAddrDetails;
    @BindView(R.id.tvRadius)
    TextView tvRadius;
    @BindView(R.id.btnAdd)
    ImageButton btnAdd;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.btnReduce)
    ImageButton btnReduce;
    @BindView(R.id.llRootAddress)
    LinearLayout llRootAddress;
    @BindView(R.id.rlRootRadius)
    RelativeLayout rlRootRadius;
    @BindView(R.id.wvStartHour)
    WheelView wvStartHour;
    @BindView(R.id.wvStartMin)
    WheelView wvStartMin;
    @BindView(R.id.wvEndHour)
    WheelView wvEndHour;
    @BindView(R.id.wvEndMin)
    WheelView wvEndMin;
    @BindView(R.id.tvSave)
    TextView tvSave;
    /**
     * Taken from GroupSession in initViews; the activity finishes at once when it is null, so
     * later code relies on it being set.
     */
    private DeviceBean device;
    /**
     * Null means add mode; saveRail then creates one with id 0, and onNameConfirmed uses that id
     * to choose between the add and update requests.
     */
    private RailBean rail;
    /**
     * Last center applied to the map; updateMapLocation returns early for an equal point, so
     * repeated callbacks with the same coordinates neither redraw nor geocode again.
     */
    private LatLng lastLatLng;
    //当前位置
    private LatLng location;
    //当前选择的半径
    private int radius;
    //当前选择的时间
    private String startTime, endTime;
    /**
     * Created on the first save and reused afterwards; onDestroy dismisses it.
     */
    private TextCodeDialog nameDialog;
    private BitmapDescriptor markerIcon;
    //位置圆点
    private Marker locationMarker;
    //圆圈
    private Circle radiusCircle;
    /**
     * Static, so it stays set for later instances of this activity until it is replaced; it is
     * called only after the server accepts an add or update.
     */
    private static RailChangeListener railChangeListener;

    public static void setRailChangeListener(RailChangeListener listener) {
        railChangeListener = listener;
    }

    /**
     * Receives the RailBean as it was sent, including name, radius, center and the local time
     * range.
     */
    public interface RailChangeListener {
        void onRailChanged(RailBean rail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rail_add;
    }

    @Override
    public boolean isGooglePlayAvailable() {
        return true;
    }

    /**
     * Checks the session device before super.initViews, so a missing device finishes the activity
     * without running the base setup.
     */
    @Override
    public void initViews() {
        device = GroupSession.getInstance().currentDevice;
        if (device == null) {
            AppLog.logError("数据异常");
            finish();
            return;
        }
        super.initViews();
        rail = getIntent().getParcelableExtra("rail_bean");
        // The search entry is shown only when adding; editing shows the fence name as the title
        // instead.
        tvTitleSearch.setVisibility(rail == null ? View.VISIBLE : View.GONE);
        tvTitleText.setVisibility(rail == null ? View.GONE : View.VISIBLE);
        setTitleRes(R.string.electronic_fence);
        // Stays hidden until showAddressInfo has a name and detail to show.
        llRootAddress.setVisibility(View.INVISIBLE);
        tvTitleMore.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4096 is the request code used when onClick starts the Places autocomplete screen; a
        // cancelled search matches neither branch and changes nothing.
        if (requestCode == 4096) {
            if (resultCode == RESULT_OK) {
                // Get the user's selected place from the Intent.
                Place place = Autocomplete.getPlaceFromIntent(data);
                AppLog.logInfo("Place: " + place.getName());
                location = place.getLatLng();
                // False because the Places result already carries the name and address, so no
                // reverse geocoding is needed.
                updateMapLocation(false);
                showAddressInfo(String.format(getString(R.string.name_of),
                        place.getName()), String.valueOf(place.getAddress()));
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                AppLog.logInfo(status.getStatusMessage());
            }
        }
    }

    /**
     * Map settings, content and listeners are set up only here, so before permission is granted no
     * input is wired.
     */
    @Override
    public void onLocationPermissionGranted() {
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        markerIcon = BitmapUtil.fromResource(this, R.mipmap.ic_fence_marker);
        initContent();
        bindListeners();
    }

    /**
     * Save, search, the plus and minus buttons and both panels share onClick; the seek bar and map
     * taps each change radius or location directly.
     */
    private void bindListeners() {
        tvSave.setOnClickListener(this);
        tvTitleSearch.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnReduce.setOnClickListener(this);
        rlRootRadius.setOnClickListener(this);
        llRootAddress.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new EmptySeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0 to 36 onto radius 200 to 2000 in steps of 50, for example
                // progress 5 gives 250 + 200 = 450.
                radius = progress * 50 + 200;
                refreshRadiusView();
            }
        });
        // A tap anywhere on the map becomes the new center and triggers an address lookup.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                location = latLng;
                updateMapLocation(true);
            }
        });
        googleMap.setOnPoiClickListener(new GoogleMap.OnPoiClickListener() {
            @Override
            public void onPoiClick(PointOfInterest pointOfInterest) {
                //Renvoie un objet PointOfInterest représentant l'emplacement cliqué,
                // le Nom du POI, le LatLng cliqué et le placeId du POI.
                location = pointOfInterest.latLng;
                updateMapLocation(true);
            }
        });

    }

    /**
     * Runs before bindListeners, so the setProgress call at the end does not reach the seek bar
     * listener; the circle is drawn through updateMapLocation instead.
     */
    private void initContent() {
        setupWheel(wvStartHour, 0, 23, "%02d");
        setupWheel(wvEndHour, 0, 23, "%02d");
        setupWheel(wvStartMin, 0, 59, "%02d");
        setupWheel(wvEndMin, 0, 59, "%02d");
        // Add mode starts at radius 200 and a one-hour range from now; it uses the device's cached
        // position when present, otherwise it waits for onLocationUpdated.
        if (rail == null) {
            //新增
            radius = 200;
            applyTimeRange("");
            // A latitude or longitude of exactly 0 is treated as having no cached position.
            if (device == null || device.lat == 0 || device.lng == 0) {
                //本地没有缓存位置
                showLoadingDialog(this);
                startGoogleLocation();
            } else {
                //本地已经有，直接显示
                location = new LatLng(device.lat, device.lng);
                updateMapLocation(true);
            }
        } else {
            //编辑，回显
            setTitleText(rail.name.trim());
            radius = rail.disRange;
            location = rail.centerPoint;
            applyTimeRange(rail.timeRange);
            updateMapLocation(true);
        }
        // A maximum of 36 matches the 50-step mapping in the seek bar listener, giving a top
        // radius of 2000.
        seekBar.setMax(36);
        // Inverts the listener's mapping, for example a stored radius of 1000 gives (1000 - 200) /
        // 50 = 16; integer division rounds other values down, so 475 shows as 5.
        seekBar.setProgress((radius - 200) / 50);
    }

    /**
     * Every wheel uses a NumberWheelAdapter starting at 0, so the item index equals the hour or
     * minute value; applyTimeRange and getWheelValue both depend on this.
     */
    private void setupWheel(WheelView wheelView, int start, int end, String formatEn) {
        wheelView.setVisibleItems(3); // Number of items
        // color resource for the current item
        wheelView.setCurrentView(2131034673);
        wheelView.setTextSizes(getResources()
                .getDimensionPixelSize(R.dimen.text_15sp), getResources()
                .getDimensionPixelSize(R.dimen.text_18sp));
        wheelView.setItemPadding(DisplayUtils.dpToPx(5.0F), DisplayUtils.dpToPx(5.0F));
        wheelView.setTextColors(getResources()
                        .getColor(R.color.colorBlack30),
                getResources().getColor(R.color.colorWhite));
        NumberWheelAdapter adapter = new NumberWheelAdapter(start, end, formatEn);
        wheelView.setAdapter(adapter);
        wheelView.setInterpolator(new AnticipateOvershootInterpolator());
        wheelView.requestLayout();
    }

    /**
     * 根据坐标信息更新地图位置
     */
    private synchronized void updateMapLocation(boolean needGetCityName) {
        // Synchronized, and it skips a null point or one equal to lastLatLng; the marker is
        // created on the first real call and only moved after that.
        if (location == null || location.equals(lastLatLng)) {
            return;
        }
        // Recorded before any drawing, so a repeat call with the same point returns at the check
        // above.
        lastLatLng = location;
        //添加位置标记
        if (locationMarker == null) {
            locationMarker = googleMap.addMarker(BitmapUtil.createMarkerOptions(
                    location, markerIcon));
        }
        locationMarker.setPosition(location);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                location, 15));

        //更新指定半径
        refreshRadiusView();
        // Map and place taps and located positions pass true; Places search results pass false
        // because they already bring an address.
        if (needGetCityName) reverseGeocode(location);
    }

    /**
     * 根据经纬度获取位置地址
     *
     * @param latLng 经纬度
     */
    private synchronized void reverseGeocode(LatLng latLng) {
        // The key, for example "22.5,114.1", is both the local cache key and the latlng request
        // parameter.
        String key = latLng.latitude + "," + latLng.longitude;
        AddressDao addressDao = AddressDao.getInstance(this);
        String address = addressDao.getAddress(key);
        // Cached entries are stored as "name;detail", so a hit with a separator is shown without a
        // network call.
        if (!TextUtils.isEmpty(address) && address.contains(";")) {
            String[] strs = address.split(";");
            showAddressInfo(String.format(getString(R.string.name_of), strs[0]), strs[1]);
            return;
        }
        // The loading dialog is closed in the response callback or by showAddressInfo.
        showLoadingDialog(this);
        HttpRequest request = HttpManager.newGetBuilder();
        GetRequestBuilder getRequest = (GetRequestBuilder) request;
        getRequest.url("https://maps.googleapis.com/maps/api/geocode/json");
        getRequest.addParam("latlng", key);
        // The API key is read from the app's meta-data entry "geolocation.api.API_KEY".
        getRequest.addParam("key", SystemUtils.getMetaData(this, "geolocation.api.API_KEY"));
        // Requests the address in the device's current language, so cached text keeps the language
        // it was fetched in.
        getRequest.addParam("language", Locale.getDefault().getLanguage());
        getRequest.tag(this);
        RequestCall call = getRequest.build();
        //设置超时时间
        call.connTimeout(10000L);
        call.readTimeout(10000L);
        call.writeTimeout(10000L);
        call.execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errCode, String errMsg) {
                dismissLoadingDialog();
                // The response can arrive after the screen has closed, so views are touched only
                // while the activity is still on the stack and not finishing.
                if (!ActivityStack.hasActivity(RailAddActivity.class)) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                //获取到地址
                String[] address = null;
                if (errCode == 0) {
                    // As used below, index 0 is the place name and index 1 the detailed address.
                    address = JsonBeanParser.parseAddressComponents(response);
                    AppLog.logInfo("获取到的地址为：" + (address != null ? address[1] : ""));
                }
                // A failed or empty lookup shows an empty name and the unknown-position text and
                // is not cached, so the same point is looked up again next time.
                if (address == null) {
                    address = new String[]{"", getString(R.string.position_unknown)};
                } else {
                    //存入本地
                    addressDao.saveAddress(key, address[0] + ";" + address[1]);
                }
                showAddressInfo(String.format(getString(R.string.name_of), address[0]), address[1]);
            }
        });

    }

    /**
     * Copies the wheel times, radius, center and the shown address name into the rail, then opens
     * the name dialog; submission continues only in onNameConfirmed.
     */
    private void saveRail() {
        String timeRange = getTimeRangeText();
        if (TextUtils.isEmpty(timeRange)) {
            ToastUtil.showToastBottomText(this, getString(R.string.plz_enter_time_range));
            return;
        }
        if (location == null) {
            ToastUtil.showToastBottomText(this, getString(R.string.plz_select_area));
            return;
        }
        if (rail == null) {
            // Id 0 marks a new fence for onNameConfirmed.
            rail = new RailBean();
            rail.id = 0;
        }
        rail.timeRange = timeRange;
        // The dialog is prefilled with the current address label, which the user can edit.
        rail.name = tvAddrName.getText().toString();
        rail.disRange = radius;
        rail.centerPoint = location;

        if (nameDialog == null) {
            nameDialog = new TextCodeDialog(this);
        }
        nameDialog.setInputText(rail.name);
        nameDialog.show();
    }

    /**
     * 根据本地blen初始化时间
     *
     * @param timeRange 时间
     */
    private void applyTimeRange(String timeRange) {
        // Falls back to now through one hour later when the text lacks ':' or '-', for example
        // 14:05 gives "14:05-15:05".
        if (TextUtils.isEmpty(timeRange) || !timeRange.contains(":")
                || !timeRange.contains("-")) {
            Calendar calendar = Calendar.getInstance();
            int hourStart = calendar.get(Calendar.HOUR_OF_DAY);
            int minStart = calendar.get(Calendar.MINUTE);
            timeRange = String.format(Locale.getDefault(), "%02d:%02d-%02d:%02d",
                    hourStart, minStart, hourStart + 1, minStart);
        }
        String[] times = timeRange.split("-");
        // Text with more than one '-' leaves the wheels unchanged.
        if (times.length != 2) {
            return;
        }
        // A number that fails to parse stops here, leaving any wheels already set with their new
        // values.
        try {
            String[] minS = times[0].split(":");
            wvStartHour.setCurrentItem(Integer.parseInt(minS[0]));
            wvStartMin.setCurrentItem(Integer.parseInt(minS[1]));
            minS = times[1].split(":");
            wvEndHour.setCurrentItem(Integer.parseInt(minS[0]));
            wvEndMin.setCurrentItem(Integer.parseInt(minS[1]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs rail.timeRange from saveRail; it splits it into startTime and endTime, which the
     * submit methods send.
     */
    private boolean checkTimeRange() {
        String[] times = rail.timeRange.split("-");
        startTime = times[0];
        endTime = times[1];
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Both times are placed on today's date, so "18:00-09:00" fails because the start falls
        // after the end, while equal times pass.
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH),
                Integer.parseInt(startTime.split(":")[0]),
                Integer.parseInt(startTime.split(":")[1]));
        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH),
                end.get(Calendar.DAY_OF_MONTH),
                Integer.parseInt(endTime.split(":")[0]),
                Integer.parseInt(endTime.split(":")[1]));
        if (start.after(end)) {
            showToast(R.string.end_time_cannot_earlier_than_start_time);
            return false;
        }
        // When DateUtil.isChinaTimeZone() is false, each time is joined to today's date, converted
        // with DateUtil.convertToServerFormat, and only the part after the space is kept; if
        // conversion fails the local times stay.
        if (!DateUtil.isChinaTimeZone()) {
            //如果不是中国时区，则需要转换一下时间
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            try {
                String date = PathConstants.dateFormat.format(new Date());
                startTime = DateUtil.convertToServerFormat(timeFormat, date + " " + startTime).split(" ")[1];
                endTime = DateUtil.convertToServerFormat(timeFormat, date + " " + endTime).split(" ")[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * 获得时间段
     */
    private String getTimeRangeText() {
        // Builds "HH:mm-HH:mm" from the wheel text, for example "08:00-17:30", in the form
        // applyTimeRange parses.
        return getWheelValue(wvStartHour) + ":" + getWheelValue(wvStartMin)
                + "-"
                + getWheelValue(wvEndHour) + ":" + getWheelValue
                (wvEndMin);
    }

    /**
     * 根据滚轮获取时间
     *
     * @param wheelView 滚轮
     * @return 时间
     */
    private String getWheelValue(WheelView wheelView) {
        // Returns the adapter's formatted text for the selected index, for example "07" with the
        // "%02d" format.
        return wheelView.getAdapter().getItem(
                wheelView.getCurrentItem());
    }

    /**
     * 更新半径
     */
    private void refreshRadiusView() {
        // The label is updated on every call, but the circle only once a location exists; it is
        // created on the first call and resized and moved after that.
        tvRadius.setText(String.format(Locale.getDefault(), getString(R.string.fence_radiu), radius));
        if (location == null) {
            return;
        }
        //更新指定半径
        if (radiusCircle == null) {
            radiusCircle = googleMap.addCircle(BitmapUtil.createCircleOptions(this, location, radius));
        } else {
            radiusCircle.setRadius(radius);
            radiusCircle.setCenter(location);
        }
        radiusCircle.setVisible(true);
    }

    /**
     * 显示新的位置信息
     *
     * @param name   名称
     * @param detail 详情
     */
    private void showAddressInfo(String name, String detail) {
        // Views are null once the bindings are cleared, so a late geocoding response returns here
        // without touching them.
        if (llRootAddress == null) {
            return;
        }
        dismissLoadingDialog();
        llRootAddress.setVisibility(View.VISIBLE);
        tvAddrName.setText(name);
        tvAddrDetails.setText(detail);
    }

    /**
     * A null location from the location service shows an unknown-location message and switches to
     * system location; any other result becomes the new center and is geocoded.
     */
    @Override
    public void onLocationUpdated(LatLng location, boolean fromLocationService) {
        dismissLoadingDialog();
        if (location == null && fromLocationService) {
            //定位失败，设置为未知位置
            showToast(R.string.unknown_location);
            AppLog.logInfo("定位失败");
            stopLocationUpdates();
            //启动系统定位
            startSystemLocation();
            return;
        }
        this.location = location;
        updateMapLocation(true);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        DialogUtil.dismiss(nameDialog);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSave:
                saveRail();
                break;
            case R.id.tvTitleSearch:
                // Initialize the SDK
                Places.initialize(getApplicationContext(), SystemUtils.getMetaData(this, "place" +
                        ".autocomplete.API_KEY"));
                // Set the fields to specify which types of place data to
                // return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                        Place.Field.LAT_LNG, Place.Field.ADDRESS);
                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, fields)
                        .build(this);
                startActivityForResult(intent, 4096);
                break;
            case R.id.btnAdd:
                // SeekBar keeps progress within 0 to 36, and each change runs the listener that
                // updates radius and the circle.
                seekBar.setProgress(seekBar.getProgress() + 1);
                break;
            case R.id.btnReduce:
                seekBar.setProgress(seekBar.getProgress() - 1);
                break;
            // These panels sit over the map; their clicks are handled here and only logged.
            case R.id.rlRootRadius:
            case R.id.llRootAddress:
                AppLog.logInfo("拦截事件");
                break;
        }
    }

    /**
     * Called from the name dialog after saveRail, so rail is never null here; an empty name is
     * rejected and the dialog flow stops.
     */
    @Override
    public void onNameConfirmed(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastCenterRes(this, R.string.enter_fence_name);
            return;
        }
        rail.name = name;
        // Sets startTime and endTime as a side effect; a start after the end stops the submission.
        if (!checkTimeRange()) {
            return;
        }
        if (rail.id == 0) {
            submitFenceAdd();
        } else {
            submitFenceUpdate();
        }
    }

    /**
     * Records an analytics event with the device IMEI, then posts the new fence; on success it
     * notifies the listener and closes, otherwise it shows the server message and stays open.
     */
    private void submitFenceAdd() {
        EventHelper eventHelper = EventHelper.getInstance();
        eventHelper.addParam("device_imei", device.imei);
        eventHelper.sendEvent("e_addFence_clicks");
        showLoadingDialog(this);
        HttpRequest request = HttpManager.newPostBuilder();
        BodyRequest bodyRequest = (BodyRequest) request;
        bodyRequest.url("https://fence-api.example/api/index.php/locate/add_fence");
        bodyRequest.addParam("imei", device.imei);
        bodyRequest.addParam("fence_name", rail.name);
        bodyRequest.addParam("start_time", startTime);
        bodyRequest.addParam("end_time", endTime);
        // x carries the longitude and y the latitude.
        bodyRequest.addParam("x", rail.centerPoint.longitude + "");
        bodyRequest.addParam("y", rail.centerPoint.latitude + "");
        bodyRequest.addParam("radius", rail.disRange + "");
        bodyRequest.tag(this);
        bodyRequest.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errCode, String errMsg) {
                dismissLoadingDialog();
                if (errCode == 0) {
                    if (railChangeListener != null)
                        railChangeListener.onRailChanged(rail);
                    showToast(R.string.add_fence_success);
                    finish();
                } else showToast(errMsg);
            }
        });
    }

    /**
     * Same request as an add, but keyed by the fence id instead of the device IMEI.
     */
    private void submitFenceUpdate() {
        showLoadingDialog(this);
        HttpRequest request = HttpManager.newPostBuilder();
        BodyRequest bodyRequest = (BodyRequest) request;
        bodyRequest.url("https://fence-api.example/api/index.php/locate/update_fence");
        bodyRequest.addParam("id", rail.id + "");
        bodyRequest.addParam("fence_name", rail.name);
        bodyRequest.addParam("fence_name", rail.name);
        bodyRequest.addParam("start_time", startTime);
        bodyRequest.addParam("end_time", endTime);
        bodyRequest.addParam("x", rail.centerPoint.longitude + "");
        bodyRequest.addParam("y", rail.centerPoint.latitude + "");
        bodyRequest.addParam("radius", rail.disRange + "");
        bodyRequest.tag(this);
        bodyRequest.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errCode, String errMsg) {
                dismissLoadingDialog();
                if (errCode == 0) {
                    if (railChangeListener != null)
                        railChangeListener.onRailChanged(rail);
                    showToast(R.string.update_fence_success);
                    finish();
                } else showToast(errMsg);
            }
        });
    }
}
