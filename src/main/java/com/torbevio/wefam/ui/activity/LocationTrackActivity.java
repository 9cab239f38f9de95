/*
 * Shows one device's location trail for a chosen day on a Google map, and lets the user step
 * through its points with a seek bar, the minus and plus buttons, marker taps or a day picker.
 * Once the map is ready, loadTrackData posts the device IMEI and day, and drawTrack thins the
 * returned points, draws a line and rotated markers, then moves the seek bar to the last point.
 * Every selection ends in selectLocation. It shows the point's info window directly, or first
 * looks up an address in the local cache or the Google Geocoding service and passes it to
 * setAddress. The locations list, the markers and the seek bar progress share one index, and
 * selectedIndex links the info window, the address lookup and the focused marker.
 */
package com.torbevio.wefam.ui.activity;

import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.LocBean;
import com.torbevio.wefam.ui.bean.TrackDateBean;
import com.torbevio.wefam.ui.interfaces.EmptySeekBarListener;
import com.torbevio.wefam.ui.pop.SelectTrackDayPop;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.BitmapUtil;
import com.torbevio.wefam.ui.util.DateUtil;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.view.calendar.CalendarCard;
import com.torbevio.wefam.ui.view.calendar.CalendarDate;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import app.db.dao.AddressDao;
import app.net.http.HttpManager;
import app.net.builder.GetRequestBuilder;
import app.net.builder.PostRequestBuilder;
import app.net.builder.RequestBuilder;
import app.net.callback.JsonResponseCallback;
import app.net.request.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity is its own map-ready callback, click listener and calendar listener, so one
 * instance serves the map fragment, the buttons and the day picker.
 */
public class LocationTrackActivity extends BaseFragmentActivity implements OnMapReadyCallback, View.OnClickListener, CalendarCard.CalendarListener {

