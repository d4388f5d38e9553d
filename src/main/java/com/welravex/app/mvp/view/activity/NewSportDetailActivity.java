/*
 * Shows one recorded workout. The launching intent gives a record id and start timestamp, which go
 * to the presenter; showRecord then receives the record and fills the totals, three charts and the
 * GPS route. initData picks either the AMap view or the Google Maps view from the language code.
 * The flag useGoogleMap then routes every lifecycle call, point parse and drawing step, so
 * initPage relies on initData having set it already. The route is first animated as screen-space
 * segments in recordPathView over the map, then replaced by a real polyline and end marker. If the
 * record has no sport icon yet, a map snapshot is taken, cropped to a square and saved back
 * through the presenter.
 */
package com.welravex.app.mvp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import app.ble.data.SportDetailData;
import app.band.util.DateUtils;
import app.band.util.SpHelper;
import com.gyf.immersionbar.ImmersionBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.welravex.app.R;
import com.welravex.app.base.ActivityStack;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.behavior.AppBarBehavior;
import com.welravex.app.contract.RecordCommandView;
import com.welravex.app.contract.RecordDataView;
import com.welravex.app.presenter.SleepDataPresenter;
import com.welravex.app.util.BitmapUtils;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.DeviceUtil;
import com.welravex.app.util.ImageLoader;
import com.welravex.app.util.LatLngConverter;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.PathTrail;
import com.welravex.app.widgets.DINCondensedBoldTextView;
import com.welravex.app.widgets.LChartView;
import com.welravex.app.widgets.RecordPathView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Both map screenshot interfaces are implemented so that either map engine's snapshot callback
 * ends in saveSnapshot.
 */
