/*
 * Runs a live workout screen: it starts SportService, receives its timer, distance, calorie, pace
 * and GPS updates as KeyValue events on EventBus, writes the figures into text views and draws the
 * route on one of two map engines. The engine is picked once in initData from the language code,
 * and every map step branches on useGoogleMap, with the point lists and route options holding what
 * has been drawn so far. The buttons post start, pause and stop commands back over the bus, and
 * two slide controls confirm ending and unlocking. Lifecycle callbacks forward to whichever map
 * view is in use. initPage relies on useGoogleMap already having been set by initData.
 */
package com.welravex.app.mvp.view.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.ble.data.SportDetailData;
import app.band.util.DateUtils;
import com.gyf.immersionbar.ImmersionBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.welravex.app.R;
import com.welravex.app.base.ActivityStack;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.contract.UserDataView;
import com.welravex.app.contract.VolumeCommandView;
import com.welravex.app.event.KeyValue;
import com.welravex.app.presenter.HeartRatePresenter;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.LatLngConverter;
import com.welravex.app.mvp.view.service.SportService;
import com.welravex.app.widgets.NewRoundAnimationView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * createPresenter returns a HeartRatePresenter where a VolumeCommandView is expected, so that
 * presenter must be assignable to VolumeCommandView; the activity passes itself as the
 * UserDataView.
 */
public class NewSportActivity extends BaseBluetoothDataActivity<VolumeCommandView> implements UserDataView {
    private TextView distanceText;
    private TextView calorieText;
    private TextView timeText;
    private TextView paceText;
    private ImageView lockButton;
    private NewRoundAnimationView endAnimationView;
    private ImageView pauseButton;
    private ImageView startButton;
    private NewRoundAnimationView lockAnimationView;
    private TextureMapView amapView;
    private RelativeLayout startPauseLayout;
    private MapView googleMapView;
    /**
     * Points in the AMap coordinate frame received so far. It is not final because a reset_latLng
     * event replaces it with the list carried by the event.
     */
    private ArrayList<LatLng> amapPoints = new ArrayList<>();
    /**
     * Points already converted with LatLngConverter. They are collected even before the
     * asynchronously loaded Google map exists, so its ready callback can draw them.
     */
    private final ArrayList<com.google.android.gms.maps.model.LatLng> googlePoints = new ArrayList<>();
    private boolean useGoogleMap;
    /**
     * Set true by the pause button and false by the start button. animateResume reads it to
     * restore either the two-button paused layout or the one-button running layout.
     */
    private boolean paused;
    /**
     * Marker for the current position, created on the first drawable update and only moved after
     * that.
     */
    private Marker amapLocationMarker;
    private com.google.android.gms.maps.model.Marker googleLocationMarker;
    /**
     * Marker for the first fix, created once and only moved after that.
     */
    private Marker amapStartMarker;
    private com.google.android.gms.maps.model.Marker googleStartMarker;
    /**
     * The route options double as the store of drawn points: they are appended to and cleared,
     * then handed to the polylines.
     */
    private PolylineOptions amapRouteOptions;
    private com.google.android.gms.maps.model.PolylineOptions googleRouteOptions;
    /**
     * Created once the route has at least two points and later refreshed through setPoints instead
     * of adding new lines.
     */
    private Polyline amapPolyline;
    private com.google.android.gms.maps.model.Polyline googlePolyline;
    private AMap aMap;
    private GoogleMap googleMap;
    /**
     * Last distance from the service, divided by 1000 for display. At zero or below it also
     * selects the save dialog's message and makes confirming leave at once.
     */
    private double mileage;
    /**
     * Used until onWindowFocusChanged measures the layout and replaces it with a width-based
     * value.
     */
    private int buttonOffset = 150;

