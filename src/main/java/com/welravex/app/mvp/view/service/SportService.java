/*
 * Runs a foreground workout-tracking service that turns AMap location updates and step-sensor
 * events into distance, pace, speed, calories, cadence and stride, and hands the finished record
 * to the presenter. A one-second Timer task advances the active-time counters, closes a per-minute
 * summary every 60 active seconds and, on every fifth active second, snapshots the whole state to
 * a JSON file while raising a SharedPreferences flag. onCreate checks that flag: when it is set
 * and a presenter exists, the file is read and showTemporaryGps restores the fields before
 * tracking restarts; otherwise tracking starts fresh. EventBus commands pause, resume or stop the
 * run. Stop either discards a run with no distance or sends it through presenter.syncRecord, and
 * the GpsView callbacks showGpsRecord and onGpsFinished then reset everything and stop the
 * service. The Timer task and location handling share the counters and both lock on the service
 * instance.
 */
package com.welravex.app.mvp.view.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.ble.data.SportDetailData;
import app.band.util.SpHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.welravex.app.R;
import com.welravex.app.base.BaseService;
import com.welravex.app.bean.TemporarilyGpsBean;
import com.welravex.app.event.KeyValue;
import com.welravex.app.contract.DialFileView;
import com.welravex.app.contract.GpsView;
import com.welravex.app.presenter.GpsPresenter;
import com.welravex.app.util.AccountUtils;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.StepCounter;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SportService extends BaseService<DialFileView> implements GpsView, SensorEventListener {

    private static final String logTag = SportService.class.getSimpleName();

    /**
     * 记录经过的轨迹点
     */
    private ArrayList<LatLng> latLngList = new ArrayList<>();
    /**
     * Application context assigned in onCreate. SharedPreferences access, permission checks and
     * the pre-26 notification builder use it, so none of them may run before onCreate.
     */
    private Context context;

    /**
     * 高德地图定位
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption;
    /**
     * 系统默认提供的定位服务
     */
    private LocationManager locationManager;

    /**
     * Set and cleared only by EventBus commands. While true, the tick task, the step callbacks and
     * location handling all skip their updates, and PauseTimeTask counts seconds instead.
     */
    private boolean paused = false;
    /**
     * Becomes true in startSport or on a resume command, and false in resetSport. Sensor and
     * location events are ignored until it is true.
     */
    private boolean started = false;
    private boolean pendingLatLngAdd = false;
    /**
     * 是否已跳过第一个定位点
     */
    private boolean firstPoint = false;
    /**
     * Written by gpsStatusListener with the number of satellites reporting a non-zero
     * signal-to-noise ratio.
     */
    private int satelliteCount;

    /**
     * 计步方式：0 计步传感器，1 步行检测传感器，2 加速传感器
     */
    private int sensorType = -1;
    /**
     * 来判断是不是首次获取计步传感器的值
     */
    private boolean isFirstStep = true;
    /**
     * Last raw value seen from the step sensor. For the cumulative counter type, the difference
     * between a new reading and this value is the number of steps added.
     */
    private int previousStep = 0;

    /**
     * -------------------------计步，距离，消耗卡路里------------------------
     **/
    private double mMile;
    /**
     * Metres covered inside the current kilometre. It is reduced modulo 1000 each time a kilometre
     * pace is recorded, so the leftover carries into the next kilometre.
     */
    private double mKmMile;
    /**
     * Active seconds of the run. Only the tick task increments it, and only while not paused, so
     * paused time is excluded from pace, speed and calories.
     */
    private long sportTimeCount;
    /**
     * 暂停的时间
     */
    private long pauceTimeCount;
    /**
     * Whole-run pace from CommonUtil.roundedQuotient of active seconds over total metres. It is
     * recomputed on each accepted location point and sent to the UI after formatMinutesSeconds.
     */
    private int mCurrentPace;
    /**
     * Set by recordKmPace to the largest kilometre pace value seen, which, with pace as time over
     * distance, is the slowest kilometre.
     */
    private int mMinPace;
    /**
     * Integer mean of all kilometre paces, equal to mSumPace / kmPaceCount.
     */
    private int mAvgPace;
    /**
     * Set by recordKmPace to the smallest kilometre pace value seen, which is the fastest
     * kilometre.
     */
    private int mMaxPace;
    private int mSumPace;

    /**
     * Integer mean of the per-minute step counts, truncated by integer division in
     * updateCadenceStride.
     */
    private int mAvgCadence;
    private int mSumCadence;
    private int cadenceCount;

    /**
     * Sum of the per-minute stride values in centimetres, used with strideCount to derive
     * mAvgStride.
     */
    private int mSumStride;
    private int strideCount;
    private int mAvgStride;
    /**
     * 速度 km/h
     */
    private double mCurrentSpeed;

    /**
     * 当前公里内的秒数
     */
    private int kmStepCount = 0;
    /**
     * 当前分钟内的秒数
     */
    private int minuteStepCount = 0;
    /**
     * allStepCount at the close of the previous minute. Subtracting it from the current total
     * gives the steps taken in the minute being closed.
     */
    private int minuteStep = 0;
    /**
     * 上一分钟结束时的距离
     */
    private double minuteMile = 0;
    /**
     * Has two roles. After a minute closes it holds the mCalorie snapshot; at the next close,
     * outside mode 3, it is replaced by mCalorie minus that snapshot to give the minute's
     * calories, and then reset to mCalorie again.
     */
    private double lastCalorie;

    /**
     * Sport mode sent as sportType. Mode 3 switches the per-minute calorie value to one computed
     * from that minute's own speed.
     */
    private int mSportMode = 1;
    private int mDeviceType = 0;

    /**
     * 公里配速的个数
     */
    private int kmPaceCount;
    /**
     * Km内配速
     */
    private String arrKmPace = "";
    /**
     * 速度
     */
    private String arrKmSpeed = "";

    /**
     * 频率
     */
    private String arrCadence = "";
    /**
     * 海拔
     */
    private String arrAltitude = "";

    /**
     * 步幅距离
     */
    private String arrStride = "";

    private String arrMinCalorie = "";

    /**
     * Route as comma-separated "lat|lng" pairs in recording order. showTemporaryGps parses it back
     * into latLngList after a restore.
     */
    private String arrSportLatLng = "";
    /**
     * Latest altitude from location updates. It is written on every update, even while paused or
     * not yet started, and sampled once per minute into arrAltitude.
     */
    private double altitude;
    /**
     * Total calories, recomputed from average speed and active seconds on each accepted location
     * point instead of being accumulated.
     */
    private double mCalorie;

    /**
     * Total steps counted while not paused. It feeds per-minute cadence and is posted to the UI
     * every tick.
     */
    private int allStepCount = 0;
    /**
     * Incremented once per accepted step event, so for the cumulative counter sensor it counts
     * events, not steps.
     */
    private int mLastStep = 0;
    private Sensor countSensor;
    private Sensor detectorSensor;
    private Sensor accelerometerSensor;
    private SensorManager sensorManager;
    /**
     * 每秒统计运动数据的定时器
     */
    private Timer mStepTimer;
    /**
     * Current per-second task. startSport cancels and replaces it, and its Timer, so only one tick
     * source runs at a time.
     */
    private SportTickTask task;

    /**
     * 定时器，用于记录暂停时间
     */
    private Timer pauseTimer;
    /**
     * Counts paused seconds on its own Timer, so paused time does not reach sportTimeCount.
     */
    private PauseTimeTask pauseTimeTask;

    /**
     * 运动开始时间 秒
     */
    private long startTime;

    /**
     * Highest speed in km/h seen from per-minute averages, location-reported speed or the running
     * average. sendSportResult writes it into arrKmSpeed at maxSpeedIndex.
     */
    private double maxSpeed;
    private double maxAltitude;
    /**
     * Minute index, sportTimeCount / 60, at which maxAltitude was reached. It is used to overwrite
     * that entry of arrAltitude before the record is sent.
     */
    private int maxAltitudeIndex;
    /**
     * Index into the comma list arrKmSpeed whose entry is replaced by maxSpeed when the record is
     * sent. An index past the end leaves the list unchanged.
     */
    private int maxSpeedIndex;

    /**
     * 获取定位城市的信息
     */
    private String mCity;
    /**
     * Holds the district reported by the location, not a province.
     */
    private String mProvince;

    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Shared by startForeground and enableBackgroundLocation so both use the same ongoing
     * notification.
     */
    private int notificationId = 2346;

    /**
     * -------------------------保存到本地------------------------
     **/
    private TemporarilyGpsBean gpsBean;
    /**
     * Snapshot file on external storage. Together with the "sport_save_temporarity" preference
     * flag it decides whether onCreate restores a run; resetSport deletes it.
     */
    private String savePath = Environment.getExternalStorageDirectory() + File.separator + "welravex" + File.separator + "sportSave.txt";
    private File saveFile = new File(savePath);

    /**
     * Creates a new AMap client each call with continuous high-accuracy, GPS-first updates and
     * address lookup turned on, so city and district are filled in. Updates reach onLocationUpdate
     * through LocationChangeListener.
     */
    private void startLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        LocationChangeListener locationListener = new LocationChangeListener();
        locationClient.setLocationListener(locationListener);

        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Requests a location every 2000 ms, so distance and pace refresh at most about every two
        // seconds.
        locationOption.setInterval(2000);
        locationOption.setGpsFirst(true);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(false);
        // Turns off mock locations for this client.
        locationOption.setMockEnable(false);

        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Gets the platform LocationManager that gpsStatusListener queries and resetSport uses to
     * remove that listener.
     */
    private void initLocationManager() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Each start request re-enters foreground mode. START_STICKY asks the system to recreate the
     * service after it is killed, and onCreate then takes the restore path when the save flag is
     * set.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification();
        return START_STICKY;
    }

    /**
     * 将Service设置成前台进程，尽量不会kill掉后台
     */
    private void showForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = buildNotification();
        startForeground(notificationId, notification);
    }

    /**
     * Android 8.0 (API 26) and later need a notification channel, so one is created with
     * vibration, lights and sound off before the platform builder is used. Older versions use
     * NotificationCompat, which ignores the channel id there.
     */
    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("NewSportService_Channel",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setSound(null, null);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "NewSportService_Channel");
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.string_sport_ing))
                    .setAutoCancel(false)
                    .setOngoing(false);

            return builder.build();
        } else {
            // setOngoing(false) and setAutoCancel(false) leave the notification dismissable but
            // not removed by a tap. The foreground state itself is ended only by stopForeground in
            // resetSport.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NewSportService_Channel");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }
            builder.setOnlyAlertOnce(true);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(getString(R.string.string_sport_ing))
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .setVibrate(new long[]{0})
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_MAX);
            return builder.build();
        }
    }


    /**
     * Startup order matters: EventBus and the screen receiver are registered before tracking
     * begins, so pause and stop commands and screen changes are handled from the first tick.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        EventBus.getDefault().register(this);

        //注册关于屏幕和网络的广播
        registerScreenReceiver();

        // The flag is true only after saveTemporaryData has run and resetSport has not, which
        // marks a run that ended without reaching resetSport.
        Boolean isAbnormalExit = (Boolean) SpHelper.get(context, "sport_save_temporarity", false);

        if (isAbnormalExit) {
            // Restoring is asynchronous: presenter.readFile is expected to answer with
            // showTemporaryGps, which restores and then starts tracking, or with hideGpsLoading,
            // which starts fresh. Without a presenter the saved file cannot be read, so a new run
            // starts.
            if (presenter != null) {
                presenter.readFile(saveFile);
            } else {
                startTracking();
                startSport();
            }
        } else {
            startTracking();
            startSport();
        }

    }

    /**
     * Only EventBus is released here. Sensors, location, timers, the receiver and foreground state
     * are released in resetSport, which runs on the stop paths before stopSelf.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tracks screen state. Turning the screen on registers the step counter again and turns off
     * AMap background mode; turning it off moves AMap into background location tied to the
     * foreground notification. Connectivity changes are received but not acted on.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals(Intent.ACTION_SCREEN_ON)) {

                if (sensorManager != null) {
                    // Registers this service as the step-counter listener again on every
                    // screen-on, with SENSOR_DELAY_NORMAL instead of the SENSOR_DELAY_UI used at
                    // start.
                    countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                    //注册步数传感器
                    sensorManager.registerListener(SportService.this, countSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }

                if (locationClient != null) {
                    locationClient.disableBackgroundLocation(true);
                }

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {

                if (locationClient != null) {
                    locationClient.enableBackgroundLocation(notificationId, notification);
                }

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            }
        }
    };

    /**
     * The filter covers screen on, screen off and connectivity changes. The receiver is removed by
     * unregisterReceiver in resetSport.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(screenReceiver, filter);
    }


    /**
     * 开始运动（运动前处理相关逻辑）
     */
    public void startSport() {
        LogHelper.debug(logTag, "startSport");

        started = true;
        paused = false;

        startTime = System.currentTimeMillis() / 1000;

        if (mStepTimer == null) {
            mStepTimer = new Timer();
        } else {
            mStepTimer.cancel();
            mStepTimer = new Timer();
        }

        if (task == null) {
            task = new SportTickTask();
        } else {
            task.cancel();
            task = new SportTickTask();
        }
        // First tick runs immediately and then every 1000 ms on the Timer's own background thread.
        mStepTimer.schedule(task, 0, 1000);

        if (pauseTimer == null) {
            pauseTimer = new Timer();
        } else {
            pauseTimer.cancel();
            pauseTimer = new Timer();
        }

        if (pauseTimeTask == null) {
            pauseTimeTask = new PauseTimeTask();
        } else {
            pauseTimeTask.cancel();
            pauseTimeTask = new PauseTimeTask();
        }
        pauseTimer.schedule(pauseTimeTask, 0, 1000);
    }

    /**
     * 每秒统计运动时间，计算运动数据
     */
    class SportTickTask extends TimerTask {

        @Override
        public void run() {
            synchronized (SportService.this) {
                if (!paused) {
                    sportTimeCount++;
                    kmStepCount++;
                    minuteStepCount++;

                    recordMinuteStats();

                    Bundle bundle = new Bundle();
                    bundle.putLong("sportService_count", sportTimeCount);
                    bundle.putInt("sportService_step", allStepCount);
                    bundle.putDouble("sportService_altitude", altitude);
                    EventBus.getDefault().post(new KeyValue("send_receive_time", bundle));

                    // Snapshot every fifth active second, for example at 5, 10 and 15 seconds, so
                    // a crash loses at most a few seconds of data.
                    if (sportTimeCount % 5 == 0) {
                        saveTemporaryData();
                    }
                }
            }
        }
    }

    /**
     * 每分钟记录一次运动数据
     */
    private void recordMinuteStats() {
        // Closes a minute when 60 active seconds have gathered. Example: allStepCount 1200 with
        // minuteStep 1080 gives 120 steps; mMile 900 with minuteMile 750 gives 150 m; stride 150 /
        // 120 = 1.25 m is stored as 125, and cadence 120 is appended.
        if (minuteStepCount >= 60) {

            int temp = allStepCount - minuteStep;
            /**每分钟的距离**/
            double distanceTemp = mMile - minuteMile;

            LogHelper.verbose(logTag, "stepTemp = " + temp + " ;  mileTemp = " + distanceTemp);

            if (TextUtils.isEmpty(arrCadence)) {
                arrCadence += temp;
            } else {
                arrCadence += "," + temp;
            }

            // With zero steps the division gives Infinity, or NaN when the distance is also zero,
            // so the stride becomes 0 and the lists stay numeric.
            double stride = distanceTemp / temp;
            if (Double.isInfinite(stride) || Double.isNaN(stride)) {
                stride = 0;
            }

            if (TextUtils.isEmpty(arrStride)) {
                arrStride += Math.round(stride * 100);
            } else {
                arrStride += "," + Math.round(stride * 100);
            }

            updateCadenceStride((int) Math.round(stride * 100), temp);

            // Mode 3 values the minute by its own speed over 60 seconds. Other modes take the rise
            // in mCalorie since the last close, using the snapshot that lastCalorie holds from the
            // end of the previous minute.
            if (mSportMode == 3) {
                double calorie = calculateCalorie(CommonUtil.toKmhRounded(distanceTemp, minuteStepCount), minuteStepCount);
                lastCalorie = CommonUtil.roundDecimal(calorie, 2);
            } else {
                lastCalorie = mCalorie - lastCalorie;
            }

            if (TextUtils.isEmpty(arrMinCalorie)) {
                arrMinCalorie += lastCalorie;
            } else {
                arrMinCalorie += "," + lastCalorie;
            }

            if (TextUtils.isEmpty(arrAltitude)) {
                arrAltitude += altitude;
            } else {
                arrAltitude += "," + altitude;
            }

            // Average speed of this minute in km/h from its metres and seconds. Each minute's
            // value is one entry of arrKmSpeed, so entry k covers minute k + 1.
            double speedTemp = CommonUtil.toKmhRounded(distanceTemp, minuteStepCount);
            if (speedTemp > maxSpeed) {
                maxSpeed = speedTemp;
                // maxSpeedIndex is the index of the minute entry appended below. It is later used
                // to overwrite that entry in arrKmSpeed.
                maxSpeedIndex = (int) sportTimeCount / 60 - 1;
            }

            if (TextUtils.isEmpty(arrKmSpeed)) {
                arrKmSpeed += speedTemp;
            } else {
                arrKmSpeed += "," + speedTemp;
            }

            // Rolls the baselines forward so the next minute's steps, distance and calories are
            // measured from here. Resetting minuteStepCount to 0 arms the next 60-second window.
            minuteStep = allStepCount;
            minuteMile = mMile;
            lastCalorie = mCalorie;
            minuteStepCount = 0;
        }
    }

    /**
     * 接收EventBus事件并作处理
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyValue event) {
        if (event != null) {
            String key = event.getKey();
            if ("send_stop_sport".equals(key)) {
                if (mMile <= 0) {
                    resetSport();
                    SportService.this.stopSelf();
                } else {
                    sendSportResult();
                }
            } else if ("cmd_pause_sports".equals(key)) {
                paused = true;
            } else if ("cmd_start_sports".equals(key)) {
                paused = false;
                started = true;
            }
        }
    }

    /**
     * 运动后处理运动数据，调用接口保存数据
     */
    private void sendSportResult() {
        SportDetailData detailData = new SportDetailData();
        detailData.setMid(AccountUtils.getUserId(context));
        detailData.setMac((String) SpHelper.get(context, "mac", ""));

        detailData.setSportTimes(startTime);
        detailData.setStepNumber(allStepCount);
        detailData.setCalorie(mCalorie);
        detailData.setDistance(mMile);

        //检查最大速度
        if (!TextUtils.isEmpty(arrKmSpeed)) {
            String result;
            if (arrKmSpeed.contains(",")) {
                String[] temp = arrKmSpeed.split(",");
                if (maxSpeedIndex < temp.length) {
                    temp[maxSpeedIndex] = "" + maxSpeed;
                }
                result = "";
                for (int i = 0; i < temp.length; i++) {
                    if (i == 0) {
                        result += temp[i];
                    } else {
                        result += "," + temp[i];
                    }
                }
                arrKmSpeed = result;
            } else {
                // With a single entry there is no index to use, so the peak replaces the value
                // only when it is larger. A value that fails to parse leaves the list unchanged.
                try {
                    double d = Double.parseDouble(arrKmSpeed);
                    if (d < maxSpeed) {
                        arrKmSpeed = "" + maxSpeed;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //检查最高海拔
        if (!TextUtils.isEmpty(arrAltitude)) {
            String result;
            if (arrAltitude.contains(",")) {
                String[] temp = arrAltitude.split(",");
                if (maxAltitudeIndex < temp.length) {
                    temp[maxAltitudeIndex] = "" + maxAltitude;
                }
                result = "";
                for (int i = 0; i < temp.length; i++) {
                    if (i == 0) {
                        result += temp[i];
                    } else {
                        result += "," + temp[i];
                    }
                }
                arrAltitude = result;
            } else {
                try {
                    double d = Double.parseDouble(arrAltitude);
                    if (d < maxAltitude) {
                        arrAltitude = "" + maxAltitude;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        detailData.setSpeedDetails(arrKmSpeed);

        detailData.setSportTrajectoryDetails(arrSportLatLng);
        detailData.setPaceDetails(arrKmPace);
        detailData.setPace(mCurrentPace);
        detailData.setSpeed(mCurrentSpeed);
        detailData.setSportType(mSportMode);
        detailData.setDeviceType(mDeviceType);
        detailData.setCalorieDetails(arrMinCalorie);
        detailData.setStrideDetails(arrStride);

        detailData.setDuration((int) sportTimeCount);

        detailData.setAltitudeDetails(arrAltitude);
        detailData.setStepFrequencyDetails(arrCadence);

        detailData.setSportIcon("");
        detailData.setSportMapType(0);

        // The presenter answers with showGpsRecord on success or onGpsFinished on failure, and
        // both end the run. Without a presenter the data is dropped and the service stops at once.
        if (presenter != null) {
            presenter.syncRecord(detailData);
        } else {
            resetSport();
            SportService.this.stopSelf();
        }
    }

    /**
     * 重置运动相关的计数数据
     */
    private void resetSport() {
        isFirstStep = true;

        kmStepCount = 0;

        mKmMile = 0d;

        started = false;

        mCalorie = 0;
        mMile = 0;
        sportTimeCount = 0;
        arrCadence = "";
        arrAltitude = "";

        latLngList.clear();

        //删除本地数据
        SpHelper.put(context, "sport_save_temporarity", false);
        if (FileUtils.isFileExists(saveFile)) {
            FileUtils.deleteFile(saveFile);
        }

        cancelTimers();
        cancelStepTimers();

        // Sensor listening stops only when some step-related sensor was found earlier.
        if (countSensor != null || detectorSensor != null || accelerometerSensor != null) {
            sensorManager.unregisterListener(this);
        }

        if (locationClient != null) {
            locationClient.stopLocation();
        }

        unregisterReceiver(screenReceiver);
        stopForeground(true);

        if (locationManager != null) {
            locationManager.removeGpsStatusListener(gpsStatusListener);
            LogHelper.info(logTag, "locationManager.removeGpsStatusListener.");
        }

    }

    /**
     * Cancelling the Timer also drops its scheduled task. Nulling both lets startSport build new
     * ones.
     */
    private void cancelStepTimers() {
        if (mStepTimer != null) {
            mStepTimer.cancel();
            mStepTimer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void cancelTimers() {
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer = null;
        }

        if (pauseTimeTask != null) {
            pauseTimeTask.cancel();
            pauseTimeTask = null;
        }
    }

    /**
     * 用系统自带的定位统计有信号的卫星个数
     */
    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS && gpsStatus != null) {
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    int count = 0;
                    // The count is capped by getMaxSatellites, so the loop also stops once it
                    // passes that limit.
                    while (iters.hasNext() && count <= maxSatellites) {
                        if (iters.next().getSnr() != 0) {
                            count++;
                        }
                    }
                    satelliteCount = count;
                }
            }
        }
    };


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        if (sensorEvent.sensor == null) {
            return;
        }

        if (!started) {
            return;
        }

        //只处理计步传感器的数据
        if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_COUNTER || sensorEvent.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            if (isFirstStep) {
                isFirstStep = false;
                previousStep = (int) sensorEvent.values[0];
            } else {        // 遇到暂停之后，不把新增加的步数加进去
                if (!paused) {
                    if (sensorType == 0 && sensorEvent.values[0] <= previousStep) {
                        previousStep = (int) sensorEvent.values[0];
                        return;
                    }

                    if (sensorType == 0) {
                        allStepCount += (int) sensorEvent.values[0] - previousStep;
                        mLastStep += 1;
                    } else if (sensorType == 1) {
                        allStepCount += 1;
                        mLastStep += 1;
                    }
                }
            }
            // The baseline moves even while paused, so steps taken during a pause are never
            // counted after resuming.
            previousStep = (int) sensorEvent.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 暂停时间 1秒记录一次
     */
    class PauseTimeTask extends TimerTask {
        @Override
        public void run() {
            if (paused) {
                pauceTimeCount++;
            }
        }
    }

    /**
     * Converts km/h to metres per minute (speed / 3.6 * 60), sets MET = 3.5 + 0.1 x that, and
     * returns 1.05 x MET / 3.5 x weight x hours, with the second argument used as seconds.
     * Example: 9 km/h gives 150 m/min and MET 18.5; at 60 kg for 3600 s the result is about 333.
     */
    private double calculateCalorie(double speed, int stepCount) {
        int weight = (int) SpHelper.get(context, "weight", 60);
        double met, greenCalory;
        /*MET = 速度(米/分钟) * 0.1 + 3.5
        卡路里 = 1.05 * MET / 3.5 * 体重 * 运动小时数
        */

        double stepMets = (speed / 3.6) * 60.0 * 0.1;
        met = 3.5 + stepMets;

        greenCalory = 1.05 * (met / 3.5) * weight * (stepCount / 3600.0);

        if (Double.isInfinite(greenCalory)) {
            return 0;
        }
        return greenCalory;
    }


    /**
     * Adds one minute's steps and stride in centimetres to the running sums and recomputes both
     * averages with integer division. Example: sums 250 over 2 minutes give 125.
     */
    private void updateCadenceStride(int stride, int step) {
        mSumCadence += step;
        mSumStride += stride;
        cadenceCount++;
        strideCount++;

        //计算平均频率
        mAvgCadence = mSumCadence / cadenceCount;
        //计算平均步幅
        mAvgStride = mSumStride / strideCount;
    }

    /**
     * 直接开始新的运动
     */
    @Override
    public void hideGpsLoading() {
        startTracking();
        startSport();
    }

    @Override
    public void onGpsFinished() {
        //保存数据失败也是结束运动
        resetSport();
        SportService.this.stopSelf();
        EventBus.getDefault().post(new KeyValue("send_save_data_fail"));
    }

    /**
     * 记录运动的信息返回
     *
     * @param data
     */
    @Override
    public void showGpsRecord(SportDetailData data) {
        resetSport();
        SportService.this.stopSelf();
        EventBus.getDefault().post(new KeyValue("send_save_data_ok", data));
    }

    @Override
    protected DialFileView createPresenter() {
        return new GpsPresenter(this);
    }

    /**
     * 根据当前配速  取最小配速和最大配速(公里)
     */
    private void recordKmPace(int pace) {
        //选取最小配速和最大配速（公里）
        mSumPace += pace;
        kmPaceCount++;

        if (kmPaceCount == 1) {
            mMaxPace = pace;
            mMinPace = pace;
            mAvgPace = pace;
        } else {
            if (mMaxPace > pace) {
                mMaxPace = pace;
            }

            if (mMinPace < pace) {
                mMinPace = pace;
            }

            mAvgPace = mSumPace / kmPaceCount;
        }
    }

    @Override
    public void showTemporaryGps(TemporarilyGpsBean bean) {
        //读取本地的数据

        gpsBean = bean;

        mMile = gpsBean.getmMile();
        mCalorie = gpsBean.getCalorie();
        mKmMile = gpsBean.getmKmMile();
        sportTimeCount = gpsBean.getSportTimeCount();
        pauceTimeCount = gpsBean.getPauceTimeCount();
        mCurrentPace = gpsBean.getmCurrentPace();
        mMinPace = gpsBean.getmMinPace();
        mMaxPace = gpsBean.getmMaxPace();
        mAvgStride = gpsBean.getmAvgStride();
        mAvgPace = gpsBean.getmAvgPace();
        mAvgCadence = gpsBean.getmAvgCadence();
        mSumStride = gpsBean.getmSumStride();
        mSumCadence = gpsBean.getmSumCadence();
        mSumPace = gpsBean.getmSumPace();
        // Counts come from the stored list lengths, so later averages keep dividing by the full
        // history.
        cadenceCount = gpsBean.getArrCadenceLength();
        strideCount = gpsBean.getArrStrideLength();
        kmPaceCount = gpsBean.getArrKmPaceLength();
        mCurrentSpeed = gpsBean.getmCurrentSpeed();
        arrKmPace = gpsBean.getArrKmPace();
        arrKmSpeed = gpsBean.getArrKmSpeed();
        arrCadence = gpsBean.getArrcadence();
        arrAltitude = gpsBean.getArraltitude();
        arrStride = gpsBean.getArrstride();
        arrMinCalorie = gpsBean.getArrMinCalorie();
        arrSportLatLng = gpsBean.getArrSportLatLng();
        mSportMode = gpsBean.getSportMode();
        mDeviceType = gpsBean.getDeviceType();
        kmStepCount = gpsBean.getmKmCurrentCount();
        minuteStepCount = gpsBean.getmMinuteCurrentCount();
        minuteStep = gpsBean.getmMinuteStep();
        minuteMile = gpsBean.getmMinuteMile();
        mCity = gpsBean.getCity();
        mProvince = gpsBean.getProvince();
        isFirstStep = gpsBean.isFirstStep();
        previousStep = gpsBean.getPreviousStep();
        allStepCount = gpsBean.getmAllStepCount();
        mLastStep = gpsBean.getmLastStep();
        maxAltitude = gpsBean.getmMaxAltitude();
        maxAltitudeIndex = gpsBean.getmMaxAltitudeIndex();
        maxSpeed = gpsBean.getmMaxSpeed();
        maxSpeedIndex = gpsBean.getmMaxSpeedIndex();
        firstPoint = gpsBean.isFirstPoint();

        //地图轨迹点也要显示
        if (!TextUtils.isEmpty(arrSportLatLng)) {
            // Each comma-separated item is parsed as "lat|lng". Items without a bar are skipped,
            // and points with either coordinate equal to 0 are not drawn.
            if (arrSportLatLng.contains(",")) {
                String[] temp = arrSportLatLng.split(",");
                if (temp.length > 0) {
                    for (String str : temp) {
                        if (str.contains("|")) {
                            String[] temps = str.split("\\|");
                            double lat = Double.parseDouble(temps[0]);
                            double lng = Double.parseDouble(temps[1]);

                            //过滤lat或lng为0的点
                            if (lat != 0 && lng != 0) {
                                latLngList.add(new LatLng(lat, lng));
                            }

                        }
                    }
                }
            } else {
                if (arrSportLatLng.contains("|")) {
                    String[] temp = arrSportLatLng.split("\\|");
                    double lat = Double.parseDouble(temp[0]);
                    double lng = Double.parseDouble(temp[1]);
                    if (lat != 0 && lng != 0) {
                        latLngList.add(new LatLng(lat, lng));
                    }
                }
            }
        }

        // Posts the route only when at least one point was rebuilt, so the map is redrawn from the
        // saved track.
        if (latLngList.size() > 0) {
            EventBus.getDefault().post(new KeyValue("reset_latLng", latLngList));
        }

        Bundle bundle = new Bundle();
        bundle.putDouble("sportService_speed", mCurrentSpeed);
        bundle.putDouble("sportService_mile", mMile);
        bundle.putDouble("sportService_calorie", mCalorie);
        bundle.putString("sportService_pace", CommonUtil.formatMinutesSeconds(mCurrentPace));
        EventBus.getDefault().post(new KeyValue("refresh_sport", bundle));

        startTracking();
        startSport();
    }

    /**
     * 初始化计步和定位
     */
    private void startTracking() {
        if (Build.VERSION.SDK_INT >= 19) {
            initStepSensor();
        } else {
            startAccelerometerSteps();
        }

        initLocationManager();
        startLocation();
    }

    /**
     * 使用加速传感器计算步数
     */
    private void startAccelerometerSteps() {
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
            StepCounter stepCounter = new StepCounter(this);
            sensorManager.registerListener(stepCounter, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
            stepCounter.setOnSensorChangeListener(new StepCounter.StepListener() {
                @Override
                public void onStep() {
                    if (isFirstStep) {
                        isFirstStep = false;
                    } else {        // 遇到暂停之后，不把新增加的步数加进去
                        if (!paused) {
                            allStepCount++;
                            mLastStep++;
                        }
                    }
                }
            });
        }
    }

    /**
     * 使用sdk自带的计步传感器
     */
    private void initStepSensor() {
        //初始化传感器
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            if (countSensor != null) {
                sensorType = 0;
                LogHelper.warn(logTag, "countSensor 步数传感器");
                sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_UI);
            } else if (detectorSensor != null) {
                sensorType = 1;
                LogHelper.warn(logTag, "detector 传感器");
                sensorManager.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_UI);
            } else {
                sensorType = 2;
                LogHelper.warn(logTag, "Count sensor not available! 没有可用的传感器，只能用加速传感器了");
                startAccelerometerSteps();
            }
        }
    }

    /**
     * Forwards each AMap location to onLocationUpdate.
     */
    public class LocationChangeListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            LogHelper.verbose(logTag, "location = " + aMapLocation.toString());
            onLocationUpdate(aMapLocation);
        }
    }

    /**
     * Altitude peak, city and district are updated before the started and paused checks, so they
     * change even while paused. The first usable update after a fresh start is skipped and the
     * second becomes the route's first point. Later points closer than 10 m to the last one are
     * dropped without posting.
     */
    private synchronized void onLocationUpdate(AMapLocation location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        altitude = location.getAltitude();
        if (altitude > maxAltitude) {
            maxAltitude = altitude;
            maxAltitudeIndex = (int) (sportTimeCount / 60);
        }
        float speed = location.getSpeed();
        mCity = location.getCity();
        mProvince = location.getDistrict();
        long locationTime = location.getTime();
        float accuracy = location.getAccuracy();
        if (!started) {
            return;
        }

        if (paused) {
            return;
        }

        if (lat == 0 && lng == 0) {
            return;
        }

        LogHelper.debug(logTag, "lat = " + lat + " ; lng =" + lng + " ; speed =" + speed + " ; locationTime =" + locationTime);
        LogHelper.debug(logTag, "mMile = " + mMile + " ; calorie = " + mCalorie + " ; accuracy = " + accuracy);
        // An empty route means the start point has not been placed. firstPoint survives a restore,
        // so a restored run whose route was empty places its first point at once.
        if (latLngList.size() == 0) {
            if(!firstPoint) {
                firstPoint = true;
            }else{
                LatLng newPoint = new LatLng(lat, lng);
                latLngList.add(newPoint);
                if (TextUtils.isEmpty(arrSportLatLng)) {
                    arrSportLatLng = arrSportLatLng + lat + "|" + lng;
                } else {
                    arrSportLatLng = arrSportLatLng + "," + lat + "|" + lng;
                }
                //通知UI第一个点画上去。
                EventBus.getDefault().post(new KeyValue("send_receive_first_gps", newPoint));
            }
        } else {

            LatLng newPoint = new LatLng(lat, lng);
            if (pendingLatLngAdd) {
                pendingLatLngAdd = false;
                latLngList.add(newPoint);
            } else {
                //与上一个点的距离小于10米则忽略本次定位
                double delatDuration = 0;
                if (latLngList.size() > 0) {
                    // Distance is measured unless the last point is the empty 0,0 position.
                    // Otherwise delatDuration stays 0 and the fix is dropped by the 10 m check below.
                    if (latLngList.get(latLngList.size() - 1).latitude != 0 || latLngList.get(latLngList.size() - 1).longitude != 0) {
                        delatDuration = AMapUtils.calculateLineDistance(latLngList.get(latLngList.size() - 1), newPoint);
                    }

                    LogHelper.debug(logTag, "last lat = " + latLngList.get(latLngList.size() - 1).latitude + " ; lng = " + latLngList.get(latLngList.size() - 1).longitude);
                    LogHelper.debug(logTag, "latLng distance = " + delatDuration);
                }

                // Updates under 10 m from the last point add no distance, which keeps
                // standing-still drift out of mMile.
                if (delatDuration < 10) {
                    return;
                }

                latLngList.add(newPoint);
                // Distance is rounded to two decimals after each addition. Pace, speed and
                // calories all derive from the running totals rather than this step alone.
                mMile += delatDuration;
                mMile = CommonUtil.roundDecimal(mMile, 2);

                //当前配速
                mCurrentPace = CommonUtil.roundedQuotient(sportTimeCount, mMile);

                //平均速度,km/h
                mCurrentSpeed = CommonUtil.toKmhRounded(mMile, (int) sportTimeCount);

                //根据速度计算卡路里
                double latCalorie = calculateCalorie(mCurrentSpeed, (int) sportTimeCount);
                mCalorie = latCalorie;

                //当前公里内的距离，用于公里配速
                mKmMile += delatDuration;
                mKmMile = CommonUtil.roundDecimal(mKmMile, 2);

                if (TextUtils.isEmpty(arrSportLatLng)) {
                    arrSportLatLng += lat + "|" + lng;
                } else {
                    arrSportLatLng += "," + lat + "|" + lng;
                }

                // speed from the location is in m/s and maxSpeed in km/h.
                if (speed * 3.6 > maxSpeed) {
                    maxSpeed = speed * 3.6;
                    maxSpeedIndex = (int) sportTimeCount / 60;
                }

                if (mCurrentSpeed > maxSpeed) {
                    maxSpeed = mCurrentSpeed;
                    maxSpeedIndex = (int) sportTimeCount / 60;
                }

                // Example of the normal case: mKmMile 995 + 12 = 1007 records pace
                // roundedQuotient(kmStepCount, 1007), then leaves 7 m and restarts the kilometre
                // timer.
                if (mKmMile >= 1000) {      // 当K米内距离大于1000M的时候
                    // 距离超过2000米时，按整公里数逐个记录配速
                    if (mKmMile > 2000) {
                        // One jump of more than 2000 m writes one pace entry per whole kilometre.
                        // For example, 2500 m gives size 2, and each entry uses kmStepCount
                        // shared out over the size kilometres.
                        int size = (int) (mKmMile / 1000);
                        for (int i = 0; i < size; i++) {
                            int npjKm = CommonUtil.roundedQuotient(kmStepCount / size, 1000);
                            if (TextUtils.isEmpty(arrKmPace)) {
                                arrKmPace += npjKm;
                            } else {
                                arrKmPace += "," + npjKm;
                            }
                            recordKmPace(npjKm);
                        }
                    } else {
                        int pace = CommonUtil.roundedQuotient(kmStepCount, mKmMile);
                        if (TextUtils.isEmpty(arrKmPace)) {
                            arrKmPace += pace;
                        } else {
                            arrKmPace += "," + pace;
                        }
                        recordKmPace(pace);
                    }

                    //保留不足一公里的距离，重新统计公里内的时间
                    mKmMile %= 1000;
                    kmStepCount = 0;
                }

            }
        }

        // Posted for each location that passes the started, paused and zero-coordinate checks and
        // is not dropped as under 10 m, including the skipped first update.
        Bundle bundle = new Bundle();
        bundle.putDouble("sportService_latitude_gps", lat);
        bundle.putDouble("sportService_longitude_gps", lng);

        bundle.putDouble("sportService_speed", mCurrentSpeed);
        bundle.putDouble("sportService_mile", mMile);
        bundle.putDouble("sportService_calorie", mCalorie);
        bundle.putString("sportService_pace", CommonUtil.formatMinutesSeconds(mCurrentPace));
        //定位更新刷新
        EventBus.getDefault().post(new KeyValue("send_receive_gps", bundle));
    }

    /**
     * 每5秒把运动数据保存到本地
     * <p>
     * 异常退出后，下次启动服务时从本地恢复运动数据。
     */
    private void saveTemporaryData() {
        if (gpsBean == null) {
            gpsBean = new TemporarilyGpsBean();
        }
        gpsBean.setAltitude(altitude);
        gpsBean.setmMile(mMile);
        gpsBean.setCalorie(mCalorie);
        gpsBean.setmKmMile(mKmMile);
        gpsBean.setSportTimeCount(sportTimeCount);
        gpsBean.setPauceTimeCount(pauceTimeCount);
        gpsBean.setmCurrentPace(mCurrentPace);
        gpsBean.setmMinPace(mMinPace);
        gpsBean.setmAvgPace(mAvgPace);
        gpsBean.setmMaxPace(mMaxPace);
        gpsBean.setmSumCadence(mSumCadence);
        gpsBean.setmSumPace(mSumPace);
        gpsBean.setmSumStride(mSumStride);
        gpsBean.setArrCadenceLength(cadenceCount);
        gpsBean.setArrKmPaceLength(kmPaceCount);
        gpsBean.setArrStrideLength(strideCount);
        gpsBean.setmAvgCadence(mAvgCadence);
        gpsBean.setmAvgStride(mAvgStride);

        gpsBean.setmCurrentSpeed(mCurrentSpeed);
        gpsBean.setArrKmPace(arrKmPace);
        gpsBean.setArrKmSpeed(arrKmSpeed);
        gpsBean.setArrcadence(arrCadence);
        gpsBean.setArraltitude(arrAltitude);
        gpsBean.setArrstride(arrStride);
        gpsBean.setArrMinCalorie(arrMinCalorie);
        gpsBean.setArrSportLatLng(arrSportLatLng);

        gpsBean.setSportMode(mSportMode);
        gpsBean.setDeviceType(mDeviceType);

        gpsBean.setmKmCurrentCount(kmStepCount);
        gpsBean.setmMinuteCurrentCount(minuteStepCount);

        gpsBean.setmMinuteStep(minuteStep);
        gpsBean.setmMinuteMile(minuteMile);
        gpsBean.setCity(mCity);
        gpsBean.setProvince(mProvince);

        gpsBean.setFirstStep(isFirstStep);
        gpsBean.setPreviousStep(previousStep);
        gpsBean.setmAllStepCount(allStepCount);
        gpsBean.setmLastStep(mLastStep);

        gpsBean.setmMaxAltitude(maxAltitude);
        gpsBean.setmMaxAltitudeIndex(maxAltitudeIndex);
        gpsBean.setmMaxSpeed(maxSpeed);
        gpsBean.setmMaxSpeedIndex(maxSpeedIndex);

        gpsBean.setFirstPoint(firstPoint);

        // The flag is raised before the file write is requested, so onCreate may attempt a restore
        // even if that write did not complete.
        SpHelper.put(context, "sport_save_temporarity", true);

        if (presenter != null) {
            presenter.saveFile(saveFile, new Gson().toJson(gpsBean));
        }
    }
}