public class NewSportDetailActivity extends BaseBluetoothDataActivity<RecordCommandView> implements
        RecordDataView, AMap.OnMapScreenShotListener, GoogleMap.SnapshotReadyCallback {
    private static final String TAG = NewSportDetailActivity.class.getSimpleName();
    private AppBarLayout appBarLayout;
    private Toolbar sportDetailToolbar;
    private RelativeLayout loadingLayout;
    /**
     * 高德地图布局
     */
    private MapView amapView;
    /**
     * 谷歌地图布局
     */
    private com.google.android.gms.maps.MapView googleMapView;
    private RecordPathView recordPathView;
    private LinearLayout functionLayout;
    private ImageView userIconView;
    private TextView userNameTv;
    private TextView distanceTv;
    private TextView titleTv;
    private TextView timeTv;
    private TextView data1Tv;
    private TextView data2Tv;
    private TextView data3Tv;
    private TextView data4Tv;
    private TextView data5Tv;
    private TextView data6Tv;
    private TextView data7Tv;
    private DINCondensedBoldTextView paceMaxTv;
    private DINCondensedBoldTextView paceAvgTv;
    private DINCondensedBoldTextView paceMinTv;
    private DINCondensedBoldTextView altitudeMaxTv;
    private DINCondensedBoldTextView altitudeAvgTv;
    private DINCondensedBoldTextView altitudeMinTv;
    private LChartView paceChart;
    private LChartView calorieChart;
    private LChartView altitudeChart;
    private LinearLayout calorieChartLayout;
    private LinearLayout paceChartLayout;
    private LinearLayout altitudeChartLayout;
    private AMap aMap;
    /**
     * Route points for AMap mode, in trajectory order, using the coordinates exactly as parsed;
     * filled only when useGoogleMap is false.
     */
    private final List<LatLng> amapPoints = new ArrayList<>();
    private GoogleMap googleMap;
    /**
     * Route points for Google mode, converted from the parsed coordinates by
     * LatLngConverter.toGoogleLatLng; filled only when useGoogleMap is true, so at most one of the
     * two lists is ever non-empty.
     */
    private final List<com.google.android.gms.maps.model.LatLng> googlePoints = new ArrayList<>();
    /**
     * Set from the "timeStamp" extra in handleIntent, 0 when absent, and passed to
     * presenter.setRange together with recordId.
     */
    private long startTimeStamp;
    private long recordId;
    /**
     * True when the language code is anything other than "zh"; decided once in initData, then read
     * by every map-related branch.
     */
    private boolean useGoogleMap;
    /**
     * Runs the delayed route drawing and snapshot tasks; onDestroy removes everything still
     * queued.
     */
    private final Handler handler = new Handler();
    private ImageView locationButton;
    private ImageView mapTypeButton;
    /**
     * Null until showRecord runs; bindChartData, the animation-end callbacks and saveSnapshot all
     * read it, so they must run after showRecord.
     */
    private SportDetailData sportRecord;

    /**
     * Extra keys "id" and "timeStamp" must match the keys read in handleIntent.
     */
    public static void start(Context context, long recordId, long startTimeStamp) {
        Intent intent = new Intent(context, NewSportDetailActivity.class);
        intent.putExtra("id", recordId);
        intent.putExtra("timeStamp", startTimeStamp);

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_sport_detail;
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        // Only the visible map view gets onCreate, the same one that gets pause, resume, save and
        // destroy below; a MapView needs these forwarded to work.
        if (!useGoogleMap) {
            if (amapView != null) {
                amapView.onCreate(savedInstanceState);
            }
        }else {
            if (googleMapView != null) {
                googleMapView.onCreate(savedInstanceState);
            }
        }
        if (null != presenter) {
            // Hands the record identity to the presenter, which is expected to answer through
            // showRecord or onRecordReset.
            presenter.setRange(startTimeStamp, recordId);
        }
        showUserInfo();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (null != intent) {
            // Missing extras fall back to 0 for both the timestamp and the id.
            startTimeStamp = intent.getLongExtra("timeStamp", 0);
            recordId = intent.getLongExtra("id", 0);
        }
    }

    @Override
    protected void initData() {
        amapView = findViewById(R.id.sport_detail_mapView);
        googleMapView = findViewById(R.id.sport_detail_google_mapView);
        appBarLayout = findViewById(R.id.sport_detail_appBar);
        sportDetailToolbar = findViewById(R.id.sport_detail_toolbar);
        RelativeLayout relTitle = findViewById(R.id.sport_detail_title_rel);
        titleTv = findViewById(R.id.sport_detail_title);
        userIconView = findViewById(R.id.sport_detail_user_icon);
        userNameTv = findViewById(R.id.sport_detail_user_name);
        distanceTv = findViewById(R.id.sport_detail_distance);
        timeTv = findViewById(R.id.sport_detail_time);
        data1Tv = findViewById(R.id.sport_detail_data_1_tv);
        data2Tv = findViewById(R.id.sport_detail_data_2_tv);
        data3Tv = findViewById(R.id.sport_detail_data_3_tv);
        data4Tv = findViewById(R.id.sport_detail_data_4_tv);
        data5Tv = findViewById(R.id.sport_detail_data_5_tv);
        data6Tv = findViewById(R.id.sport_detail_data_6_tv);
        data7Tv = findViewById(R.id.sport_detail_data_7_tv);
        paceMaxTv = findViewById(R.id.sport_detail_pace_chart_max);
        paceAvgTv = findViewById(R.id.sport_detail_pace_chart_avg);
        paceMinTv = findViewById(R.id.sport_detail_pace_chart_min);
        altitudeMaxTv = findViewById(R.id.sport_detail_altitude_chart_max);
        altitudeAvgTv = findViewById(R.id.sport_detail_altitude_chart_avg);
        altitudeMinTv = findViewById(R.id.sport_detail_altitude_chart_min);
        paceChart = findViewById(R.id.sport_detail_pace_view);
        calorieChart = findViewById(R.id.sport_detail_calorie_view);
        altitudeChart = findViewById(R.id.sport_detail_altitude_view);
        paceChartLayout = findViewById(R.id.sport_detail_pace_chart);
        calorieChartLayout = findViewById(R.id.sport_detail_calorie_chart);
        altitudeChartLayout = findViewById(R.id.sport_detail_altitude_chart);
        recordPathView = findViewById(R.id.sport_detail_recordPathView);
        functionLayout = findViewById(R.id.sport_detail_function_layout);
        locationButton = findViewById(R.id.sport_detail_location);
        mapTypeButton = findViewById(R.id.sport_detail_map_type);
        loadingLayout = findViewById(R.id.sport_detail_loading);

        locationButton.setOnClickListener(this);
        mapTypeButton.setOnClickListener(this);
        findViewById(R.id.sport_detail_back).setOnClickListener(this);

        // Any language other than "zh" switches the screen to the Google map.
        useGoogleMap = !CommonUtil.getLanguageCode().equals("zh");
        // initMap needs the map views found above and useGoogleMap set; updateLayoutSize needs
        // appBarLayout, the toolbar and functionLayout already looked up.
        initMap();
        updateLayoutSize();
    }

    /**
     * Sizes the app bar, toolbar, map and function row from the screen height. Example: screen
     * 2000 px, status bar 80 px, density 3 (320 dp = 960, 50 dp = 150, 120 dp = 360). App bar =
     * 2000 − 960 + 80 = 1120, toolbar = 150 + 80 = 230, map = 2000 − 80 − 150 = 1770, function row
     * shifted down by 1120 − 360 = 760.
     */
    private void updateLayoutSize() {
        int Statusbar = ImmersionBar.getStatusBarHeight(this);

        int screenHeight = DensityUtils.getScreenHeight(context);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // On devices DeviceUtil.isOppo reports, the status bar height is not added to the app bar
        // height.
        if (DeviceUtil.isOppo()) {
            params.height = screenHeight
                    - DensityUtils.dpToPx(context, 320);
        } else {
            params.height = screenHeight
                    - DensityUtils.dpToPx(context, 320) + Statusbar;
        }

        sportDetailToolbar.getLayoutParams().height = DensityUtils.dpToPx(context,50) + Statusbar;
        View sportDetailMap = amapView;
        sportDetailMap.getLayoutParams().height = screenHeight
                - Statusbar
                - DensityUtils.dpToPx(context,50);

        // Puts the function row 120 dp above the bottom of the app bar, using the same non-OPPO
        // height formula as above.
        functionLayout.setTranslationY(screenHeight
                - DensityUtils.dpToPx(context,320)
                + Statusbar - DensityUtils.dpToPx(context,120));
    }

    /**
     * Google's map arrives asynchronously, so googleMap stays null until the callback runs, and
     * onClick checks for that. The AMap instance is obtained synchronously.
     */
    private void initMap() {
        if (useGoogleMap) {
            amapView.setVisibility(View.GONE);
            googleMapView.setVisibility(View.VISIBLE);
            googleMapView.getMapAsync((map) -> {
                googleMap = map;
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            });
        } else {
            amapView.setVisibility(View.VISIBLE);
            googleMapView.setVisibility(View.GONE);
            aMap = amapView.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            MyLocationStyle style = new MyLocationStyle();
            // Transparent stroke and fill plus showMyLocation(false) keep the location layer
            // enabled below from drawing any dot or accuracy circle.
            style.strokeColor(Color.argb(0, 0, 0, 0));
            style.radiusFillColor(Color.argb(0, 0, 0, 0));
            style.showMyLocation(false);
            aMap.setMyLocationStyle(style);
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        }
    }

    /**
     * Fills the step frequency and stride figures and the pace, calorie and altitude charts from
     * sportRecord's detail strings. A chart's layout is hidden when its string is empty or "0".
     * Each chart's x values are 1..n for comma lists, preceded by a (0, 0) start point.
     */
    private void bindChartData() {
        int duration = sportRecord.getDuration();
        String paceChartDetail = sportRecord.getPaceDetails();
        String caloriesChartDetail = sportRecord.getCalorieDetails();
        String strideDetails = sportRecord.getStrideDetails();
        String stepFrequencyDetails = sportRecord.getStepFrequencyDetails();
        String altitudeChartDetail = sportRecord.getAltitudeDetails();

        String stepFreq;
        // Empty gives "0". A single value may be decimal and is rounded. A comma list must hold
        // integers, since each entry goes through Integer.parseInt. Example "170,180,181": sum
        // 531, 531 / 3 = 177, shown as "177".
        if (TextUtils.isEmpty(stepFrequencyDetails)) {
            stepFreq = "0";
        } else if (!stepFrequencyDetails.contains(",")) {
            stepFreq = "" + Math.round(Double.parseDouble(stepFrequencyDetails));
        } else {
            String[] arr = stepFrequencyDetails.split(",");
            int sum = 0;
            for (String s : arr) {
                sum += Integer.parseInt(s);
            }
            // Multiplying by 1.0f makes the division floating-point, so an average like 530 / 3 =
            // 176.67 rounds to 177 instead of truncating.
            double avg = 1.0f * sum / arr.length;
            stepFreq = "" + Math.round(avg);
        }

        String stride;
        // Same rules as the step frequency above: empty gives "0", a single value is rounded, and
        // a comma list of integers is averaged.
        if (TextUtils.isEmpty(strideDetails)) {
            stride = "0";
        } else if (!strideDetails.contains(",")) {
            stride = "" + Math.round(Double.parseDouble(strideDetails));
        } else {
            String[] arr = strideDetails.split(",");
            int sum = 0;
            for (String s : arr) {
                sum += Integer.parseInt(s);
            }
            double avg = 1.0f * sum / arr.length;
            stride = "" + Math.round(avg);
        }

        data5Tv.setText(stepFreq);
        data6Tv.setText(stride);

        if (TextUtils.isEmpty(paceChartDetail) || paceChartDetail.equals("0")) {
            paceChartLayout.setVisibility(View.GONE);
        } else {
            float max = 0, min = 0, avg = 0;
            List<LChartView.DataPoint> pacePoints = new ArrayList<>();
            // With a single pace value there is one point, whose x is the distance divided by
            // 1000; max, min and avg all equal that value.
            if (!paceChartDetail.contains(",")) {
                LChartView.DataPoint point = new LChartView.DataPoint();
                point.setCalorie(Float.parseFloat(paceChartDetail));
                point.setSpeed((float) sportRecord.getDistance() / 1000);
                pacePoints.add(point);
                avg = max = min = Float.parseFloat(paceChartDetail);
            } else {
                String[] arr = paceChartDetail.split(",");
                List<String> dataStrList = Arrays.asList(arr);
                if (dataStrList.size() > 0) {

                    //add start point
                    LChartView.DataPoint point = new LChartView.DataPoint();
                    point.setCalorie(0);
                    point.setSpeed(0);
                    pacePoints.add(point);

                    float totalValue = 0;
                    // Tracks min, max and the running total over the list; the first entry seeds
                    // both min and max.
                    for (int i = 0; i < dataStrList.size(); i++) {
                        LChartView.DataPoint pace = new LChartView.DataPoint();
                        float f = Float.parseFloat(dataStrList.get(i));  //value
                        pace.setCalorie(f);
                        pace.setSpeed(i + 1);
                        pacePoints.add(pace);
                        if (i == 0) {
                            max = min = f;
                        } else {
                            if (min > f) {
                                min = f;
                            }
                            if (max < f) {
                                max = f;
                            }
                        }
                        totalValue += f;
                    }
                    avg = totalValue / dataStrList.size();
                }
            }
            // The "max" label gets the smallest value and the "min" label the largest, each
            // rounded and then formatted by formatMinutesSeconds. Example "300,360,330": max label
            // from 300, avg from 330, min label from 360.
            paceMaxTv.setText(CommonUtil.formatMinutesSeconds(Math.round(min)));
            paceAvgTv.setText(CommonUtil.formatMinutesSeconds(Math.round(avg)));
            paceMinTv.setText(CommonUtil.formatMinutesSeconds(Math.round(max)));

            // A list of zeros such as "0,0" hides the pace chart even though the string passed the
            // check above.
            if (min == 0 && max == 0 && avg == 0) {
                paceChartLayout.setVisibility(View.GONE);
            } else if (pacePoints.size() > 0) {
                paceChart.setSpeed(pacePoints);
            }
        }

        if (TextUtils.isEmpty(caloriesChartDetail) || caloriesChartDetail.equals("0") || caloriesChartDetail.equals("")) {
            calorieChartLayout.setVisibility(View.GONE);
        } else {
            List<LChartView.DataPoint> caloriePoints = new ArrayList<>();
            // With a single calorie value there is one point, whose x is duration / 60, e.g. 1800
            // becomes 30.
            if (!caloriesChartDetail.contains(",")) {
                LChartView.DataPoint point = new LChartView.DataPoint();
                point.setCalorie(Float.parseFloat(caloriesChartDetail));
                point.setSpeed((float) duration / 60F);
                caloriePoints.add(point);
            } else {
                String[] arr = caloriesChartDetail.split(",");
                List<String> dataStrList = Arrays.asList(arr);
                if (dataStrList.size() > 0) {
                    //add start point
                    LChartView.DataPoint point = new LChartView.DataPoint();
                    point.setCalorie(0);
                    point.setSpeed(0);
                    caloriePoints.add(point);

                    for (int i = 0; i < dataStrList.size(); i++) {
                        LChartView.DataPoint calorie = new LChartView.DataPoint();
                        float f = Float.parseFloat(dataStrList.get(i));  //cal
                        calorie.setCalorie(f);
                        calorie.setSpeed(i + 1);
                        caloriePoints.add(calorie);
                    }

                }
            }
            // A comma list always adds at least the start point, so this check only guards the
            // single-value path in form.
            if (caloriePoints.size() > 0) {
                calorieChart.setCalorieValue(caloriePoints);
            }
        }

        if (TextUtils.isEmpty(altitudeChartDetail) || altitudeChartDetail.equals("0") || altitudeChartDetail.equals("")) {
            altitudeChartLayout.setVisibility(View.GONE);
        } else {
            List<LChartView.DataPoint> altitudePoints = new ArrayList<>();
            float max = 0, min = 0;
            // A single altitude value gives one point at x = duration / 60, with max and min equal
            // to it.
            if (!altitudeChartDetail.contains(",")) {
                LChartView.DataPoint point = new LChartView.DataPoint();
                point.setCalorie(Float.parseFloat(altitudeChartDetail));
                point.setSpeed((float) duration / 60F);
                altitudePoints.add(point);
                max = min = Float.parseFloat(altitudeChartDetail);
            } else {
                String[] arr = altitudeChartDetail.split(",");
                List<String> dataStrList = Arrays.asList(arr);
                if (dataStrList.size() > 0) {

                    //add start point
                    LChartView.DataPoint point = new LChartView.DataPoint();
                    point.setCalorie(0);
                    point.setSpeed(0);
                    altitudePoints.add(point);

                    for (int i = 0; i < dataStrList.size(); i++) {
                        LChartView.DataPoint climb = new LChartView.DataPoint();
                        float f = Float.parseFloat(dataStrList.get(i));  //value
                        climb.setCalorie(f);
                        climb.setSpeed(i + 1);
                        altitudePoints.add(climb);
                        if (i == 0) {
                            max = min = f;
                        } else {
                            if (max < f) {
                                max = f;
                            }

                            if (min > f) {
                                min = f;
                            }
                        }
                    }
                }
            }
            altitudeMaxTv.setText(String.valueOf(Math.round(max)));
            // The middle label shows the absolute, rounded spread max − min, not an average.
            // Example "12,20,15" gives labels 20, 8 and 12.
            altitudeAvgTv.setText(String.valueOf(Math.abs(Math.round(max - min))));
            altitudeMinTv.setText(String.valueOf(Math.round(min)));

            if (altitudePoints.size() > 0) {
                altitudeChart.setClimbValue(altitudePoints);
            }
        }
    }

    /**
     * Falls back to the string_sport_user text when no "username" is stored, and to the default
     * icon when "userIcon" is empty.
     */
    private void showUserInfo() {
        String username = (String) SpHelper.get(context, "username",
                getString(R.string.string_sport_user));
        userNameTv.setText(username);

        String userIcon = (String) SpHelper.get(context, "userIcon", "");
        if (!TextUtils.isEmpty(userIcon)) {
            try {
                // The stored icon is the file UserCenterActivity saved; one that cannot be read falls back to the default avatar.
                ImageLoader.getInstance(context).load(BitmapUtils.loadBitmap(userIcon), userIconView);
            } catch (Exception e) {
                userIconView.setImageResource(R.mipmap.ic_user_icon_default);
            }
        } else {
            userIconView.setImageResource(R.mipmap.ic_user_icon_default);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Handles the back and location buttons here; mapTypeButton is registered in initData but
        // has no case.
        switch (view.getId()) {
            case R.id.sport_detail_back:
                // If MainActivity is not already in the activity stack it is started first, so
                // closing this screen still leaves the main screen behind.
                if (ActivityStack.getInstance().getActivity(MainActivity.class) == null) {
                    MainActivity.start(this);
                }
                finish();
                break;
            case R.id.sport_detail_location:
                // Fits the camera to every route point of the active map; the Google branch uses
                // 500 px padding and the AMap branch 400 px. With no points, or before the Google
                // map is ready, nothing happens.
                if (useGoogleMap) {
                    if (googleMap != null && googlePoints.size() > 0) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (com.google.android.gms.maps.model.LatLng latLng : googlePoints) {
                            builder.include(latLng);
                        }
                        googleMap.animateCamera(
                                CameraUpdateFactory.newLatLngBounds(builder.build(), 500));
                    }
                } else {
                    if (aMap != null && amapPoints.size() > 0) {
                        com.amap.api.maps.model.LatLngBounds.Builder builder = new com.amap.api.maps.model.LatLngBounds.Builder();
                        for (int i = 0; i < amapPoints.size(); i++) {
                            LatLng latLng = amapPoints.get(i);
                            builder.include(latLng);
                        }
                        aMap.animateCamera(com.amap.api.maps.CameraUpdateFactory
                                .newLatLngBounds(builder.build(), 400));
                    }
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!useGoogleMap) {
            if (amapView != null) {
                amapView.onDestroy();
            }
        } else {
            if (googleMapView != null) {
                googleMapView.onDestroy();
            }
        }
        // Drops pending draw and snapshot tasks so they cannot touch the maps after the views are
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!useGoogleMap) {
            if (amapView != null) {
                amapView.onPause();
            }
        } else {
            if (googleMapView != null) {
                googleMapView.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!useGoogleMap) {
            if (amapView != null) {
                amapView.onResume();
            }
        } else {
            if (googleMapView != null) {
                googleMapView.onResume();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!useGoogleMap) {
            if (amapView != null) {
                amapView.onSaveInstanceState(outState);
            }
        } else {
            if (googleMapView != null) {
                googleMapView.onSaveInstanceState(outState);
            }
        }
    }

    /**
     * The single-argument variant does nothing; AMap snapshots are handled by the two-argument
     * variant below.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap) {
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {
        // The status is only logged; the bitmap is saved whatever the status, and saveSnapshot
        // returns early on null.
        LogHelper.verbose(TAG, "onMapScreenShot = " + status);
        saveSnapshot(bitmap);
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        LogHelper.verbose(TAG, "onSnapshotReady");
        saveSnapshot(bitmap);
    }

    /**
     * Replaces the map with the gray path placeholder and hides the map buttons. This matches the
     * no-points branch of showRecord, except that the Google view's visibility is left as it is.
     */
    @Override
    public void onRecordReset() {
        loadingLayout.setVisibility(View.GONE);
        amapView.setVisibility(View.GONE);
        recordPathView.setVisibility(View.VISIBLE);
        recordPathView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_C4C4C4));
        mapTypeButton.setVisibility(View.GONE);
        locationButton.setVisibility(View.GONE);
    }

    @Override
    protected RecordCommandView createPresenter() {
        // The presenter is built with this activity, which serves as its RecordDataView for
        // showRecord and onRecordReset.
        return new SleepDataPresenter(this);
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

    /**
     * Fills the text fields, parses the trajectory, starts the map drawing and binds the charts.
     */
    @Override
    public void showRecord(SportDetailData record) {
        LogHelper.info(TAG, "onResponseSportDataSuccess = " + record.toString());
        sportRecord = record;

        distanceTv.setText(String.valueOf(
                CommonUtil.roundDecimal((record.getDistance() / 1000.0), 2)));
        data4Tv.setText(String.valueOf(record.getStepNumber()));
        data3Tv.setText(String.valueOf(CommonUtil.roundDecimal(record.getCalorie(), 2)));
        data1Tv.setText(DateUtils.formatDuration(record.getDuration()));
        data2Tv.setText(CommonUtil.formatMinutesSeconds(record.getPace()));
        timeTv.setText(DateUtils.format(record.getSportTimes(), "yyyy-MM-dd HH:mm"));

        String[] sportName = getResources().getStringArray(R.array.sport_detail_type);
        // Sport type indexes the sport_detail_type array directly, so it must be within the
        // array's bounds.
        titleTv.setText(sportName[record.getSportType()]);

        data7Tv.setText(String.valueOf(
                CommonUtil.roundDecimal(record.getSpeed(), 2)));
        // Trajectory format is comma-separated "lat|lng" entries, e.g. "22.5|113.9,22.6|114.0"
        // gives two points. Entries without "|" or with fewer than two parts are skipped. A string
        // with no comma at all yields no points.
        if (!TextUtils.isEmpty(record.getSportTrajectoryDetails())) {
            String sportTrajectoryDetails = record.getSportTrajectoryDetails();
            LogHelper.verbose(NewSportDetailActivity.class.getSimpleName(),
                    "detail = " + record.getSportTrajectoryDetails());
            if (sportTrajectoryDetails.contains(",")) {
                String[] pointsStr = sportTrajectoryDetails.split(",");
                if (pointsStr.length > 0) {
                    for (String lngStr : pointsStr) {
                        if (lngStr.contains("|")) {
                            String[] ll = lngStr.split("\\|");
                            if (ll.length >= 2) {
                                double lat = Double.parseDouble(ll[0]);
                                double lng = Double.parseDouble(ll[1]);
                                if (!useGoogleMap) {
                                    amapPoints.add(new LatLng(lat, lng));
                                } else {
                                    googlePoints.add(
                                            LatLngConverter.toGoogleLatLng(context, new LatLng(lat, lng)));
                                }
                            }
                        }
                    }
                }
            }
        }

        // No usable points: the gray placeholder replaces both maps, and the location and map-type
        // buttons are hidden.
        if (amapPoints.size() <= 0 && googlePoints.size() <= 0) {
            loadingLayout.setVisibility(View.GONE);
            amapView.setVisibility(View.GONE);
            googleMapView.setVisibility(View.GONE);
            recordPathView.setVisibility(View.VISIBLE);
            recordPathView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_C4C4C4));
            mapTypeButton.setVisibility(View.GONE);
            locationButton.setVisibility(View.GONE);
        } else if (useGoogleMap) {
            // Collects screen-pixel segments that recordPathView animates over the map before the
            // real polyline is added.
            PathTrail pathTrail = new PathTrail(this);
            // Drawing waits for the map to finish loading, then 2000 ms more, before the camera
            // is moved below. The screen projection of each point depends on the final camera
            // position.
            googleMapView.getMapAsync(map -> map.setOnMapLoadedCallback(
                    () -> handler.postDelayed(() -> {
                        LatLngBounds.Builder builder =
                                new LatLngBounds.Builder();
                        for (com.google.android.gms.maps.model.LatLng latLng : googlePoints) {
                            builder.include(latLng);
                        }
                        // Gestures stay off while the overlay animates, because the segments are
                        // fixed screen coordinates and would stop matching the map if it moved.
                        googleMap.getUiSettings().setAllGesturesEnabled(false);
                        int screenWidth =
                                getResources().getDisplayMetrics().widthPixels;
                        int screenHeight =
                                getResources().getDisplayMetrics().heightPixels;
                        // Padding is 30% of the shorter screen side, e.g. 1080 × 2340 gives 324
                        // px.
                        int min = Math.min(screenWidth, screenHeight);

                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                                        screenWidth,
                                        screenHeight,
                                        (int) (min * 0.3)));

                        // each point is joined to the next one
                        for (int i = 0; i < googlePoints.size(); ) {
                            Point startPoint =
                                    googleMap.getProjection()
                                            .toScreenLocation(googlePoints.get(i));
                            i++;
                            if (i < googlePoints.size()) {
                                Point endPoint =
                                        googleMap.getProjection()
                                                .toScreenLocation(googlePoints.get(i));
                                // Start and end colors are the same resource, so every segment is
                                // one solid color.
                                int startColor = ContextCompat.getColor(context,
                                        R.color.color_F4862E);
                                int endColor = ContextCompat.getColor(context,
                                        R.color.color_F4862E);
                                pathTrail.addSegment(startPoint, endPoint, startColor,
                                        endColor);
                            }
                        }
                        loadingLayout.setVisibility(View.GONE);

                        // The start marker is added as soon as drawing begins; the end marker
                        // waits for the path animation to finish.
                        googleMap.addMarker(
                                new MarkerOptions()
                                        .position(googlePoints.get(0))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_start))
                                        .anchor(0.5F, 0.5F));
                        recordPathView.setPath(pathTrail);
                        recordPathView.setOnAnimEnd(
                                () -> {
                                    // The animation can finish after the user has left; the check
                                    // stops map changes on a finishing activity.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    recordPathView.setVisibility(View.GONE);
                                    // INVISIBLE rather than GONE keeps the map-type button's space
                                    // in the layout while hiding it.
                                    mapTypeButton.setVisibility(View.INVISIBLE);
                                    locationButton.setVisibility(View.VISIBLE);
                                    googleMap.addMarker(
                                            new MarkerOptions()
                                                    .position(googlePoints.get(googlePoints.size() - 1))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_location))
                                    );
                                    PolylineOptions options =
                                            new PolylineOptions()
                                                    .zIndex(1000)
                                                    .width(10)
                                                    .color(ContextCompat.getColor(context,
                                                            R.color.color_F4862E))
                                                    .addAll(googlePoints);
                                    googleMap.addPolyline(options);
                                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                                    // The snapshot is taken only for records without a stored
                                    // icon, 2000 ms after the polyline is added; the result
                                    // arrives in onSnapshotReady.
                                    if (TextUtils.isEmpty(sportRecord.getSportIcon())) {
                                        handler.postDelayed(() -> googleMap.snapshot(this), 2000);
                                    }
                                });
                    }, 2000)));
        } else {
            // The AMap camera animation to the route bounds starts at once. The points are
            // projected only after the map has loaded and 2000 ms more, so they reflect the camera
            // at that moment.
            com.amap.api.maps.model.LatLngBounds.Builder builder = new com.amap.api.maps.model.LatLngBounds.Builder();
            for (int i = 0; i < amapPoints.size(); i++) {
                LatLng latLng = amapPoints.get(i);
                builder.include(latLng);
            }
            aMap.setMapTextZIndex(0);
            aMap.getUiSettings().setAllGesturesEnabled(false);
            aMap.animateCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), 400));

            PathTrail pathTrail = new PathTrail(this);
            aMap.setOnMapLoadedListener(
                    () -> handler.postDelayed(() -> {
                        // A 500 ms linear scale from 0 to 1, shared by the start and end markers
                        // so both pop in.
                        ScaleAnimation animation1 = new ScaleAnimation(0, 1, 0, 1);
                        animation1.setInterpolator(new LinearInterpolator());
                        animation1.setDuration(500);

                        // each point is joined to the next one
                        for (int i1 = 0; i1 < amapPoints.size(); ) {
                            Point startPoint =
                                    aMap.getProjection().toScreenLocation(amapPoints.get(i1));
                            i1++;
                            if (i1 < amapPoints.size()) {
                                Point endPoint =
                                        aMap.getProjection().toScreenLocation(amapPoints.get(i1));
                                int startColor = ContextCompat.getColor(context,
                                        R.color.color_F4862E);
                                int endColor = ContextCompat.getColor(context,
                                        R.color.color_F4862E);
                                // Segments are built the same way as in the Google branch: each
                                // point joins the next, one solid color.
                                pathTrail.addSegment(startPoint, endPoint, startColor, endColor);
                            }
                        }
                        loadingLayout.setVisibility(View.GONE);
                        Marker start = aMap.addMarker(new com.amap.api.maps.model.MarkerOptions()
                                .position(amapPoints.get(0))
                                .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_start))
                                .anchor(0.5F, 0.5F));
                        start.setAnimation(animation1);
                        start.startAnimation();
                        recordPathView.setPath(pathTrail);
                        recordPathView.setOnAnimEnd(
                                () -> {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    recordPathView.setVisibility(View.GONE);
                                    mapTypeButton.setVisibility(View.INVISIBLE);
                                    locationButton.setVisibility(View.VISIBLE);
                                    Marker marker =
                                            aMap.addMarker(
                                                    new com.amap.api.maps.model.MarkerOptions()
                                                            .position(amapPoints.get(amapPoints.size() - 1))
                                                            .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_location)));
                                    marker.setAnimation(animation1);
                                    marker.startAnimation();
                                    com.amap.api.maps.model.PolylineOptions options =
                                            new com.amap.api.maps.model.PolylineOptions()
                                                    .zIndex(1000)
                                                    .width(10)
                                                    .useGradient(true)
                                                    .color(ContextCompat.getColor(context,
                                                            R.color.color_F4862E))
                                                    .addAll(amapPoints);
                                    aMap.addPolyline(options);
                                    aMap.getUiSettings().setAllGesturesEnabled(true);
                                    if (TextUtils.isEmpty(sportRecord.getSportIcon())) {
                                        // For records without an icon, the AMap screenshot is
                                        // requested 2000 ms after the polyline; it arrives in
                                        // onMapScreenShot(Bitmap, int).
                                        handler.postDelayed(() -> aMap.getMapScreenShot(this), 2000);
                                    }
                                });
                    }, 2000));
        }

        // Charts are bound right away, while the map drawing above only runs later from the posted
        // callbacks.
        bindChartData();

        // When all three charts are hidden, app bar scrolling is turned off, since there is no
        // chart content to reveal.
        if (paceChartLayout.getVisibility() == View.GONE &&
                altitudeChartLayout.getVisibility() == View.GONE &&
                calorieChartLayout.getVisibility() == View.GONE) {

            AppBarBehavior behavior =
                    (AppBarBehavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams())
                            .getBehavior();
            if (behavior != null) {
                behavior.setScrollEnabled(false);
            }

        }
    }

    /**
     * Crops the snapshot to a centered square and stores it as the record's sport icon. Example
     * 1080 × 1920: side 1080, x = 0, y = (1920 − 1080) / 2 = 420.
     */
    private void saveSnapshot(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bitmapSize = Math.min(width, height);
        int x = 0;
        int y = 0;
        if (width > height) {
            x = (width - height) / 2;
        } else {
            y = (height - width) / 2;
        }
        Bitmap output =
                Bitmap.createBitmap(bitmap, x, y, bitmapSize, bitmapSize, null, false);
        if (output != null) {
            // The icon is encoded with BitmapUtils.encode and saved only when a presenter exists;
            // otherwise the crop is discarded.
            if (presenter != null) {
                sportRecord.setSportIcon(BitmapUtils.encode(output));
                presenter.saveRecord(sportRecord);
            }
        }
        // Bitmap.createBitmap may return the source itself when the crop covers the whole image,
        // so the source is recycled only when it is a separate object.
        if (!bitmap.equals(output) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
