/*
 * Base activity that hosts a map fragment and finds the device position through either Google's
 * fused location client or the platform LocationManager. initViews, run from the base onCreate,
 * requests the map; onMapReady stores it, obtains LocationManager, requests location permissions
 * and then calls onLocationPermissionGranted. startGoogleLocation connects a GoogleApiClient whose
 * onConnected starts fused updates, while startSystemLocation uses the last known fix and then
 * provider updates. Both paths end in handleLocation, which drops unchanged coordinates, moves the
 * camera and calls onLocationUpdated. The locating flag blocks overlapping starts, and a null
 * LatLng passed to onLocationUpdated signals that no position was obtained.
 */
package com.torbevio.wefam.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.dialog.CommonDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.PermissionUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * 已经获取GoogleMap对象的Activity，及其业务逻辑抽象
 */
@SuppressLint("MissingPermission")
public abstract class BaseGoogleMapActivity extends BaseFragmentActivity
        implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * 显示在地图上面的对象
     */
    protected GoogleMap googleMap;
    /**
     * 谷歌定位相关，初始化位置数据
     */
    protected GoogleApiClient apiClient;
    /**
     * 定位提供者
     */
    protected String locationProvider;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private LocationListener locationListener;
    /**
     * Main-looper handler created in initViews; fused location results are delivered on its
     * looper.
     */
    protected Handler handler;
    /**
     * 定位间隔默认10秒
     */
    private int locationInterval = 10000;
    /**
     * Also the minimum time in milliseconds between LocationManager updates in
     * requestProviderUpdates.
     */
    private int fastestInterval = 5000;
    /**
     * Built once by ensureNetworkProvider; while it is set, later calls don't show it again.
     */
    private CommonDialog locationSettingsDialog;
    /**
     * Records which path opened location settings: true retries startSystemLocation in
     * onActivityResult, false retries startGoogleLocation.
     */
    private boolean useLastKnownLocation;
    /**
     * 定位开关打开请求标识
     */
    private static final int LOCATION_SETTTINGS_REQ_CODE = 258;
    /**
     * 记录定位机构对象
     */
    private LocationManager locationManager;
    /**
     * 记录谷歌服务是否可用
     */
    private boolean googlePlayAvailable;
    /**
     * 位置坐标
     */
    protected LatLng currentLatLng;
    /**
     * 正在定位
     */
    protected boolean locating;

    /**
     * 当前位置更新回调
     */
    public abstract void onLocationUpdated(LatLng latLng, boolean fromUpdate);

    /**
     * 获取到地理位置权限
     */
    public abstract void onLocationPermissionGranted();

    /**
     * 谷歌手机服务是否可用
     */
    public abstract boolean isGooglePlayAvailable();

    /**
     * 处理位置信息数据
     */
    private void handleLocation(Location location, boolean fromUpdate) {
        if (location == null) {
            return;
        }
        //纬度(地理坐标)
        double lat = location.getLatitude();
        //经度
        double lng = location.getLongitude();
        AppLog.logInfo("获取到地址： 纬度 = " + lat + " 经度 = " + lng);
        // Coordinates are compared exactly. A fix equal to the stored one, e.g. 31.2/121.5 twice,
        // returns here without moving the camera or calling onLocationUpdated, so subclasses only
        // hear about changes.
        if (currentLatLng != null) {
            if (lng != currentLatLng.longitude || lat != currentLatLng.latitude) {
                currentLatLng = new LatLng(lat, lng);
            } else {
                return;
            }
        } else {
            currentLatLng = new LatLng(lat, lng);
        }
        // googleMap is assigned in onMapReady, so handling a fix requires the map to be ready
        // first.
        moveCamera(currentLatLng);
        onLocationUpdated(currentLatLng, fromUpdate);
    }

    /**
     * 移动地图镜头
     */
    protected void moveCamera(LatLng latLng) {
        // Zoom level 15 is applied on every move, replacing whatever zoom the map had.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * 请求定位更新
     */
    private void requestProviderUpdates() {
        // Skipped until startSystemLocation has chosen a provider. Updates come at most every
        // fastestInterval (5000 ms) and only after 20 m of movement.
        if (!TextUtils.isEmpty(locationProvider)) {
            AppLog.logInfo("locationProvider = " + locationProvider);
            locationManager.requestLocationUpdates(locationProvider, fastestInterval, 20, locationListener);
        }
    }

    /**
     * 启动定位
     */
    protected void startGoogleLocation() {
        // Returns early if a start is already running or the network provider is off; in the
        // latter case ensureNetworkProvider has shown the settings dialog with this path recorded
        // as false. locationManager is assigned only in onMapReady, so this must run after the map
        // is ready.
        if (locating || ensureNetworkProvider(false)) {
            return;
        }
        locating = true;
        AppLog.logInfo("开始谷歌定位");
        // 判断手机是否有Google服务
        if (!CommonUtils.isGooglePlayAvailable(this)) {
            // A null LatLng tells the subclass that locating failed; locating is cleared so a
            // later call can try again.
            showToast(R.string.gms_not_available);
            onLocationUpdated(null, true);
            locating = false;
            return;
        }
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        //初始化GoogleApiClient
        initGoogleApiClient();
        // connect() on a client that is already connected starts nothing new, so that case calls
        // onConnected directly to begin updates.
        if (apiClient.isConnected()) {
            onConnected(null);
        } else {
            //执行连接调用
            apiClient.connect();
        }
    }

    /**
     * 开启定位监听
     */
    protected void startLocationUpdates() {
        // Clears locating and bails out when the client is absent or not connected, the activity
        // is finishing, or it has left ActivityStack. onRestart also calls this, and before any
        // connection exists this check stops it there.
        if (apiClient == null || !apiClient.isConnected() || isFinishing() || ActivityStack.findActivity(getClass()) == null) {
            locating = false;
            return;
        }
        AppLog.logInfo("开始定位更新");
        // The callback and request are built once and reused. The handler's main looper delivers
        // results on the UI thread; before initViews creates the handler, the calling thread's
        // looper is used.
        initLocationCallback();
        initLocationRequest();
        try {
            if (fusedLocationClient != null) {
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback,
                        handler != null ? handler.getLooper() : Looper.myLooper());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取谷歌服务数据连接
     */
    private void initGoogleApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
    }

    /**
     * 初始化定位请求响应
     */
    private void initLocationListener() {
        if (locationListener != null) {
            return;
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // With Google Play available, the first fix stops both location sources, so
                // updates are one-shot; otherwise the provider keeps delivering fixes, handled
                // with fromUpdate false.
                locating = false;
                //更新标识，释放LocationManager
                if (googlePlayAvailable) {
                    stopLocationUpdates();
                }
                handleLocation(location, false);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                AppLog.logInfo("onStatusChanged " + "回调： status = " + status);
            }

            @Override
            public void onProviderEnabled(String provider) {
                AppLog.logInfo("onProviderEnabled " + "回调： provider = " + provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                // A disabled provider clears locating so a new start is allowed.
                locating = false;
                AppLog.logInfo("onProviderDisabled " + "回调： provider = " + provider);
            }
        };
    }

    /**
     * 初始化定位回调
     */
    private void initLocationCallback() {
        if (locationCallback != null) {
            return;
        }
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                // An unavailable location ends the attempt with a null update, the same signal
                // used for a connection failure.
                if (!locationAvailability.isLocationAvailable()) {
                    AppLog.logInfo("定位无效");
                    locating = false;
                    onLocationUpdated(null, true);
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                AppLog.logInfo("获取定位更新结果 onLocationResult = " + (locationResult == null ? " 空" : locationResult.getLastLocation().toString()));
                if (locationResult == null) {
                    return;
                }
                Location location = locationResult.getLastLocation();
                locating = false;
                //更新标识，释放LocationManager
                if (googlePlayAvailable) {
                    stopLocationUpdates();
                }
                handleLocation(location, true);
            }
        };
    }

    /**
     * 创建位置请求
     */
    private void initLocationRequest() {
        if (locationRequest != null) {
            return;
        }
        // Built once with a 10 s interval, a 5 s fastest interval and balanced power priority.
        locationRequest = LocationRequest.create();
        // 10秒间隔.
        locationRequest.setInterval(locationInterval);
        // 如果可以其他应用请求更快的定位更新，标记间隔为5秒.
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * 停止谷歌服务定位
     */
    public void stopLocationUpdates() {
        locating = false;
        // Each removal checks its client and callback for null, so this can run from onStop and
        // onDestroy even when a path was never started.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 开始系统定位
     */
    public void startSystemLocation() {
        if (locating || ensureNetworkProvider(true)) {
            return;
        }
        locating = true;
        // The criteria ask for a coarse, low-power fix without altitude or bearing; with
        // enabledOnly true, getBestProvider returns only an enabled provider.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        locationProvider = locationManager.getBestProvider(criteria, true);
        Location location = locationManager.getLastKnownLocation(locationProvider);//上次位置信息
        if (location != null) {
            AppLog.logInfo("获取到上次的地址");
        }
        //记录下数据
        handleLocation(location, false);
        initLocationListener();
        requestProviderUpdates();
    }

    /**
     * 确保android系统网络定位是否打开
     */
    private boolean ensureNetworkProvider(boolean useLastKnownLocation) {
        //ENABLE NETWORK provider if needed
        boolean isNetworkProvierEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Returns true when the network provider is off, telling the caller to stop. The dialog is
        // built only once, so only the first caller's path choice is stored; later calls return
        // true without showing anything.
        if (!isNetworkProvierEnabled) {
            if (locationSettingsDialog == null) {
                locationSettingsDialog = new CommonDialog(BaseGoogleMapActivity.this, getString(R.string.location_not_available));
                locationSettingsDialog.setOnConfirmListener(this::openLocationSettings);
                this.useLastKnownLocation = useLastKnownLocation;
                locationSettingsDialog.show();
            }
            return true;
        }
        return false;
    }

    private void openLocationSettings(View view) {
        // The result comes back in onActivityResult under LOCATION_SETTTINGS_REQ_CODE.
        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(i, LOCATION_SETTTINGS_REQ_CODE);
    }

    @Override
    protected void initViews() {
        // Runs from the base onCreate. isGooglePlayAvailable is the subclass's answer and decides
        // whether updates stop after the first fix and whether onRestart restarts them. The layout
        // must contain a SupportMapFragment with id map.
        handler = new Handler(getMainLooper());
        googlePlayAvailable = isGooglePlayAvailable();
        //获取地图对象
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_SETTTINGS_REQ_CODE) {
            //从定位设置页面返回后重新定位
            if (useLastKnownLocation) {
                startSystemLocation();
            } else {
                startGoogleLocation();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        AppLog.logInfo("连接成功");
        // Also called directly by startGoogleLocation, with a null bundle, when the client is
        // already connected.
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        AppLog.logInfo("onConnectionFailed : " + result.getErrorMessage());
        showToast(R.string.location_connect_failed);
        // The failure is reported as a null update before any resolution is attempted; 257 is the
        // request code used for the resolution screen.
        locating = false;
        onLocationUpdated(null, true);
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(BaseGoogleMapActivity.this, 257);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            AppLog.logInfo("Connection failed." + "Error code:" + result.getErrorCode());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLog.logInfo("onConnectionSuspended : " + i);
        showToast(R.string.location_conn_suspended);
    }

    @Override
    protected void onDestroy() {
        // The map, API client, both location sources and the settings dialog are released before
        // super, which then closes the loading dialog and cancels tagged requests.
        if (googleMap != null) {
            googleMap.clear();
        }
        //取消地址监听
        if (apiClient != null) {
            apiClient.disconnect();
        }
        stopLocationUpdates();
        DialogUtil.dismiss(locationSettingsDialog);
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        UiSettings mapUiSettings = this.googleMap.getUiSettings();
        // The built-in my-location button, map toolbar and indoor maps are turned off.
        mapUiSettings.setMyLocationButtonEnabled(false);
        mapUiSettings.setMapToolbarEnabled(false);
        this.googleMap.setIndoorEnabled(false);
        //获取地址管理对象
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Neither location path works without a LocationManager, so the activity closes.
        if (locationManager == null) {
            AppLog.logError("数据异常： LocationManager 对象为空");
            finish();
            return;
        }
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // A false return from requestMissingPermissions means nothing was missing, so the grant
        // callback runs at once; otherwise the answer arrives in onRequestPermissionsResult under
        // request code 4096.
        if (!PermissionUtils.requestMissingPermissions(this, 4096, permissions)) {
            onLocationPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4096:
                // Any denied permission finishes the activity. An empty grantResults array leaves
                // allGranted true and calls onLocationPermissionGranted.
                boolean allGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    onLocationPermissionGranted();
                } else {
                    AppLog.logError("没有权限");
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a restart, updates resume only when Google Play is unavailable or no position is
        // known yet.
        if (googlePlayAvailable && currentLatLng != null) {
            return;
        }
        startLocationUpdates();
        requestProviderUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //停止实时更新坐标就可以
        stopLocationUpdates();
    }

    /**
     * 添加标记，ofTop为true时锚点为图片中心，否则为底部中点
     */
    public Marker addMarker(LatLng latLng, BitmapDescriptor descriptor, boolean ofTop) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(descriptor);
        // true centres the icon on the point; false puts the icon's bottom middle on the point, as
        // for a pin. googleMap must already be set by onMapReady.
        if (ofTop) {
            markerOptions.anchor(0.5f, 0.5f);// 覆盖物的图片的锚点
        } else {
            markerOptions.anchor(0.5f, 1.0f);// 覆盖物的图片的锚点
        }
        return googleMap.addMarker(markerOptions);
    }
}