    /**
     * Both slide controls only act on a state change to 1. On the end control that opens the save
     * dialog, and on the lock control it unlocks through animateResume. The start callbacks are
     * ignored.
     */
    private void bindSlideListeners() {
        endAnimationView.setOnRecordListener(new com.welravex.app.widgets.NewRoundAnimationView.RecordListener() {
            @Override
            public void onRecordStart() {
            }
            
            @Override
            public void onRecordStateChanged(int state) {
                if (state == 1) {
                    showSaveDialog();
                }
            }
        });
        lockAnimationView.setOnRecordListener(new com.welravex.app.widgets.NewRoundAnimationView.RecordListener() {
            @Override
            public void onRecordStart() {
            }
            
            @Override
            public void onRecordStateChanged(int state) {
                if (state == 1) {
                    animateResume();
                }
            }
        });
    }
    
    /**
     * Configures only the engine in use and hides the other view. AMap is set up synchronously
     * behind an aMap null guard, so a repeated call does not add a second polyline or location
     * layer. Google Maps arrives through getMapAsync, so googleMap stays null until the callback
     * runs, and the null checks in the Google helpers skip drawing until then.
     */
    private void initMapView() {
        if(!useGoogleMap){
            amapView.setVisibility(View.VISIBLE);
            googleMapView.setVisibility(View.GONE);

            // The options are rebuilt on every call, independently of the aMap guard, with a
            // two-colour list and a 15 pixel width.
            amapRouteOptions = new PolylineOptions();
            amapRouteOptions.width(15);
            List<Integer> colors = new ArrayList<>();
            colors.add(ContextCompat.getColor(context, R.color.color_F4862E));
            colors.add(ContextCompat.getColor(context, R.color.color_FC684B));
            amapRouteOptions.colorValues(colors);

            if(aMap == null){
                aMap = amapView.getMap();
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                // addAll mutates the options and returns them, so the stored points become part of
                // amapRouteOptions as well as of this first polyline.
                aMap.addPolyline(amapRouteOptions.addAll(amapPoints));
                // The location layer is enabled, but its dot is hidden and its stroke and fill are
                // fully transparent. The route markers are the only visible position indicators.
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
                myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
                myLocationStyle.showMyLocation(false);
                myLocationStyle.describeContents();

                aMap.setMyLocationStyle(myLocationStyle);
                aMap.setMyLocationEnabled(true);
                aMap.setMyLocationType(2);
            }
        }else{
            amapView.setVisibility(View.GONE);
            googleMapView.setVisibility(View.VISIBLE);

            googleRouteOptions = new com.google.android.gms.maps.model.PolylineOptions();
            googleRouteOptions.width(15);
            googleRouteOptions.color(ContextCompat.getColor(context, R.color.color_F4862E));
            // Whatever googlePoints holds when the map becomes ready is drawn as the initial line.
            googleMapView.getMapAsync(map -> {
                googleMap = map;
                googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                googleMap.addPolyline(googleRouteOptions.addAll(googlePoints));
            });
        }
    }