    @BindView(R.id.btn_calender)
    ImageButton btnCalender;
    @BindView(R.id.btn_reduce)
    ImageButton btnReduce;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.btn_add)
    ImageButton btnAdd;
    @BindView(R.id.fl_progress)
    FrameLayout flProgress;
    @BindView(R.id.rl_root_progress)
    LinearLayout rlRootProgress;

    private DeviceBean device;
    private GoogleMap map;
    /**
     * Loaded once in initMapView and used for every marker, both when a marker is focused and when
     * its icon is restored.
     */
    private BitmapDescriptor markerIcon;
    /**
     * Index of the marker last focused by showMarkerInfo; starts at 0 and is only set to indices
     * that were in range.
     */
    private int previousIndex;
    /**
     * Index into locations of the current point, written only by selectLocation and read by the
     * info-window adapter, setAddress and the geocoding callback.
     */
    private int selectedIndex;
    /**
     * Inflated on the first info-window request and reused afterwards, so its text views are
     * refilled on every call.
     */
    private View infoWindowView;
    /**
     * Created on the first calendar tap and kept for later taps.
     */
    private SelectTrackDayPop dayPicker;

    /**
     * Day of month sent with the track request; it changes only when a picked day has data, and no
     * month or year is sent with it.
     */
    private int selectedDay;
    /**
     * Per-day availability from the intent; may be null, in which case every picked day reports no
     * data.
     */
    private ArrayList<TrackDateBean> trackDates;
    /**
     * After drawTrack thins this list in place, entry i, marker i and seek bar progress i all
     * refer to the same point.
     */
    private ArrayList<LocBean> locations;
    /**
     * Filled by drawTrack in track order, and each marker's tag holds its own index in this list.
     */
    private ArrayList<Marker> markers;
    private PolylineOptions trackLine;
    private SimpleDateFormat dateFormat;
    /**
     * Marker whose info window map taps reopen.
     */
    private Marker selectedMarker;

    @Override
    protected int getLayoutId() {
        return R.layout.act_track;
    }

    @Override
    protected void initViews() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gm_track);
        GroupBean groupBean = GroupSession.getInstance().currentGroup;
        // Without both the map fragment and a current group, the screen closes before any request
        // is made.
        if (mapFragment == null || groupBean == null) {//数据异常
            AppLog.logError("数据异常 : groupBean = " + groupBean);
            finish();
            return;
        }
        // Track data is loaded from onMapReady, not from this method.
        mapFragment.getMapAsync(this);

        String deviceId = getIntent().getStringExtra("device_imei");
        // Without a "device_imei" extra the group's current device is used; otherwise that id is
        // looked up in the current group.
        device = TextUtils.isEmpty(deviceId) ? GroupSession.getInstance().currentDevice : groupBean.getDevice(deviceId);
        if (device == null) {//数据异常
            AppLog.logError("数据异常");
            finish();
            return;
        }
        setTitleRes(R.string.trajectory_map);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Without a "loc_day" extra the request uses today's day number, so on the 9th it sends
        // day 9.
        selectedDay = getIntent().getIntExtra("loc_day", currentDay);
        trackDates = getIntent().getParcelableArrayListExtra("loc_list");
    }

    @Override
    public void onDaySelected(CalendarDate calendarDate) {
        AppLog.logInfo(" clickDate： " + calendarDate.toString());
        // The picked day reloads the track only when the list has an entry with the same day
        // number and isHasData set; otherwise, or with a null or empty list, only the no_data
        // toast appears.
        dayPicker.dismiss();
        if (trackDates != null && !trackDates.isEmpty()) {
            for (TrackDateBean dateBean : trackDates) {
                if (dateBean.day == calendarDate.day && dateBean.isHasData) {
                    selectedDay = dateBean.day;
                    loadTrackData();
                    return;
                }
            }
        }
        showToast(R.string.no_data);
    }

    @Override
    public void onMonthChanged(CalendarDate calendarDate) {

    }

    @Override
    public void onClick(View view) {
        // -1 also means "no change": at progress 0 a minus tap computes -1 and is dropped like the
        // calendar and panel cases, while a plus tap past the maximum is clamped by the SeekBar.
        int progress = -1;
        switch (view.getId()) {
            case R.id.btn_calender:
                if (dayPicker == null) {
                    dayPicker = new SelectTrackDayPop(this);
                }
                // The picker gets the current availability list before each showing.
                dayPicker.setTrackData(trackDates);
                dayPicker.showBelow(findViewById(R.id.v_line));
                return;
            case R.id.btn_reduce:
                progress = seekBar.getProgress() - 1;
                break;
            case R.id.btn_add:
                progress = seekBar.getProgress() + 1;
                break;
            // The panel has a click listener only so that taps on it are consumed and do not reach
            // the map underneath.
            case R.id.rl_root_progress:
                AppLog.logInfo("拦截MAP事件");
                break;
        }
        if (progress != -1) {
            // Setting the progress fires the seek bar listener, so button steps take the same path
            // as a drag.
            seekBar.setProgress(progress);
        }
    }

    @Override
    protected void onDestroy() {
        if (markers != null && !markers.isEmpty()) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
        if (map != null) {
            map.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // initMapView resets the seek bar before any listener exists, so that reset selects
        // nothing. Listeners are attached before loadTrackData, so the seek bar update made by
        // drawTrack reaches selectLocation.
        map = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        initMapView();
        initListeners();
        loadTrackData();
    }

    private void initListeners() {
        rlRootProgress.setOnClickListener(this);
        btnCalender.setOnClickListener(this);
        btnReduce.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        // Every progress change, whether from a drag, a button, a marker tap or code, becomes a
        // selectLocation call.
        seekBar.setOnSeekBarChangeListener(new EmptySeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                selectLocation(progress);
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //点击MAP显示当前的infoWindow
                if (selectedMarker != null) {
                    selectedMarker.showInfoWindow();
                }
            }
        });
        // The adapter ignores the marker it is given and always describes the point at
        // selectedIndex.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                return infoWindowView;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                // Because getInfoWindow returns a view, the map uses it as the whole window and
                // does not fall back to getInfoContents.
                if (infoWindowView == null) {
                    infoWindowView = LayoutInflater.from(LocationTrackActivity.this).inflate(R.layout.v_tip_describe, null, false);
                    View root = infoWindowView.findViewById(R.id.ll_root_msg);
                    //限制其宽为屏幕宽度减去50dp
                    root.getLayoutParams().width = DisplayUtils.screenWidth - DisplayUtils.dpToPx(50f);
                    root.requestLayout();
                }
                TextView tvContent = (TextView) infoWindowView.findViewById(R.id.tv_content);
                TextView tvDescribe = (TextView) infoWindowView.findViewById(R.id.tv_describe);
                LocBean loc = locations.get(selectedIndex);
                if (loc != null) {
                    String locTime = loc.time;
                    //格式化当前时间
                    if (!TextUtils.isEmpty(locTime) && locTime.length() == 19) {
                        if (dateFormat == null) {
                            // BaseApp.isChinese picks the pattern once, and it is then cached for
                            // the life of the activity.
                            dateFormat = new SimpleDateFormat(BaseApp.isChinese ? "yyyy-MM-dd HH:mm" : "dd MMM yyyy HH:mm", Locale.getDefault());
                        }
                        locTime = DateUtil.formatLocalTime(dateFormat, locTime);
                    }
                    tvContent.setText(locTime);
                    // Type 2 is labelled GPS and any other type LBS, followed by the time; an
                    // empty address shows the geocoder_loading_failed text.
                    tvContent.setText(String.format("%s    %s", loc.type == 2 ? "GPS" : "LBS", locTime));
                    tvDescribe.setText(!TextUtils.isEmpty(loc.address) ? loc.address : getString(R.string.geocoder_loading_failed));
                }
                return infoWindowView;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //点击MAP显示当前的infoWindow
                if (selectedMarker != null) {
                    selectedMarker.showInfoWindow();
                }
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the map does no default camera move or
                // window; the index stored as the tag by drawTrack drives the seek bar instead,
                // and a missing or non-Integer tag leaves -1 and changes nothing.
                selectedMarker = marker;
                int index = -1;
                try {
                    if (marker.getTag() != null) {
                        index = (int) marker.getTag();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (index != -1) {
                    seekBar.setProgress(index);
                }
                return true;
            }
        });
    }

    private void updateSeekBarRange() {
        //如果Marker不为空则置Progress为最后一个点
        int progress = 0;
        // With no markers, both the max and the progress become 0; with 5 markers both become 4,
        // so the last point is shown.
        boolean isEnabled = markers == null || markers.isEmpty();
        if (!isEnabled) {
            progress = markers.size() - 1;
        }
        seekBar.setMax(progress);
        seekBar.setProgress(progress);
        // setProgress fires no change event when the value is already there, so the last point is
        // also selected explicitly.
        if (progress > 0) {
            selectLocation(progress);
        }
    }

    private void initMapView() {
        markerIcon = BitmapUtil.getBitmapDescriptor(this, R.drawable.loc_car);
        // The controls stay disabled until drawTrack has markers to step through.
        setControlsEnabled(false);//置为false
        updateSeekBarRange();
    }

    private void setControlsEnabled(boolean isEnable) {
        btnAdd.setEnabled(isEnable);
        btnReduce.setEnabled(isEnable);
        seekBar.setEnabled(isEnable);
    }

    /**
     * Scratch objects for drawTrack's distance and bearing calls; both are overwritten before each
     * use and carry nothing between calls.
     */
    Location startLocation = new Location("");
    Location endLocation = new Location("");

    private void reverseGeocode(double lat, double lng) {
        final String latLng = lat + "," + lng;
        final AddressDao dao = AddressDao.getInstance(this);
        // Addresses are cached under the "lat,lng" text built from the raw doubles; a hit is
        // applied at once, with no dialog or request.
        String address = dao.getAddress(latLng);
        if (!TextUtils.isEmpty(address)) {
            setAddress(address);
            return;
        }
        showLoadingDialog(this);
        RequestBuilder builder = HttpManager.newGetBuilder();
        builder.url("https://maps.googleapis.com/maps/api/geocode/json");
        GetRequestBuilder getBuilder = (GetRequestBuilder) builder;
        getBuilder.addParam("latlng", latLng);
        // The API key comes from manifest meta-data, and results use the device locale's language.
        getBuilder.addParam("key", SystemUtils.getMetaData(this, "geolocation.api.API_KEY"));
        getBuilder.addParam("language", Locale.getDefault().getLanguage());//指定语言为本地语言
        getBuilder.tag(this);
        HttpRequest getRequest = getBuilder.build();
        getRequest.connTimeout(10000L);
        getRequest.readTimeout(10000L);
        getRequest.writeTimeout(10000L);
        getRequest.execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int code, String message) {
                dismissLoadingDialog();
                // Once the activity has left the stack the response is dropped, and no cache entry
                // is saved either.
                if (!ActivityStack.hasActivity(LocationTrackActivity.class)) {
                    return;
                }
                String content = "";
                // A non-zero code leaves content empty. setAddress("") then gives the point an
                // empty address, so the window shows the failure text and the next selection of
                // that point asks again.
                if (code == 0) {//成功
                    content = JsonBeanParser.parseFormattedAddress(response);
                    if (!TextUtils.isEmpty(content)) {
                        dao.saveAddress(latLng, content);
                    }
                    AppLog.logInfo("获取到的地址为：" + content);
                }
                // setAddress gives the address to the selected point: an answer for a point that is
                // no longer selected (the seek bar's setMax selects point 0 first) is only cached.
                LocBean selected = locations != null && selectedIndex < locations.size() ? locations.get(selectedIndex) : null;
                if (selected == null || !latLng.equals(selected.lat + "," + selected.lng)) return;
                setAddress(content);
            }
        });
    }

    /**
     * On success the parsed list replaces locations entirely and the track is redrawn; on failure
     * the previous track stays and the server message is shown.
     */
    private void loadTrackData() {
        showLoadingDialog(this);
        RequestBuilder builder = HttpManager.newPostBuilder();
        builder.url("http://app.example/api/index.php/locate/locus");
        PostRequestBuilder postBuilder = (PostRequestBuilder) builder;
        postBuilder.addParam("imei", device.imei);
        postBuilder.addParam("day", selectedDay + "");
        postBuilder.tag(this);
        HttpRequest request = postBuilder.build();
        request.execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int code, String message) {
                dismissLoadingDialog();
                if (code == 0) {
                    locations = JsonBeanParser.parseLocList(response);
                    drawTrack();
                } else {
                    showToast(message);
                }
            }
        });
    }

    private void selectLocation(final int progress) {
        // A progress value beyond the list is only logged. A point without an address disables the
        // controls until setAddress re-enables them; a point with one is shown at once.
        if (locations != null && !locations.isEmpty() && progress < locations.size()) {
            selectedIndex = progress;
            final LocBean loc = locations.get(selectedIndex);
            //没有地址,根据经纬度得到对应地址
            if (TextUtils.isEmpty(loc.address)) {
                setControlsEnabled(false);//把按钮禁用掉，解析完后再启用
                reverseGeocode(loc.lat, loc.lng);
            } else {
                showMarkerInfo(progress);
            }
        } else {
            AppLog.logInfo("progress > mLocBeans.size() ");
        }
    }

    private void drawTrack() {
        //每次绘制轨迹之前移除上次所有的Marker和Line
        map.clear();
        if (locations == null || locations.isEmpty()) {
            showToast(R.string.no_data);
            return;
        }
        int size = locations.size();
        if (markers == null) {
            markers = new ArrayList<>(size);
        } else {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }

        trackLine = new PolylineOptions();
        trackLine.color(getResources().getColor(R.color.colorPrimary));
        trackLine.width(DisplayUtils.dpToPx(3.0f));
        ArrayList<LatLng> latLngs;
        // Thinning compares each point with the last kept point, not with its raw neighbour. For
        // A, B at 30 m, C at 80 m from A, and D last at 10 m from C, B is dropped, C is kept, and
        // D is kept because it is last, giving A, C, D.
        LocBean compareLoc = locations.get(0);  //第一个位置信息
        LocBean tempLocBean;
        double distance; //2点间距
        LatLng tempLatLng;
        /**过滤掉小距离的数据**/
        latLngs = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            tempLocBean = locations.get(i);
            if (i == 0) {
                latLngs.add(new LatLng(tempLocBean.lat, tempLocBean.lng));
            } else {
                startLocation.setLatitude(compareLoc.lat);
                startLocation.setLongitude(compareLoc.lng);
                endLocation.setLatitude(tempLocBean.lat);
                endLocation.setLongitude(tempLocBean.lng);
                distance = startLocation.distanceTo(endLocation);
                // distanceTo returns metres; the first and last points are always kept.
                if (i == size - 1 || distance > 50) {
                    latLngs.add(new LatLng(tempLocBean.lat, tempLocBean.lng));
                    compareLoc = tempLocBean;  //赋给下一个的将要比较的点
                } else {
                    // Dropped points are also removed from locations so it stays aligned with
                    // latLngs; i is stepped back so the next point, shifted into this slot, is
                    // examined.
                    locations.remove(i);
                    --size;
                    i--;
                }
            }
        }


        trackLine.addAll(latLngs);
        map.addPolyline(trackLine);//画线
        size = 0;
        int zIndex = 0;
        //打点并加入到集合中去
        double angle = 0;
        // Each marker is turned toward the next kept point by bearingTo, in degrees clockwise from
        // north, while the last marker keeps 0; zIndex is the marker's position and becomes its
        // tag.
        for (LatLng latlng : latLngs) {
            size = latLngs.size();
            tempLatLng = null;
            //最后一个点不需要设置角度
            if (zIndex != size - 1) {
                tempLatLng = latLngs.get(zIndex + 1);
            }
            angle = 0;
            if (null != tempLatLng) {
                startLocation.setLatitude(latlng.latitude);
                startLocation.setLongitude(latlng.longitude);
                endLocation.setLatitude(tempLatLng.latitude);
                endLocation.setLongitude(tempLatLng.longitude);
                angle = startLocation.bearingTo(endLocation);
            }
            Marker marker = map.addMarker(new MarkerOptions().position(latlng).
                    icon(markerIcon).rotation((float) angle).anchor(0.5f, 0.5f));
            marker.setInfoWindowAnchor(0.5f, 0.5f);
            marker.setTag(zIndex);
            markers.add(marker);
            zIndex++;
        }
        setControlsEnabled(true);//将ISEnable置为TRUE
        updateSeekBarRange();
    }

    private void showMarkerInfo(int progress) {
        // Closes the dialog opened by loadTrackData or reverseGeocode, including on the early
        // return below.
        dismissLoadingDialog();
        if (markers == null || markers.isEmpty()) {
            return;
        }
        // The previously focused marker is given the plain icon again before the new one is
        // focused.
        if (previousIndex >= 0 && previousIndex < markers.size()) {//置上一个为默认图标
            Marker preMarker = markers.get(previousIndex);
            if (preMarker != null) {
                preMarker.setIcon(markerIcon);
            }
        }
        AppLog.logInfo("showInfoWindow  progress = " + progress);
        if (progress >= 0 && progress < markers.size()) {
            Marker selectedMarker = markers.get(progress);
            this.selectedMarker = selectedMarker;
            // Centres on the focused marker at zoom 17 without animation.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(selectedMarker.getPosition(), 17);
            map.moveCamera(cameraUpdate);
            selectedMarker.setIcon(markerIcon);
            selectedMarker.showInfoWindow();
            previousIndex = progress;
        }
    }

    protected void setAddress(final String address) {
        // The address, even an empty one, is written into the selected LocBean, so the info window
        // and later selections see it.
        if (locations != null && !locations.isEmpty() && selectedIndex < locations.size()) {
            setControlsEnabled(true);
            LocBean temp;
            temp = locations.get(selectedIndex);
            temp.address = address;
            showMarkerInfo(selectedIndex);
        }
    }
}