    /**
     * Confirming always posts send_stop_sport. With mileage 0.0 the message is endSaveRunData, and
     * the screen finishes at once, reopening MainActivity if ActivityStack has none. With mileage
     * 350.0 the message is saveRunData, and the screen stays open until send_save_data_ok or
     * send_save_data_fail arrives.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_tip);
        if (mileage <= 0) {
            builder.setMessage(getString(R.string.endSaveRunData));
        } else {
            builder.setMessage(R.string.saveRunData);
        }
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.sure, (dialog, which) -> {
            EventBus.getDefault().post(new KeyValue("send_stop_sport"));
            if (mileage <= 0) {
                if (ActivityStack.getInstance().getActivity(MainActivity.class) == null) {
                    MainActivity.start(context);
                }
                finish();
            }
        });
        builder.create().show();
    }
    
    private void showStartState() {
        animateSlide(startButton, 0, false, pauseButton, false);
        animateSlide(endAnimationView, 0, false, pauseButton, true);
        pauseButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * When start and end are both visible, the screen is in the paused layout, so those two are
     * slid home and hidden. Otherwise the three buttons are simply hidden. Either way only the
     * lock slider remains, and the lock button becomes INVISIBLE, which keeps its space in the
     * layout.
     */
    private void toggleLock() {
        if (startButton.getVisibility() == View.VISIBLE && endAnimationView.getVisibility() == View.VISIBLE) {
            animateSlide(startButton, 0, false, pauseButton, false);
            animateSlide(endAnimationView, 0, false, pauseButton, false);
        } else {
            pauseButton.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            endAnimationView.setVisibility(View.GONE);
        }
        lockAnimationView.setVisibility(View.VISIBLE);
        lockButton.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Start slides left and end slides right by buttonOffset while both become visible, and pause
     * is hidden. With a 600 px layout and a 100 px pause button, the offset is 250, so start ends
     * at -250 and end at +250.
     */
    private void animatePause() {
        animateSlide(startButton, -buttonOffset, true, pauseButton, false);
        animateSlide(endAnimationView, buttonOffset, true, pauseButton, false);
    }
    
    /**
     * Called when the lock slider reaches state 1. A paused session gets its spread start and end
     * buttons back; a running one gets only the pause button. In both cases the slider goes away
     * and the lock button returns.
     */
    private void animateResume() {
        if (paused) {
            animateSlide(startButton, -buttonOffset, true, pauseButton, false);
            animateSlide(endAnimationView, buttonOffset, true, pauseButton, false);
            lockAnimationView.setVisibility(View.GONE);
        } else {
            startButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            endAnimationView.setVisibility(View.GONE);
            lockAnimationView.setVisibility(View.GONE);
        }
        lockButton.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar screenUtil = ImmersionBar.with(this);
        // Dark status-bar icons, applied after the base class setup.
        screenUtil.statusBarDarkFont(true);
        screenUtil.init();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_sport;
    }
    
    @Override
    protected void initData() {
        distanceText = findViewById(R.id.map_sport_distance_tv);
        calorieText = findViewById(R.id.map_sport_calorie_tv);
        timeText = findViewById(R.id.map_sport_time_tv);
        paceText = findViewById(R.id.map_sport_pace_tv);
        lockButton = findViewById(R.id.sport_lock);
        endAnimationView = findViewById(R.id.sport_end_iv);
        pauseButton = findViewById(R.id.sport_pause_iv);
        startButton = findViewById(R.id.sport_start_iv);
        lockAnimationView = findViewById(R.id.sport_lock_iv);
        amapView = findViewById(R.id.map_sport_mapView);
        startPauseLayout = findViewById(R.id.sport_start_pause_layout);
        googleMapView = findViewById(R.id.map_sport_google_mapView);
        ConstraintLayout dataLayout = findViewById(R.id.sport_data_layout);
        // Push the data panel below the status bar
        int topMargin = ImmersionBar.getStatusBarHeight(this);
        ViewGroup.MarginLayoutParams barDataLayoutMp = (ViewGroup.MarginLayoutParams) dataLayout.getLayoutParams();
        // The margin is the status-bar height plus 20 dp converted to pixels for this screen.
        barDataLayoutMp.topMargin = topMargin + DensityUtils.dpToPx(context, 20.0f);
        lockButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        // Google Maps for every language other than Chinese, AMap otherwise
        useGoogleMap = !CommonUtil.getLanguageCode().equals("zh");
        // Must run after useGoogleMap is assigned, because it decides which map to set up. The
        // slide listeners are bound afterwards.
        initMapView();
        bindSlideListeners();
    }

    @Override
    protected VolumeCommandView createPresenter() {
        return new HeartRatePresenter(this);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        // Only the map view in use receives onCreate, matching the other lifecycle forwards below.
        if(!useGoogleMap){
            if (amapView != null) {
                amapView.onCreate(savedInstanceState);
            }
        } else {
            if (googleMapView != null) {
                googleMapView.onCreate(savedInstanceState);
            }
        }

        Intent service = new Intent(this, SportService.class);
        // On API 26 and later a background start must be a foreground-service start, and the
        // platform then expects the service to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    /**
     * Replaces the AMap route with the given list. An empty list only clears the options. One
     * point places or moves the start marker. Two or more points also add a polyline, zoom the
     * camera to level 18 on the last point, and place or move the location marker there.
     */
    public void setRoutePoints(List<LatLng> points) {
        if (aMap != null) {
            amapRouteOptions.getPoints().clear();
            if (points.size() > 0) {
                amapRouteOptions.addAll(points);
            }
            // Checked on the options rather than on points, so the branch follows what the options
            // actually hold after clearing and refilling.
            if (amapRouteOptions.getPoints().size() > 0) {
                addAmapStartMarker(amapRouteOptions.getPoints().get(0));
                if (amapRouteOptions.getPoints().size() > 1) {
                    amapPolyline = aMap.addPolyline(amapRouteOptions);
                    LatLng targetLatLng = amapRouteOptions.getPoints().get(amapRouteOptions.getPoints().size() - 1);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng, 18));

                    if (amapLocationMarker == null) {
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(targetLatLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_gps_location)));
                        amapLocationMarker = aMap.addMarker(markerOptions);
                    } else {
                        amapLocationMarker.setPosition(targetLatLng);
                    }
                }
            }
        }
    }

    /**
     * The list is used only for its size check; only endPoint is appended. Nothing is drawn until
     * the options hold two points. With one stored point, the next reading creates the marker and
     * the polyline, and a third reading moves the marker and resets the existing polyline's
     * points.
     */
    public void appendAmapPoint(List<LatLng> points, LatLng endPoint) {
        if (aMap != null) {
            if (points.size() > 0) {
                amapRouteOptions.add(endPoint);
            }

            if (amapRouteOptions.getPoints().size() > 1) {
                if (amapLocationMarker == null) {
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(endPoint)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_gps_location)));
                    amapLocationMarker = aMap.addMarker(markerOptions);
                } else {
                    amapLocationMarker.setPosition(endPoint);
                }
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(endPoint, 18));
                if (amapPolyline != null) {
                    amapPolyline.setPoints(amapRouteOptions.getPoints());
                } else {
                    amapPolyline = aMap.addPolyline(amapRouteOptions);
                }
            }
        }

    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClickView(View view) {
        super.onClickView(view);
        switch (view.getId()) {
            case R.id.sport_lock:
                toggleLock();
                break;
            case R.id.sport_start_iv:
                showStartState();
                EventBus.getDefault().post(new KeyValue("cmd_start_sports"));
                paused = false;
                break;
            case R.id.sport_pause_iv:
                animatePause();
                EventBus.getDefault().post(new KeyValue("cmd_pause_sports"));
                paused = true;
                break;
            default:
                break;
        }
    }

    /**
     * The map's onDestroy is forwarded after the activity's own teardown, and only to the view in
     * use.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!useGoogleMap){
            if (amapView != null) {
                amapView.onDestroy();
            }
        }else{
            if (googleMapView != null) {
                googleMapView.onDestroy();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key, together with the empty onBackPressed, means the screen can only
        // be left through the save dialog or a save-result event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyValue event) {
        if (event != null) {
            String key = event.getKey();
            // The first fix arrives in the AMap frame. For Google Maps it is converted before the
            // marker is placed and before it is stored.
            if (key.equals("send_receive_first_gps")) {
                LatLng latLngData = (LatLng) event.getValue();
                if (latLngData != null) {
                    if(!useGoogleMap){
                        addAmapStartMarker(latLngData);
                        amapPoints.add(latLngData);
                    }else{
                        com.google.android.gms.maps.model.LatLng googleLatLng = LatLngConverter.toGoogleLatLng(context, latLngData);
                        addGoogleStartMarker(googleLatLng);
                        googlePoints.add(googleLatLng);
                    }
                }
            } else if (key.equals("send_receive_time")) {
                Bundle bundle = (Bundle) event.getValue();
                if (bundle != null) {
                    // The elapsed count is stored as a long and narrowed to int before formatting,
                    // so it must fit in an int.
                    int second = (int) bundle.getLong("sportService_count");
                    String timeData = DateUtils.formatDuration(second);
                    timeText.setText(timeData);
                }
            } else if (key.equals("send_receive_gps")) {
                Bundle bundle = (Bundle) event.getValue();
                if (bundle != null) {
                    mileage = bundle.getDouble("sportService_mile");
                    double calorie = bundle.getDouble("sportService_calorie");
                    String pace = bundle.getString("sportService_pace");
                    double latitude = bundle.getDouble("sportService_latitude_gps");
                    double longitude = bundle.getDouble("sportService_longitude_gps");
                    // The distance is divided by 1000 and rounded to two places, so 1234.5 becomes
                    // 1.2345 before roundDecimal. Calorie is rounded the same way without
                    // division.
                    distanceText.setText(String.valueOf(CommonUtil.roundDecimal((double) mileage/1000, 2)));
                    paceText.setText(pace);
                    calorieText.setText(String.valueOf(CommonUtil.roundDecimal(calorie, 2)));
                    // A reading is drawn unless it is the empty 0,0 position of an empty bundle entry.
                    if (latitude != 0 || longitude != 0) {
                        // The point is stored in the list for the engine in use before it is
                        // drawn, so a later Google ready callback or a reset still has the full
                        // route.
                        LatLng latLng = new LatLng(latitude, longitude);
                        if(!useGoogleMap){
                            amapPoints.add(latLng);
                            appendAmapPoint(amapPoints, latLng);
                        }else{
                            com.google.android.gms.maps.model.LatLng googleLatLng = LatLngConverter.toGoogleLatLng(context, latLng);
                            googlePoints.add(googleLatLng);
                            appendGooglePoint(googleLatLng);
                        }
                    }
                }
            } else if ("send_save_data_ok".equals(key)) {
                // A successful save opens the detail screen with the record's id and sport times.
                // The screen finishes even when no record was attached.
                if (event.getValue() != null) {
                    SportDetailData sportDetailData = (SportDetailData) event.getValue();
                    NewSportDetailActivity.start(context, sportDetailData.getId(), sportDetailData.getSportTimes());
                }
                finish();
            } else if ("send_save_data_fail".equals(key)) {
                finish();
            } else if ("reset_latLng".equals(key)) {
                // The list holds AMap-frame points. Google Maps converts and redraws them; AMap
                // adopts the list itself as amapPoints and redraws through setRoutePoints.
                if (event.getValue() instanceof ArrayList) {
                    ArrayList<LatLng> latLngList = (ArrayList<LatLng>) event.getValue();
                    if(useGoogleMap){
                        redrawGoogleRoute(latLngList);
                    }else{
                        amapPoints = latLngList;
                        setRoutePoints(amapPoints);
                    }
                }
            } else if ("refresh_sport".equals(key)) {
                // Refreshes the same three figures as a GPS update but leaves the map untouched.
                Bundle bundle = (Bundle) event.getValue();
                if (bundle != null) {
                    mileage = bundle.getDouble("sportService_mile");
                    double calorie = bundle.getDouble("sportService_calorie");
                    String pace = bundle.getString("sportService_pace");
                    distanceText.setText(String.valueOf(CommonUtil.roundDecimal((double) mileage/1000, 2)));
                    paceText.setText(pace);
                    calorieText.setText(String.valueOf(CommonUtil.roundDecimal(calorie, 2)));
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
    }
    
    @Override
    public boolean isToolbarVisible() {
        return false;
    }
    
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(!useGoogleMap){
            if (amapView != null) {
                amapView.onPause();
            }
        }else{
            if (googleMapView != null) {
                googleMapView.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!useGoogleMap){
            if (amapView != null) {
                amapView.onResume();
            }
        }else{
            if (googleMapView != null) {
                googleMapView.onResume();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(!useGoogleMap){
            if (amapView != null) {
                amapView.onSaveInstanceState(outState);
            }
        }else{
            if (googleMapView != null) {
                googleMapView.onSaveInstanceState(outState);
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Widths are measured once the window has focus, so the offset is recomputed on every
        // focus change.
        super.onWindowFocusChanged(hasFocus);
        // Distance the start and end buttons slide out from the centre
        buttonOffset = startPauseLayout.getWidth() / 2 - pauseButton.getWidth() / 2;
    }
    
    /**
     * The first call adds a centred start marker and zooms the camera to level 18 on it. Later
     * calls only move it. It uses aMap directly, so it needs the AMap branch of initMapView to
     * have run.
     */
    private void addAmapStartMarker(LatLng latLng) {
        if (amapStartMarker == null) {
            MarkerOptions startMarkerOptions = new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_start))
                    .anchor(0.5f, .5f);
            amapStartMarker = aMap.addMarker(startMarkerOptions);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        } else {
            amapStartMarker.setPosition(latLng);
        }
    }
    
    /**
     * Same as the AMap version, but it does nothing until the asynchronous Google map is ready.
     */
    private void addGoogleStartMarker(com.google.android.gms.maps.model.LatLng latLng) {
        if (googleMap != null) {
            if (googleStartMarker == null) {
                com.google.android.gms.maps.model.MarkerOptions startMarkerOptions = new com.google.android.gms.maps.model.MarkerOptions()
                        .position(latLng)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_start))
                        .anchor(0.5f, .5f);
                googleStartMarker = googleMap.addMarker(startMarkerOptions);
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 18));
            } else {
                googleStartMarker.setPosition(latLng);
            }
        }
    }
    
    /**
     * Unlike appendAmapPoint, this moves the marker and camera from the very first point and
     * creates the polyline even when it holds a single point. Points that arrive before the map is
     * ready are not added to the options.
     */
    private void appendGooglePoint(com.google.android.gms.maps.model.LatLng latLng) {
        if (googleMap != null) {
            googleRouteOptions.add(latLng);
            if (googleLocationMarker == null) {
                com.google.android.gms.maps.model.MarkerOptions locationMarkerOptions = new com.google.android.gms.maps.model.MarkerOptions()
                        .position(latLng)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_gps_location)));
                googleLocationMarker = googleMap.addMarker(locationMarkerOptions);
            } else {
                googleLocationMarker.setPosition(latLng);
            }
            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 18));
            if (googlePolyline != null) {
                googlePolyline.setPoints(googleRouteOptions.getPoints());
            } else {
                googlePolyline = googleMap.addPolyline(googleRouteOptions);
            }
        }
    }
    
    /**
     * Clears and refills the options from the converted list even when the map is not ready yet.
     * The start marker, polyline, camera and location marker follow the same one-point and
     * two-point rules as setRoutePoints.
     */
    private void redrawGoogleRoute(ArrayList<LatLng> amapLatLngList) {
        googleRouteOptions.getPoints().clear();
        for (LatLng amapLatLng : amapLatLngList) {
            com.google.android.gms.maps.model.LatLng googleLatLng = LatLngConverter.toGoogleLatLng(context, amapLatLng);
            googleRouteOptions.add(googleLatLng);
        }
        if (googleRouteOptions.getPoints().size() > 0 && googleMap != null) {
            addGoogleStartMarker(googleRouteOptions.getPoints().get(0));
            if (googleRouteOptions.getPoints().size() > 1) {
                googlePolyline = googleMap.addPolyline(googleRouteOptions);
                com.google.android.gms.maps.model.LatLng targetLatLng = googleRouteOptions.getPoints().get(googleRouteOptions.getPoints().size() - 1);
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(targetLatLng, 18));
                if (googleLocationMarker == null) {
                    com.google.android.gms.maps.model.MarkerOptions locationMarkerOptions = new com.google.android.gms.maps.model.MarkerOptions()
                            .position(targetLatLng)
                            .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_gps_location)));
                    googleLocationMarker = googleMap.addMarker(locationMarkerOptions);
                } else {
                    googleLocationMarker.setPosition(targetLatLng);
                }
            }
        }
    }
    
    public static void start(Context context) {
        Intent intent = new Intent(context, NewSportActivity.class);
        context.startActivity(intent);
    }

    /**
     * Visibility changes immediately, then translationX animates over one second through evenly
     * spaced keyframes 0, 0, offset, offset. With offset 250, the view holds still for about the
     * first third, moves to 250 in the middle third and rests there for the last third. An offset
     * of 0 just returns the view to its home position. The listener's callbacks do nothing.
     */
    private void animateSlide(ImageView view, float offset, boolean visible, ImageView startOther, boolean startOtherVisible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        startOther.setVisibility(startOtherVisible ? View.VISIBLE : View.GONE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f, 0f, offset, offset);
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }
}
