/*
 * Decodes response packets from a wearable band into steps, sleep, heart rate, oxygen, blood
 * pressure, temperature, sport and settings data. Measurement records go to the SyncApi model and
 * are announced as EventBus KeyValue events; settings are range-checked and written to
 * preferences. Every handler reads its fields from offset 5 onward, and the history handlers take
 * their length from the big-endian bytes at offsets 3–4. Measurement handlers build and upload
 * their record inside a Flowable map step, so an event is posted only after the model call
 * returns. Sport sync keeps state across calls in the fields below: a header announces a
 * track-point count, later 16-byte point packets fill the buffers until that count is met, and
 * resetPacket clears everything, so the header must come first.
 */
package com.welravex.app.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.ble.data.AlarmClockData;
import app.ble.data.BloodData;
import app.ble.data.BloodDetailData;
import app.ble.data.HeartData;
import app.ble.data.HeartDetailData;
import app.ble.data.OxygenData;
import app.ble.data.OxygenDetailData;
import app.ble.data.SleepData;
import app.ble.data.SleepDetailData;
import app.ble.data.SportDetailData;
import app.ble.data.StepData;
import app.ble.data.StepDetailData;
import app.ble.data.TemperatureData;
import app.ble.data.TemperatureDetailData;
import app.ble.data.TimeValue;

import app.band.util.DateUtils;
import app.band.util.HexUtils;
import app.band.util.SpHelper;

import com.welravex.app.bean.FlashDeviceResponse;
import com.welravex.app.common.ModelCache;
import com.welravex.app.contract.ContactDataView;
import com.welravex.app.contract.PacketSender;
import com.welravex.app.contract.SyncApi;
import com.welravex.app.dao.HealthDataStore;
import com.welravex.app.event.KeyValue;
import com.welravex.app.util.AccountUtils;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.NetworkUtils;
import com.welravex.app.util.RxSchedulers;
import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备响应数据
 */
public class DeviceDataPresenter extends ModelPresenterBase<SyncApi, ContactDataView> implements PacketSender {

    private static final String TAG = "DeviceDataPresenter";

    /**
     * The four formats are shared templates in the device's default locale. Every use in this
     * class goes through copyOf, so no parse or format call runs on these instances directly.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.getDefault());
    /**
     * Bound to the main looper. detachView empties its queue so nothing still queued there runs
     * after the view is detached.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    //运动的临时数据---Start----
    private SportDetailData currentSport;
    /**
     * Set from the int at offset 43 of a sport header. sendSportData finishes the track only when
     * receivedPointCount becomes exactly equal to this value.
     */
    private int expectedPointCount = 0;//预计轨迹点的数量
    /**
     * Counts every decoded track point, including one whose time failed to parse, so the count can
     * still reach expectedPointCount when a timestamp is lost.
     */
    private int receivedPointCount = 0;//已接收到的轨迹点数量
    /**
     * Each point appends "lat|lon," (for example "12.345678|98.765432,") even when its time fails
     * to parse. The finished string becomes the sport's trajectory details.
     */
    private StringBuffer trackBuffer = new StringBuffer();//轨迹经纬度
    /**
     * latitudes, longitudes and timestamps are parallel lists: entry i of each belongs to the same
     * point. A failed time parse removes the last coordinate pair, so the three lengths stay equal
     * for the distance loop.
     */
    private ArrayList<Double> latitudes = new ArrayList<>();//纬度
    private ArrayList<Double> longitudes = new ArrayList<>();//经度
    private ArrayList<Long> timestamps = new ArrayList<>();//轨迹时间
    /**
     * Receives one mm'ss'' entry per completed kilometre, plus one for the final partial stretch,
     * each followed by a comma.
     */
    private StringBuffer paceBuffer = new StringBuffer();//轨迹配速
    /**
     * True while track-point packets are awaited after a header that announced at least one point.
     * It decides how sendSportData reads a length that is a multiple of 16.
     */
    private boolean sportSyncing;
    /**
     * Accumulates seconds between consecutive track points while pace splits are built. It is
     * cleared when a kilometre split is written, when a sport ends and when the packet state resets.
     */
    private long sportDuration;
    //运动的临时数据---End----


    public DeviceDataPresenter(ContactDataView view) {
        super(view);
    }

    /**
     * Clones the shared template while holding its monitor, so concurrent callers each take a
     * consistent copy. The copy, not the template, is then used, because a SimpleDateFormat keeps
     * mutable calendar state that concurrent parse or format calls would overwrite.
     */
    private SimpleDateFormat copyOf(SimpleDateFormat format) {
        synchronized (format) {
            return (SimpleDateFormat) format.clone();
        }
    }


    /**
     * Detaches through the base class first, then drops every pending message and callback on the
     * main handler; a null token matches all of them.
     */
    @Override
    public void detachView() {
        super.detachView();
        mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Turns one live oxygen reading into a one-sample OxygenData for today, uploads it and
     * broadcasts it.
     */
    @Override
    public void sendRealTimeOxygenData(byte[] bytes) {
        // The map step decodes, builds and uploads the record, while the consumer only broadcasts.
        // The composed ioToMainTransformer decides where each step runs. The error consumer is
        // empty, so an exception in map, including one from the upload, ends the chain with
        // nothing posted.
        Disposable disposable =
                Flowable.just(bytes)
                        .map(new Function<byte[], OxygenData>() {

                            @Override
                            public OxygenData apply(byte[] bytes) throws Exception {
                                // The reading is one unsigned byte at offset 5, so it ranges from
                                // 0 to 255. The 0xff mask turns a raw byte of -1 into 255 instead
                                // of a negative value.
                                int realOxygen = bytes[5] & 0xff;

                                LogHelper.debug(getClass(), "实时血氧 ： " + realOxygen);

                                // Start of today in seconds (parseDate ignores the time part), used
                                // as the record key, so all readings of one day share a key.
                                long timestamp = DateUtils.parseDate(copyOf(dateTimeFormat).format(new Date()));


                                // Epoch seconds at the moment of decoding. Unlike the day key,
                                // this value differs for each reading, so the single detail
                                // records when this sample arrived.
                                long currentDetailTimestamp = System.currentTimeMillis() / 1000;

                                String macAddress = (String) SpHelper.get(context, "mac", "");

                                List<OxygenDetailData> oxygenDetailDataList = new ArrayList<>();
                                OxygenDetailData oxygenDetailData = new OxygenDetailData();
                                oxygenDetailData.setDetailTimestamp(timestamp + "_" + macAddress);
                                oxygenDetailData.setOxygen(realOxygen);
                                oxygenDetailData.setTimestamp(currentDetailTimestamp);
                                oxygenDetailDataList.add(oxygenDetailData);


                                // With one sample, maximum, minimum, average and current all equal
                                // the reading, for example 98 for each. The summary and its detail
                                // share the same day-and-mac key string.
                                OxygenData oxygenData = new OxygenData();
                                oxygenData.setMid(AccountUtils.getUserId(context));
                                oxygenData.setMacAddress(macAddress);
                                oxygenData.setMaxOxygen(realOxygen);
                                oxygenData.setMinOxygen(realOxygen);
                                oxygenData.setOxygen(realOxygen);
                                oxygenData.setAvgOxygen(realOxygen);
                                oxygenData.setTimestamp(timestamp);
                                oxygenData.setDetailTimestamp(timestamp + "_" + macAddress);
                                oxygenData.setOxygenDetails(oxygenDetailDataList);

                                // The upload runs inside map, so the event is posted only after
                                // uploadOxygenData returns without throwing.
                                model.uploadOxygenData(oxygenData);
                                return oxygenData;
                            }
                        })
                        .compose(RxSchedulers.<OxygenData>ioToMainTransformer())
                        .subscribe(new Consumer<OxygenData>() {
                            @Override
                            public void accept(OxygenData oxygenData) throws Exception {
                                // Listeners receive, under receive_response_oxygen_data, the same
                                // object that was uploaded.
                                EventBus.getDefault()
                                        .post(new KeyValue(
                                                "receive_response_oxygen_data",
                                                oxygenData));

                                String data = oxygenData.toString();

                                LogHelper.debug(DeviceDataPresenter.class, "real oxygenData = " + data);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
        // Registers the subscription with the base class's disposable collection, as each Rx chain
        // in this class does.
        addDisposable(disposable);
    }

    /**
     * Decodes one night of sleep from a list of 3-byte segments, each holding a mode plus a start
     * hour and minute; the end of each segment is the start of the next. Segments are timed in
     * seconds, classified by mode and summed into one SleepData keyed to the day after the begin
     * date.
     */
    @Override
    public void sendSleepData(final byte[] bytes) {
        int dataLength = 0;
        if (bytes.length >= 5) {
            // Big-endian length from bytes 3 and 4: 0x00 and 0x0F give 15. A packet shorter than 5
            // bytes leaves the length at 0, and the method returns.
            dataLength = ((bytes[3] << 8) & 0xff00 | (bytes[4] & 0xff));
        }
        if (dataLength <= 0) {
            return;
        }
        int sleepLength = dataLength;
        // The payload holds a 3-byte date followed by 3-byte segments, so a length of 15 gives (15
        // - 3) / 3 = 4 segments. Any length below 6 gives no segment, and nothing is built.
        int sinceSegNum = (sleepLength - 3) / 3;
        if (sinceSegNum <= 0) {
            return;
        }

        // No scheduler is composed here, so Flowable.just runs map, the upload and the consumer
        // synchronously on the calling thread.
        Disposable disposable = Flowable.just(bytes)
                .map(new Function<byte[], SleepData>() {

                    @Override
                    public SleepData apply(byte[] sleepBytes) throws Exception {
                        int dataLength = ((sleepBytes[3] << 8) & 0xff00 | (sleepBytes[4] & 0xff));
                        // Bytes 5, 6 and 7 are the year within the century, the month and the day.
                        // Each is zero-padded, giving a yyyy-MM-dd string for the day sleep
                        // begins.
                        String sleepBeginDay = String.format(Locale.getDefault(), "20%02d", (sleepBytes[5] & 0xff))
                                + "-" +
                                String.format(Locale.getDefault(), "%02d", (sleepBytes[6] & 0xff))
                                + "-" +
                                String.format(Locale.getDefault(), "%02d", (sleepBytes[7] & 0xff));
                        LogHelper.verbose(TAG, "sleepBeginDay = " + sleepBeginDay);
                        Calendar calendar = Calendar.getInstance();
                        // If the begin date fails to parse, the calendar keeps the current time,
                        // so the end day becomes tomorrow.
                        try {
                            Date date = copyOf(dayFormat).parse(sleepBeginDay);
                            calendar.setTime(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        // The end day (begin day plus one) supplies the record timestamp and the
                        // key shared by summary and details, so a night is filed under the morning
                        // it ends.
                        long sleepEndDayTimestamp = calendar.getTime().getTime() / 1000;
                        String sleepEndDay = copyOf(dayFormat).format(calendar.getTime());
                        LogHelper.verbose(TAG, "sleepEndDay = " + sleepEndDay);
                        String macAddress = (String) SpHelper.get(context, "mac", "");
                        int sinceSegNum = (dataLength - 3) / 3;

                        SleepData sleepData = new SleepData();
                        // Two reusable 3-byte windows: daytime holds segment i and daynight holds
                        // segment i + 1.
                        byte[] daytime = new byte[3];
                        byte[] daynight = new byte[3];

                        ArrayList<SleepDetailData> sleepDetailDataList = new ArrayList<>();

                        String sleepBegintTime = "";
                        String sleepEndTime = "";
                        int sleepFragmentLightTotal = 0;
                        int sleepFragmentAwakeTotal = 0;
                        int sleepFragmentDeepTotal = 0;
                        int sleepFragmentAwakeCount = 0;
                        boolean isNextDay = false;
                        // Segment i begins a detail and segment i + 1 ends it. The last segment
                        // only closes its predecessor, so the loop breaks on reaching it; 4
                        // segments give at most 3 details.
                        for (int i = 0; i < sinceSegNum; i++) {
                            long detailDuration = 0;
                            System.arraycopy(sleepBytes, i * 3 + 8, daytime, 0, 3);
                            if (i + 1 == sinceSegNum) {
                                break;
                            }
                            SleepDetailData sleepDetailData = new SleepDetailData();

                            System.arraycopy(sleepBytes, (i + 1) * 3 + 8, daynight, 0, 3);

                            byte sleep_begin_mode = daytime[0];//休眠类型：0清醒，1浅睡，2深睡

                            byte sleep_begin_hour = daytime[1];
                            byte sleep_begin_minute = daytime[2];

                            // Byte 0 of the next segment is that segment's own mode. Its bytes 1
                            // and 2, its start hour and minute, are what the following lines use
                            // as this segment's end.
                            byte sleep_end_hour = daynight[0];
                            byte sleep_end_minute = daynight[1];
                            byte sleep_end_second = daynight[2];


                            // Both strings take the HH:mm form; the end string is built from the
                            // next segment's bytes 1 and 2.
                            String sleepBeginTime = String.format(Locale.getDefault(), "%02d", sleep_begin_hour) + ":" + String.format(Locale.getDefault(), "%02d", sleep_begin_minute);
                            String sleepStopTime = String.format(Locale.getDefault(), "%02d", sleep_end_minute) + ":" + String.format(Locale.getDefault(), "%02d", sleep_end_second);
                            LogHelper.debug(TAG, "sleepBeginTime = " + sleepBeginTime + " ; sleepEndTime = " + sleepStopTime + " ; mode = " + sleep_begin_mode);

                            // The first segment's start, dated on the begin day, becomes the
                            // fall-asleep time.
                            if (i == 0) {
                                sleepBegintTime = sleepBeginDay + " " + sleepBeginTime;
                            }
                            // Index sinceSegNum - 2 is the last iteration that builds a detail, so
                            // its end, dated on the end day, becomes the wake time; with 4
                            // segments that is i = 2.
                            if (i == sinceSegNum - 2) {
                                sleepEndTime = sleepEndDay + " " + sleepStopTime;
                            }
                            // 本段是否刚好跨过零点
                            boolean crossMidnight = false;
                            // isNextDay turns true at most once and then stays true. A segment
                            // whose start hour exceeds its end hour, such as 23 then 0, crosses
                            // midnight; a start hour of 12 or less means sleep is already past
                            // midnight. With starts 22, 23 and 0 and a last segment at 3, the
                            // first detail lies wholly on the begin day, the second crosses, and
                            // the third lies on the end day.
                            if (!isNextDay) {
                                if (sleep_begin_hour > sleep_end_minute) {//有了新的一天，指12点过后
                                    crossMidnight = true;
                                    isNextDay = true;
                                } else if (sleep_begin_hour <= 12) {
                                    isNextDay = true;
                                }
                            }

                            try {
                                String sleepDetailBeginDate = "";
                                String sleepDetailEndDate = "";
                                // Before the flip both ends use the begin day. On the crossing
                                // segment the start stays on the begin day and the end moves to
                                // the end day. After the flip both ends use the end day.
                                if (crossMidnight || !isNextDay) {
                                    sleepDetailBeginDate = sleepBeginDay;
                                } else {
                                    sleepDetailBeginDate = sleepEndDay;
                                }

                                if (isNextDay) {
                                    sleepDetailEndDate = sleepEndDay;
                                } else {
                                    sleepDetailEndDate = sleepBeginDay;
                                }

                                sleepDetailBeginDate = sleepDetailBeginDate + " " + sleepBeginTime + ":00";
                                sleepDetailEndDate = sleepDetailEndDate + " " + sleepStopTime + ":00";
                                LogHelper.debug(TAG, "sleepDetailBeginDate = " + sleepDetailBeginDate + " ; sleepDetailEndDate = " + sleepDetailEndDate);

                                // Duration in seconds between the two parsed instants. A zero or
                                // negative span is skipped with continue, so it adds to no total
                                // and produces no detail.
                                detailDuration = copyOf(dateTimeFormat).parse(sleepDetailEndDate).getTime() / 1000 - copyOf(dateTimeFormat).parse(sleepDetailBeginDate).getTime() / 1000;
                                if (detailDuration <= 0) {
                                    continue;
                                }
                                // Mode 0 adds to awake time and to the awakening count, mode 1
                                // adds to light sleep, and any other value adds to deep sleep.
                                if (sleep_begin_mode == 0) {
                                    sleepFragmentAwakeTotal += detailDuration;
                                    sleepFragmentAwakeCount++;
                                } else if (sleep_begin_mode == 1) {
                                    sleepFragmentLightTotal += detailDuration;
                                } else {
                                    sleepFragmentDeepTotal += detailDuration;
                                }
                                sleepDetailData.setBeginTime(copyOf(dateTimeFormat).parse(sleepDetailBeginDate).getTime() / 1000);
                                sleepDetailData.setEndTime(copyOf(dateTimeFormat).parse(sleepDetailEndDate).getTime() / 1000);
                                sleepDetailData.setSleepBeginMode(sleep_begin_mode);
                                sleepDetailData.setSleepDuration(detailDuration);
                                sleepDetailData.setSleepDetailTimestamp(sleepEndDayTimestamp + "_" + macAddress);

                                LogHelper.debug(TAG, "sleepDetailData = " + sleepDetailData.toString());
                                sleepDetailDataList.add(sleepDetailData);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        sleepData.setMid(AccountUtils.getUserId(context));
                        sleepData.setMacAddress(macAddress);
                        sleepData.setTimestamp(sleepEndDayTimestamp);
                        sleepData.setSleepDetailTimestamp(sleepEndDayTimestamp + "_" + macAddress);
                        sleepData.setFallSleepTime(sleepBegintTime);
                        sleepData.setAwakeTime(sleepEndTime);
                        sleepData.setLightSleepDuration(sleepFragmentLightTotal);
                        sleepData.setDeepSleepDuration(sleepFragmentDeepTotal);
                        sleepData.setAwakeDuration(sleepFragmentAwakeTotal);
                        // Total sleep counts deep plus light only, with awake time reported
                        // separately: 3600 deep, 7200 light and 600 awake give a total of 10800.
                        sleepData.setTotalSleepDuration(sleepFragmentDeepTotal + sleepFragmentLightTotal);
                        sleepData.setAwakeCount(sleepFragmentAwakeCount);
                        sleepData.setSleepDetails(sleepDetailDataList);

                        model.uploadSleepData(sleepData);

                        return sleepData;
                    }
                }).subscribe(new Consumer<SleepData>() {
                    @Override
                    public void accept(SleepData sleepData) throws Exception {
                        EventBus.getDefault()
                                .post(new KeyValue(
                                        "receive_response_sleep_data",
                                        sleepData));

                        String data = sleepData.toString();

                        LogHelper.debug(DeviceDataPresenter.class, "sleepData = " + data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Turns one live heart-rate byte into a HeartData holding a single ten-minute slot with one
     * point, then uploads and broadcasts it.
     */
    @Override
    public void sendRealTimeHeartData(byte[] bytes) {
        Disposable disposable =
                Flowable.just(bytes)
                        .map(new Function<byte[], HeartData>() {

                            @Override
                            public HeartData apply(byte[] bytes) throws Exception {
                                int realHeart = bytes[5] & 0xff;

                                LogHelper.debug(getClass(), "实时心率 ： " + realHeart);

                                HeartData heartData = new HeartData();
                                // A reading of 0 returns a fresh HeartData without uploading. The
                                // consumer posts only records whose getTimestamp() is above 0, and
                                // an uploaded record carries today's start.
                                if (realHeart <= 0) {
                                    return heartData;
                                }

                                Calendar calendar = Calendar.getInstance();
                                int minute = calendar.get(Calendar.MINUTE);
                                int specialMinute = 0;

                                // The current minute is floored to its ten-minute slot: 37 becomes
                                // 30, 50–59 become 50, and 0–9 keep the initial 0.
                                if (minute >= 10 && minute < 20) {
                                    specialMinute = 10;
                                } else if (minute >= 20 && minute < 30) {
                                    specialMinute = 20;
                                } else if (minute >= 30 && minute < 40) {
                                    specialMinute = 30;
                                } else if (minute >= 40 && minute < 50) {
                                    specialMinute = 40;
                                } else if (minute >= 50) {
                                    specialMinute = 50;
                                }

                                String allDay = copyOf(dayFormat).format(new Date());

                                // Slot start as text, the hour part followed by the slot minute
                                // and ":00". It is parsed into the detail's timestamp and also
                                // kept as the detail's times label.
                                String specialTime = copyOf(hourFormat).format(new Date()) + ":" + String.format(Locale.getDefault(), "%02d", specialMinute) + ":00";

                                long todayTimestamp = DateUtils.parseDate(copyOf(dayFormat).format(new Date()));

                                long specialTimeTimestamp = DateUtils.parseTimestamp(specialTime);
                                // The point's own time is the current minute with seconds set to
                                // 00, so two readings within one minute share a time.
                                long specialMinuteTimestamp = DateUtils.parseTimestamp(copyOf(minuteFormat).format(new Date()) + ":00");


                                String macAddress = (String) SpHelper.get(context, "mac", "");

                                TimeValue timeValue = new TimeValue();
                                timeValue.setValue(realHeart);
                                timeValue.setTime(specialMinuteTimestamp);

                                List<TimeValue> timeValueList = new ArrayList<>();
                                timeValueList.add(timeValue);

                                List<HeartDetailData> heartDetailDataList = new ArrayList<>();
                                HeartDetailData heartDetailData = new HeartDetailData();

                                heartDetailData.setTimestamp(specialTimeTimestamp);
                                heartDetailData.setAvgHeart(realHeart);
                                heartDetailData.setMaxHeart(realHeart);
                                heartDetailData.setMinHeart(realHeart);
                                heartDetailData.setHeart(realHeart);
                                heartDetailData.setTimes(specialTime);
                                // Time values are stored as a JSON array of {time, value}, the
                                // same form sendHeartData reads back.
                                heartDetailData.setHeartDetails(new Gson().toJson(timeValueList));
                                heartDetailData.setDetailTimestamp(todayTimestamp + "_" + macAddress);
                                heartDetailDataList.add(heartDetailData);


                                heartData.setMid(AccountUtils.getUserId(context));
                                heartData.setMacAddress(macAddress);
                                heartData.setTimestamp(todayTimestamp);
                                heartData.setDetailTimestamp(todayTimestamp + "_" + macAddress);
                                // Summary maximum, average, minimum and rate all equal the single
                                // reading.
                                heartData.setMaxHeart(realHeart);
                                heartData.setAvgHeart(realHeart);
                                heartData.setMinHeart(realHeart);
                                heartData.setHeartRate(realHeart);
                                heartData.setDate(allDay);
                                heartData.setHeartDetails(heartDetailDataList);

                                model.uploadHeartData(heartData);

                                return heartData;
                            }
                        })
                        .compose(RxSchedulers.<HeartData>ioToMainTransformer())
                        .subscribe(new Consumer<HeartData>() {
                            @Override
                            public void accept(HeartData heartData) throws Exception {
                                if (heartData.getTimestamp() > 0) {
                                    EventBus.getDefault()
                                            .post(new KeyValue(
                                                    "receive_response_heart_data",
                                                    heartData));

                                    String data = heartData.toString();
                                    LogHelper.verbose(DeviceDataPresenter.class, "real heartData = " + data);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
        addDisposable(disposable);
    }

    /**
     * Stores the firmware version, platform type, serial and channel values from the info packet
     * under FIRMWARE_INFO, then announces the update and, when online, starts a firmware check.
     * Each field is guarded by the packet length, so a short packet stores an empty version and
     * zeros for the rest.
     */
    @Override
    public void sendDeviceInfoData(byte[] bytes) {
        String deviceCodeName = "";
        // The version bytes are used signed, so 1, 2 and 3 give "V1.2.3", while a byte above 127
        // would print as a negative number.
        if (bytes.length >= 8) {
            //设备固件-版本号
            deviceCodeName = "V" + bytes[5] + "." + bytes[6] + "." + bytes[7];
            LogHelper.info(TAG, "固件信息版本: " + deviceCodeName);
        }
        SpHelper.put(context, "FIRMWARE_INFO", "FIRMWARE_VERSION", deviceCodeName);


        int type = 0;
        if (bytes.length >= 9) {
            //升级平台
            type = bytes[8];
            LogHelper.info(TAG, "升级平台: " + type);
        }
        SpHelper.put(context, "FIRMWARE_INFO", "FIRMWARE_TYPE", type + "");


        int sequenceNumber = 0;
        // Three-byte big-endian serial: 0x01, 0x02 and 0x03 give 0x010203 = 66051. The masks stop
        // sign extension from the shifted bytes.
        if (bytes.length >= 12) {
            //手环序列号
            sequenceNumber = ((bytes[9] << 16) & 0xff0000 | (bytes[10] << 8) & 0xff00 | (bytes[11] & 0xff));
            LogHelper.info(TAG, "手环序列号: " + sequenceNumber);
        }
        SpHelper.put(context, "FIRMWARE_INFO", "FIRMWARE_SEQUENCE", sequenceNumber);


        // The language byte is only logged.
        if (bytes.length >= 13) {
            //语言
            int language = bytes[12] & 0xff;
            LogHelper.info(TAG, "语言: " + language);
        }

        // Two-byte big-endian value at offsets 13–14; for example 0x01 and 0x2C give 300. It is
        // stored as a string and also passed to checkFirmware.
        int codeLength = 0;
        if (bytes.length >= 15) {
            //渠道号
            codeLength = ((bytes[13] << 8) & 0xff00 | (bytes[14] & 0xff));
            LogHelper.info(TAG, "渠道号: " + codeLength);
        }
        SpHelper.put(context, "FIRMWARE_INFO", "FIRMWARE_CODE", codeLength + "");
        // Posted after the four preference writes, whatever the packet length.
        EventBus.getDefault().post(new KeyValue("receive_device_version"));

        // The check needs the version bytes and a network connection. It passes the version
        // without the V prefix, together with the stored device name.
        if (bytes.length >= 8 && NetworkUtils.isNetworkConnected(context)) {
            String deviceName = (String) SpHelper.get(context, "deviceName", "");

            String deviceVersion = bytes[5] + "." + bytes[6] + "." + bytes[7];

            checkFirmware(deviceVersion, deviceName, String.valueOf(codeLength));

            // A model bean is requested only while ModelCache holds none.
            if(ModelCache.getInstance().getModel()==null){
                requestModelBean();
            }
        }

    }

    /**
     * Builds a one-sample TemperatureData for today from a live packet carrying surface and body
     * temperature, then uploads and broadcasts it.
     */
    @Override
    public void sendRealTimeTemperatureData(byte[] bytes) {
        Disposable disposable =
                Flowable.just(bytes)
                        .map(new Function<byte[], TemperatureData>() {

                            @Override
                            public TemperatureData apply(byte[] bytes) throws Exception {
                                // Surface temperature is the float at offset 5 and body
                                // temperature the float at offset 9, matching the log labels. Both
                                // are rounded to two decimals before use.
                                double realTemperature = CommonUtil.readFloat(bytes, 5);
                                realTemperature = CommonUtil.roundDecimal(realTemperature, 2);

                                double realBodyTemperature = CommonUtil.readFloat(bytes, 9);
                                realBodyTemperature = CommonUtil.roundDecimal(realBodyTemperature, 2);

                                LogHelper.info(TAG, "实时体表温度 = " + realTemperature + " ; 实时体温 = " + realBodyTemperature);

                                String day = DateUtils.formatDate(new Date());
                                String allTime = DateUtils.formatDateTime(new Date());

                                // The day string gives the key shared by summary and detail; the
                                // full date-time gives the detail's own timestamp.
                                long timestamp = DateUtils.parseDate(day);
                                long minuteTimestamp = DateUtils.parseTimestamp(allTime);



                                String macAddress = (String) SpHelper.get(context, "mac", "");

                                List<TemperatureDetailData> temperatureDetailDataList = new ArrayList<>();
                                TemperatureDetailData temperatureDetailData = new TemperatureDetailData();
                                temperatureDetailData.setTemperatureDataDetailTimestamp(timestamp + "_" + macAddress);
                                temperatureDetailData.setDateTimes(allTime);
                                temperatureDetailData.setTimestamp(minuteTimestamp);
                                temperatureDetailData.setTemperature(realBodyTemperature);
                                temperatureDetailData.setSurfaceTemperature(realTemperature);
                                temperatureDetailDataList.add(temperatureDetailData);

                                // With one sample, the current, maximum and minimum values of both
                                // temperatures equal the reading.
                                TemperatureData temperatureData = new TemperatureData();
                                temperatureData.setMid(AccountUtils.getUserId(context));
                                temperatureData.setMacAddress(macAddress);
                                temperatureData.setTimestamp(timestamp);
                                temperatureData.setDateTimes(day);
                                temperatureData.setSurfaceTemperature(realTemperature);
                                temperatureData.setMaxSurfaceTemperature(realTemperature);
                                temperatureData.setMinSurfaceTemperature(realTemperature);
                                temperatureData.setTemperature(realBodyTemperature);
                                temperatureData.setMaxTemperature(realBodyTemperature);
                                temperatureData.setMinTemperature(realBodyTemperature);
                                temperatureData.setTemperatureDataDetailTimestamp(timestamp + "_" + macAddress);
                                temperatureData.setTemperatureDetails(temperatureDetailDataList);

                                model.uploadTemperatureData(temperatureData);
                                return temperatureData;
                            }
                        })
                        .compose(RxSchedulers.<TemperatureData>ioToMainTransformer())
                        .subscribe(new Consumer<TemperatureData>() {
                            @Override
                            public void accept(TemperatureData temperatureData) throws Exception {
                                EventBus.getDefault()
                                        .post(new KeyValue(
                                                "receive_response_temperature_data",
                                                temperatureData));

                                LogHelper.verbose(TAG, "real temperatureData = " + temperatureData.toString());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
        addDisposable(disposable);
    }

    /**
     * Decodes one day of 24 hourly cumulative step counts into per-hour increments with derived
     * calories and distance, plus day totals. Like sleep, it subscribes without a scheduler and
     * runs on the caller's thread.
     */
    @Override
    public void sendStepData(byte[] bytes) {
        Disposable disposable =
                Flowable.just(bytes)
                        .map(new Function<byte[], StepData>() {

                            @Override
                            public StepData apply(byte[] bytes) throws Exception {
                                String year = String.format(Locale.getDefault(), "20%02d", (bytes[5] & 0xff));
                                LogHelper.info(getClass(), "run year =" + year);
                                String mouth = String.format(Locale.getDefault(), "%02d", (bytes[6] & 0xff));
                                LogHelper.info(getClass(), "run mouth =" + mouth);
                                String day = String.format(Locale.getDefault(), "%02d", (bytes[7] & 0xff));
                                LogHelper.info(getClass(), "run day =" + day);
                                String hour = String.format(Locale.getDefault(), "%02d", (bytes[8] & 0xff));
                                LogHelper.info(getClass(), "run hour =" + hour);

                                // The loop moves index from 9 to 104 and fires when the
                                // pre-increment index is a multiple of 4, that is at 12, 16, …
                                // 104, which is 24 times. Each hit copies the four bytes just
                                // passed (first 9–12, then 13–16 and so on) into bytes_int in
                                // packet order, so the packet must reach offset 104.
                                int[] data = new int[24];
                                int index = 9;
                                int count = 0;
                                for (int i = 0; i < 24 * 4; i++) {
                                    if (index++ % 4 == 0) {
                                        byte[] bytes_int = new byte[4];
                                        bytes_int[3] = bytes[index - 1];
                                        bytes_int[2] = bytes[index - 2];
                                        bytes_int[1] = bytes[index - 3];
                                        bytes_int[0] = bytes[index - 4];
                                        // ++count - 1 fills slots 0 to 23 in order, one per hour.
                                        data[++count - 1] = CommonUtil.bytesToInt(bytes_int);
                                    }
                                }

                                long localDay = DateUtils.parseDate(year + "-" + mouth + "-" + day + " 00:00:00");

                                StepData stepData = new StepData();

                                List<StepDetailData> stepDetailDataList = new ArrayList<>();

                                String macAddress = (String) SpHelper.get(context, "mac", "");

                                int oneDayStep = 0;
                                double calorie = 0;
                                double distance = 0;
                                int lastStep = 0;

                                for (int i = 0; i < data.length; i++) {

                                    StepDetailData stepDetailData = new StepDetailData();

                                    int realStep = data[i];

                                    // Each hour's detail is stamped with that hour's start on the
                                    // packet's day; i = 7 gives " 07:00:00".
                                    long allTimestamp = DateUtils.parseTimestamp(year + "-" + mouth + "-" + day + " " + String.format(Locale.getDefault(), "%02d", i) + ":00:00");
                                    stepDetailData.setTimestamp(allTimestamp);
                                    stepDetailData.setStepDetailTimestamp(localDay + "_" + macAddress);


                                    //实际步数增量
                                    int realStepSpeed = realStep - lastStep;
                                    // The counts are cumulative, so an hour's steps are the rise
                                    // over the highest count seen so far, and a fall gives 0.
                                    // Counts 0, 120, 350, 350, 200 yield 0, 120, 230, 0, 0.
                                    if (realStepSpeed < 0) {
                                        realStepSpeed = 0;
                                    }
                                    LogHelper.info(getClass(), "oneDayStep--实际步数增量 ---- " + realStepSpeed);


                                    // lastStep keeps the running maximum, so after a drop the next
                                    // rise is measured from the earlier peak, not from the lower
                                    // value.
                                    lastStep = realStep > lastStep ? realStep : lastStep;

                                    double realCalorie = 0;
                                    // Weight, height and sex are read from preferences for each
                                    // hour, defaulting to 60, 170 and true.
                                    int weight = (int) SpHelper.get(context, "weight", 60);
                                    int height = (int) SpHelper.get(context, "height", 170);
                                    boolean sex = (boolean) SpHelper.get(context, "sex", true);
                                    if (realStepSpeed > 0) {
                                        // Calories are computed only for hours with steps: 100
                                        // steps at weight 60 give 100 × (0.005895 + 0.000693 × 45)
                                        // = 3.708. Locale.ENGLISH keeps a dot as the decimal
                                        // separator, so parseDouble accepts the text under any
                                        // default locale.
                                        realCalorie = Double.parseDouble(String.format(Locale.ENGLISH, "%1$.3f", (float) (realStepSpeed * (0.005895 + 0.000693 * ((double) weight - 15.0D)))));
                                    }

                                    // The factor is 0.415 when sex is true and 0.411 otherwise.
                                    // 100 steps at height 170 give 100 × 0.415 × 170 / 100000 =
                                    // 0.07055, formatted as 0.071.
                                    double strideFactor = sex ? 0.415d : 0.411d;
                                    String realDistance = String.format(Locale.ENGLISH, "%.3f", (float) ((double) realStepSpeed * (strideFactor * (double) height) / 100000.d));

                                    // Day totals are sums over the 24 hours; the calorie and
                                    // distance sums are rounded to three decimals when stored.
                                    oneDayStep += realStepSpeed;
                                    calorie += realCalorie;
                                    distance += Double.parseDouble(realDistance);

                                    stepDetailData.setRealStep(realStepSpeed);
                                    stepDetailData.setRealCalorie(CommonUtil.roundDecimal(realCalorie, 3));
                                    stepDetailData.setRealDistance(CommonUtil.roundDecimal(Double.parseDouble(realDistance), 3));
                                    stepDetailData.setHour(i);

                                    stepDetailDataList.add(stepDetailData);
                                    LogHelper.verbose(TAG, "realStep = " + realStepSpeed + " ; calorie = " + realCalorie + " ; distance = " + realDistance);
                                }


                                // Device type 2, the same value the live-step and sport handlers
                                // set.
                                stepData.setDeviceType(2);
                                stepData.setStepDetailTimestamp(localDay + "_" + macAddress);
                                stepData.setMacAddress(macAddress);
                                stepData.setMid(AccountUtils.getUserId(context));
                                stepData.setTimestamp(localDay);
                                stepData.setTotalStep(oneDayStep);
                                stepData.setTotalCalorie(CommonUtil.roundDecimal(calorie, 3));
                                stepData.setTotalDistance(CommonUtil.roundDecimal(distance, 3));
                                stepData.setStepDetails(stepDetailDataList);

                                model.uploadStepData(stepData);

                                return stepData;
                            }
                        }).subscribe(new Consumer<StepData>() {
                    @Override
                    public void accept(StepData stepData) throws Exception {
                        EventBus.getDefault()
                                .post(new KeyValue(
                                        "receive_response_step_data",
                                        stepData));

                        String data = stepData.toString();

                        LogHelper.debug(DeviceDataPresenter.class, "stepData = " + data);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Logs the dial-information reply. With sub-type 1 at offset 6, it reads the dial counts from
     * bytes 7–9 and the preset dial numbers as 4-byte ints from offset 10; the results are only
     * logged.
     */
    @Override
    public void sendDialData(byte[] bytes) {
        LogHelper.debug(TAG, "dealDialDataResponse = " + HexUtils.toHex(bytes));

        byte realType = bytes[5];
        int dialType = bytes[6] & 0xff;
        switch (dialType) {
            case 0:
                byte supportDialBeginSerialNumber = bytes[7];
                byte supportDialEndSerialNumber = bytes[8];
                byte supportDialEndSerialNumber1 = bytes[9];
                break;
            case 1:

                int supportSystemDialCount = bytes[7] & 0xff;//支持自定义表盘总数
                int supportSystemDialSmallCount = bytes[8] & 0xff;//系统预置表盘数
                int currentUseCount = bytes[9] & 0xff;//当前已使用数量
                List<Integer> mSystemDialList = new ArrayList<>(supportSystemDialSmallCount);

                if (supportSystemDialSmallCount > 0) {
                    for (int i = 1; i <= supportSystemDialSmallCount; i++) {
                        // An id is read only while its four bytes fit. With an 18-byte packet and
                        // 3 presets, ids 1 and 2 fit (4 and 8 are at most 8), and id 3 is left
                        // out.
                        if (i * 4 <= bytes.length - 10) {
                            mSystemDialList.add(CommonUtil.readInt(bytes, 10 + (i - 1) * 4));//支持的系统表盘编号（4个字节）
                        }
                    }
                }

                LogHelper.debug(TAG, "支持自定义表盘总数 = " + supportSystemDialCount + " ; 系统预置表盘数 = " + supportSystemDialSmallCount + " ; 当前已使用数量 = " + currentUseCount + " ; mSystemDialList = " + mSystemDialList.toString());
                break;
            default:

                break;
        }
    }


    /**
     * Merges timestamped heart-rate records into ten-minute slot details. Each detail keeps a JSON
     * list of its points together with their average, minimum and maximum, and one HeartData for
     * the day of the last non-zero record is then uploaded.
     */
    @Override
    public void sendHeartData(byte[] bytes) {
        // One 7-byte buffer, captured by the map step, is reused for every record and overwritten
        // before each read.
        byte[] data = new byte[7];
        // The record count is the length from bytes 3–4 divided by 7, so a length of 23 gives 3
        // and the 2 spare bytes are ignored. The second check returns when the array is shorter
        // than 5 + 7 × count.
        int effectiveLength = (bytes[3] << 8 & 0xff00 | bytes[4] & 0xff) / 7;
        if (effectiveLength <= 0) {
            return;
        }
        if (effectiveLength * 7 + 5 > bytes.length) {
            return;
        }
        Disposable disposable = Flowable.just(bytes)
                .map(new Function<byte[], HeartData>() {

                    @Override
                    public HeartData apply(byte[] ints) throws Exception {
                        LogHelper.debug(TAG, "bytes = " + HexUtils.toHex(ints));

                        HeartData heartData = new HeartData();
                        List<HeartDetailData> heartDetailDataList = new ArrayList<>();
                        List<TimeValue> timeValueList = new ArrayList<>();
                        String timestampString = "";
                        long heartTimestamp = 0;

                        String macAddress = (String) SpHelper.get(context, "mac", "");

                        for (int i = 0; i < effectiveLength; i++) {
                            // Record i starts at 5 + 7i and holds year, month, day, hour, minute
                            // and second, then the unsigned value.
                            System.arraycopy(bytes, 7 * i + 5, data, 0, data.length);

                            byte shijianyear = data[0];
                            byte shijianmouth = data[1];
                            byte shijianday = data[2];
                            byte shijianhour = data[3];
                            byte shijianminute = data[4];
                            byte shijiansecond = data[5];

                            int heartElement = data[6] & 0xff;

                            String year = String.format(Locale.getDefault(), "20%02d", (shijianyear & 0xff));
                            String mouth = String.format(Locale.getDefault(), "%02d", (shijianmouth & 0xff));
                            String day = String.format(Locale.getDefault(), "%02d", (shijianday & 0xff));
                            String hour = String.format(Locale.getDefault(), "%02d", (shijianhour & 0xff));
                            String minute = String.format(Locale.getDefault(), "%02d", (shijianminute & 0xff));
                            String second = String.format(Locale.getDefault(), "%02d", (shijiansecond & 0xff));

                            String timestamp = "";
                            // A record with value 0 adds nothing and does not move the day key.
                            if (heartElement > 0) {
                                String specialTime = "";
                                String donghuankey = "";

                                int donghuacha = 10;
                                specialTime = year + "-" + mouth + "-" +
                                        day + " " + hour + ":" + minute + ":" + second;


                                int specialMinute = Integer.parseInt(minute);

                                // Floors the record's minute to its ten-minute slot, the same way
                                // the live handler does: 47 gives 40 and 5 gives 0.
                                if (specialMinute >= 10 && specialMinute < 20) {
                                    donghuacha = 10;
                                } else if (specialMinute >= 20 && specialMinute < 30) {
                                    donghuacha = 20;
                                } else if (specialMinute >= 30 && specialMinute < 40) {
                                    donghuacha = 30;
                                } else if (specialMinute >= 40 && specialMinute < 50) {
                                    donghuacha = 40;
                                } else if (specialMinute >= 50) {
                                    donghuacha = 50;
                                } else {
                                    donghuacha = 0;
                                }
                                donghuankey = year + "-" + mouth + "-" +
                                        day + " " + hour + ":" + String.format(Locale.getDefault(), "%02d", donghuacha) + ":" + "00";


                                // donghuacha1 is the slot start in seconds and identifies a
                                // detail; donghuacha2 is the reading's own second and identifies a
                                // point inside it.
                                long donghuacha1 = DateUtils.parseTimestamp(donghuankey);
                                long donghuacha2 = DateUtils.parseTimestamp(specialTime);

                                timestamp = year + "-" + mouth + "-" +
                                        day;
                                timestampString = timestamp;

                                // Overwritten by each non-zero record, so the summary day and date
                                // come from the last one. If no record is non-zero, heartTimestamp
                                // stays 0 and the date string stays empty.
                                heartTimestamp = DateUtils.parseTimestamp(timestamp + " 00:00:00");

                                HeartDetailData heartDetailData = new HeartDetailData();
                                boolean needUpdate = false;
                                int pos = 0;
                                // Linear search for a detail already holding this slot. If one is
                                // found, it is updated and written back at the same index;
                                // otherwise a new detail is appended.
                                for (int num = 0; num < heartDetailDataList.size(); num++) {
                                    HeartDetailData heartDetailData1 = heartDetailDataList.get(num);
                                    if (heartDetailData1.getTimestamp() == donghuacha1) {
                                        heartDetailData = heartDetailData1;
                                        pos = num;
                                        needUpdate = true;
                                        break;
                                    }
                                }
                                TimeValue timeValue = new TimeValue(donghuacha2, heartElement);
                                // timeValueList is shared across records, so it is cleared and
                                // refilled from the slot's stored JSON. For a new slot the JSON is
                                // empty and the list starts empty.
                                timeValueList.clear();
                                if (!TextUtils.isEmpty(heartDetailData.getHeartDetails())) {
                                    timeValueList.addAll((List<TimeValue>) new Gson().fromJson(heartDetailData.getHeartDetails(), new DeviceListTypeToken(DeviceDataPresenter.this).getType()));
                                }
                                boolean hased = false;
                                if (timeValueList.size() > 0) {
                                    // A reading at a second already present replaces that point's
                                    // value instead of adding a duplicate.
                                    for (TimeValue timeValue1 : timeValueList) {
                                        if (timeValue1.getTime() == donghuacha2) {
                                            timeValue1.setValue(heartElement);
                                            hased = true;
                                            break;
                                        }
                                    }
                                }
                                if (!hased) {
                                    timeValueList.add(timeValue);
                                }

                                int avgHeart = 0;
                                int minHeart = 0;
                                int maxHeart = 0;

                                int totalHeart = 0;
                                // The aggregates cover every point of the slot: 70, 75 and 81 give
                                // min 70, max 81 and the integer average 226 / 3 = 75.
                                for (int j = 0; j < timeValueList.size(); j++) {
                                    int realHeart = timeValueList.get(j).getValue();
                                    if (j == 0 || minHeart > realHeart) {
                                        minHeart = realHeart;
                                    }
                                    if (maxHeart < realHeart) {
                                        maxHeart = realHeart;
                                    }
                                    totalHeart += realHeart;
                                }
                                String timeValueJson = new Gson().toJson(timeValueList);
                                avgHeart = timeValueList.size() > 0 ? totalHeart / timeValueList.size(): 0;
                                heartDetailData.setAvgHeart(avgHeart);
                                heartDetailData.setMaxHeart(maxHeart);
                                heartDetailData.setMinHeart(minHeart);
                                // heart holds the value of the newest record placed in this slot.
                                heartDetailData.setHeart(heartElement);
                                heartDetailData.setTimes(donghuankey);
                                heartDetailData.setDetailTimestamp(heartTimestamp + "_" + macAddress);
                                heartDetailData.setTimestamp(donghuacha1);
                                heartDetailData.setHeartDetails(timeValueJson);

                                if (needUpdate) {
                                    heartDetailDataList.set(pos, heartDetailData);
                                } else {
                                    heartDetailDataList.add(heartDetailData);
                                }
                            }

                        }
                        heartData.setMid(AccountUtils.getUserId(context));
                        heartData.setMacAddress(macAddress);
                        heartData.setDetailTimestamp(heartTimestamp + "_" + macAddress);
                        heartData.setTimestamp(heartTimestamp);
                        // Summary-level heart values are set to 0; the per-slot values live only
                        // in the details.
                        heartData.setMaxHeart(0);
                        heartData.setAvgHeart(0);
                        heartData.setMinHeart(0);
                        heartData.setHeartRate(0);
                        heartData.setDate(timestampString);
                        heartData.setHeartDetails(heartDetailDataList);

                        model.uploadHeartData(heartData);

                        return heartData;
                    }
                })
                .onBackpressureBuffer()
                .compose(RxSchedulers.<HeartData>ioToMainTransformer())
                .subscribe(new Consumer<HeartData>() {
                    @Override
                    public void accept(HeartData heartData) throws Exception {
                        EventBus.getDefault()
                                .post(new KeyValue(
                                        "receive_response_heart_data",
                                        heartData));

                        String data = heartData.toString();

                        LogHelper.debug(DeviceDataPresenter.class, "heartData = " + data);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
        addDisposable(disposable);
    }


    /**
     * Returns the sport state to waiting for a header and discards any partly gathered track. The
     * next sport packet whose length is a multiple of 16 is then read as summary records, not
     * track points.
     */
    @Override
    public void resetPacket() {
        sportSyncing = false;
        receivedPointCount = 0;
        expectedPointCount = 0;
        sportDuration = 0;
        currentSport = null;
        trackBuffer.delete(0, trackBuffer.length());
        paceBuffer.delete(0, paceBuffer.length());
        latitudes.clear();
        longitudes.clear();
        timestamps.clear();
    }


    /**
     * Reports a flash version reply: the type from offset 5 and the version read by
     * CommonUtil.readInt at offset 6, posted without being stored.
     */
    @Override
    public void sendFlashVersionData(byte[] bytes) {
        LogHelper.debug(TAG, "dealFlashVersionResponse = " + HexUtils.toHex(bytes));
        int flashType = bytes[5] & 0xff;
        int flashVersion = CommonUtil.readInt(bytes, 6);
        FlashDeviceResponse response = new FlashDeviceResponse();
        response.setFlashType(flashType);
        response.setFlashVersion(flashVersion);
        EventBus.getDefault().post(new KeyValue("receive_flash_version_response", response));
    }

    /**
     * Returns a HealthDataStore for the context; the handlers reach storage through the inherited
     * model field.
     */
    @Override
    protected SyncApi createModel() {
        return new HealthDataStore(context);
    }

    /**
     * Splits a settings dump into consecutive fixed blocks from offset 5: alarms 5–29, sedentary
     * 30–37, user info 38–45, reminder mode 46, do-not-disturb 47–51, heart detection 52–57,
     * system 58–61, drink 62–69, four unread bytes 70–73, units 74–75 and hand gestures 76–78. A
     * block is parsed only if the packet reaches its last byte, so a truncated dump handles only a
     * prefix of the blocks.
     */
    @Override
    public void sendSettingsData(byte[] bytes) {
        byte[] reminderByte = new byte[25];//闹钟信息
        byte[] signalSedentaryByte = new byte[8];//久坐信息
        byte[] userInfoByte = new byte[8];//用户信息
        byte[] reminderModeByte = new byte[1];//提醒模式
        byte[] noDisturbingByte = new byte[5];//免打扰
        byte[] heartDetectionByte = new byte[6];//心率检测
        byte[] systemSettingsByte = new byte[4];//系统设置
        byte[] drinkReminderByte = new byte[8];//喝水提醒
        byte[] skippedByte = new byte[4];//不解析，仅占位
        byte[] languageByte = new byte[2];//单位设置
        byte[] handAccessory = new byte[3];//左右手
        // Needs at least 30 bytes; the 25 alarm bytes hold five 5-byte alarms.
        if (bytes.length >= (reminderByte.length + 5)){
            //闹钟
            System.arraycopy(bytes, 5, reminderByte, 0, reminderByte.length);
            parseAlarmClocks(reminderByte);
        }
        if (bytes.length >= (reminderByte.length + signalSedentaryByte.length + 5)){
            //久坐
            System.arraycopy(bytes, (5 + reminderByte.length), signalSedentaryByte, 0, signalSedentaryByte.length);
            parseSedentary(signalSedentaryByte);
        }
        if (bytes.length >= (reminderByte.length + signalSedentaryByte.length + userInfoByte.length + 5)){
            //用户信息
            System.arraycopy(bytes, (5 + reminderByte.length + signalSedentaryByte.length), userInfoByte, 0, userInfoByte.length);
            parseUserInfo(userInfoByte);
        }
        if (bytes.length >= (reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + 5)){
            //提醒模式
            System.arraycopy(bytes, (5 + reminderByte.length + signalSedentaryByte.length + userInfoByte.length), reminderModeByte, 0, reminderModeByte.length);
            parseReminderMode(reminderModeByte);
        }
        if (bytes.length >= (reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + noDisturbingByte.length + 5)){
            //免打扰
            System.arraycopy(bytes, (5 + reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length), noDisturbingByte, 0, noDisturbingByte.length);
            parseNoDisturb(noDisturbingByte);
        }
        if (bytes.length >= (reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + noDisturbingByte.length + heartDetectionByte.length + 5)){
            //心率检测
            System.arraycopy(bytes, (5 + reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + noDisturbingByte.length), heartDetectionByte, 0, heartDetectionByte.length);
            parseHeartDetect(heartDetectionByte);
        }
        if (bytes.length >= (reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + noDisturbingByte.length + heartDetectionByte.length + systemSettingsByte.length + 5)){
            //系统设置
            System.arraycopy(bytes, (5 + reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + noDisturbingByte.length + heartDetectionByte.length), systemSettingsByte, 0, systemSettingsByte.length);
            parseSystemSettings(systemSettingsByte);
        }
        if (bytes.length >= (reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + noDisturbingByte.length + heartDetectionByte.length + systemSettingsByte.length + drinkReminderByte.length + 5)){
            //喝水
            System.arraycopy(bytes, (5 + reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + noDisturbingByte.length + heartDetectionByte.length + systemSettingsByte.length), drinkReminderByte, 0, drinkReminderByte.length);
            parseDrinkReminder(drinkReminderByte);
        }
        // This check also counts the four skipped bytes, so units need 76 bytes and start at
        // offset 74.
        if (bytes.length >= (reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + noDisturbingByte.length + heartDetectionByte.length + systemSettingsByte.length + drinkReminderByte.length + skippedByte.length + languageByte.length + 5)){
            //单位
            System.arraycopy(bytes, (5 + reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + noDisturbingByte.length + heartDetectionByte.length + systemSettingsByte.length + drinkReminderByte.length + skippedByte.length), languageByte, 0, languageByte.length);
            parseUnitSettings(languageByte);
        }
        // The hand block needs all 79 bytes.
        if (bytes.length >= (reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + noDisturbingByte.length + heartDetectionByte.length + systemSettingsByte.length + drinkReminderByte.length + skippedByte.length + languageByte.length + handAccessory.length + 5)){
            //左右手
            System.arraycopy(bytes, (5 + reminderByte.length + signalSedentaryByte.length + userInfoByte.length + reminderModeByte.length + noDisturbingByte.length + heartDetectionByte.length + systemSettingsByte.length + drinkReminderByte.length + skippedByte.length + languageByte.length), handAccessory, 0, handAccessory.length);
            parseRaiseHand(handAccessory);
        }
    }

    /**
     * Rebuilds the alarm list from five 5-byte entries: hour, minute, repeat byte, flag and
     * switch. Only entries whose fourth byte is 1 are kept. The resulting list, even when empty,
     * is passed to uploadAlarms with the user id and mac.
     */
    public void parseAlarmClocks(byte[] reminderByte) {
        List<AlarmClockData> alarmClockDataList = new ArrayList<>();
        String macAddress = (String) SpHelper.get(context, "mac", "");
        String mid = AccountUtils.getUserId(context);
        // A local formatter, separate from the shared templates, used only for today's date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (int i = 0; i < reminderByte.length / 5; i++) {
            byte hour = reminderByte[i * 5];//小时
            LogHelper.info(DeviceDataPresenter.class, "闹钟" + (i + 1) + "  小时:" + hour);
            byte minutes = reminderByte[i * 5 + 1];//分钟
            LogHelper.info(DeviceDataPresenter.class, "闹钟" + (i + 1) + "  分钟:" + minutes);
            String repeatWeak = CommonUtil.byteToBinaryString(reminderByte[i * 5 + 2]);//重复
            LogHelper.info(DeviceDataPresenter.class, "闹钟" + (i + 1) + "  重复:" + repeatWeak);
            byte labels = reminderByte[i * 5 + 3];//标签
            LogHelper.info(DeviceDataPresenter.class, "闹钟" + (i + 1) + "  标签:" + labels);
            byte achievement = reminderByte[i * 5 + 4];//开关
            LogHelper.info(DeviceDataPresenter.class, "闹钟" + (i + 1) + "  开关:" + achievement);
            AlarmClockData alarmClockData = new AlarmClockData();
            if (reminderByte[i * 5 + 3] == 1) {
                // Hours outside 0–23 and minutes outside 0–59 fall back to 0, so an entry of 25:70
                // becomes 00:00.
                if (hour > 23 || hour < 0) {
                    hour = 0;
                }
                if (minutes > 59 || minutes < 0) {
                    minutes = 0;
                }
                // remind is always "1" here, because only flagged entries reach this branch; type
                // is the switch byte as text.
                alarmClockData.setRemind(reminderByte[i * 5 + 3] + "");
                alarmClockData.setTime(String.format(Locale.getDefault(), "%02d", hour) + ":" + String.format(Locale.getDefault(), "%02d", minutes));
                alarmClockData.setCycle(CommonUtil.byteToBinaryString(reminderByte[i * 5 + 2]));
                alarmClockData.setMac(macAddress);
                alarmClockData.setMid(mid);
                alarmClockData.setType(reminderByte[i * 5 + 4] + "");
                Date d = new Date();
                // The alarm time combines today's date with the alarm's hh:mm.
                String time = sdf.format(d) + " " + String.format(Locale.getDefault(), "%02d", hour) + ":" + String.format(Locale.getDefault(), "%02d", minutes);
                alarmClockData.setAlarmTime(time);

                alarmClockData.setUpload("0");//是否上传
                alarmClockDataList.add(alarmClockData);
            }
        }
        model.uploadAlarms(mid, macAddress, alarmClockDataList);
        EventBus.getDefault()
                .post(new KeyValue("receive_change_alarm_clock"));

    }

    /**
     * Stores the do-not-disturb window. Hours outside 0–23 become 0 and minutes other than 0 or 30
     * become 0, so 22:15–07:30 is stored as 22:00–07:30; the switch is on only for byte value 1.
     */
    public void parseNoDisturb(byte[] noDisturbingByte) {
        byte allOpen = noDisturbingByte[0];//开关
        LogHelper.info(DeviceDataPresenter.class, "免打扰开关:" + allOpen);
        byte beginHour = noDisturbingByte[1];//开始小时
        LogHelper.info(DeviceDataPresenter.class, "免打扰开始小时:" + beginHour);
        byte beginMinute = noDisturbingByte[2];//开始分钟
        LogHelper.info(DeviceDataPresenter.class, "免打扰开始分钟:" + beginMinute);
        byte endHour = noDisturbingByte[3];//结束小时
        LogHelper.info(DeviceDataPresenter.class, "免打扰结束小时:" + endHour);
        byte endSixOne = noDisturbingByte[4];//结束分钟
        LogHelper.info(DeviceDataPresenter.class, "免打扰结束分钟:" + endSixOne);

        // The logged raw values are left as read; these copies are the ones corrected and stored.
        byte tempBeginHour = noDisturbingByte[1];//开始小时
        byte tempBeginMinute = noDisturbingByte[2];//开始分钟
        byte tempEndHour = noDisturbingByte[3];//结束小时
        byte tempEndSixOne = noDisturbingByte[4];//结束分钟

        if (tempBeginHour > 23 || tempBeginHour < 0) {
            tempBeginHour = 0;
        }
        if (tempBeginMinute != 0 && tempBeginMinute != 30) {
            tempBeginMinute = 0;
        }
        if (tempEndHour > 23 || tempEndHour < 0) {
            tempEndHour = 0;
        }
        if (tempEndSixOne != 0 && tempEndSixOne != 30) {
            tempEndSixOne = 0;
        }


        SpHelper.put(context, "NO_START_TIME", (int) tempBeginHour);
        SpHelper.put(context, "NO_START_TIME_MIN", (int) tempBeginMinute);
        SpHelper.put(context, "NO_STOP_TIME", (int) tempEndHour);
        SpHelper.put(context, "NO_STOP_TIME_MIN", (int) tempEndSixOne);

        SpHelper.put(context, "NO_SWITCH", noDisturbingByte[0] == 1);
        EventBus.getDefault()
                .post(new KeyValue("receive_change_disturb_mode"));
    }

    /**
     * Stores the sedentary reminder: switch, start and end hours, repeat days, reminder time and
     * step threshold, with out-of-range values replaced by defaults.
     */
    public void parseSedentary(byte[] signalSedentaryByte) {
        byte longSittingSwitche = signalSedentaryByte[0];//久坐开关
        LogHelper.info(DeviceDataPresenter.class, "久坐开关:" + longSittingSwitche);
        byte longSittingStartingTime = signalSedentaryByte[1];//久坐开始时间
        LogHelper.info(DeviceDataPresenter.class, "久坐开始时间:" + longSittingStartingTime);
        byte longSittingEndTime = signalSedentaryByte[2];//久坐结束时间
        LogHelper.info(DeviceDataPresenter.class, "久坐结束时间:" + longSittingEndTime);
        // Repeat days are the first seven characters of CommonUtil's binary string for byte 3; the
        // eighth character is dropped.
        String longSittingRepeat = CommonUtil.byteToBinaryString(signalSedentaryByte[3]).substring(0, 7);//久坐重复
        LogHelper.info(DeviceDataPresenter.class, "久坐重复:" + longSittingRepeat);
        // The time is little-endian, byte 5 high and byte 4 low: 0x3C and 0x00 give 60. The
        // threshold at bytes 6–7 is read the same way.
        int time = (signalSedentaryByte[5] << 8 & 0xff00 | signalSedentaryByte[4] & 0xff);//久坐时间
        LogHelper.info(DeviceDataPresenter.class, "久坐时间:" + time);
        int claim = (signalSedentaryByte[7] << 8 & 0xff00 | signalSedentaryByte[6] & 0xff);//久坐阈值
        LogHelper.info(DeviceDataPresenter.class, "久坐阈值:" + claim);

        byte startTime = signalSedentaryByte[1];//久坐开始时间
        byte endTime = signalSedentaryByte[2];//久坐结束时间
        time = (signalSedentaryByte[5] << 8 & 0xff00 | signalSedentaryByte[4] & 0xff);//久坐时间
        claim = (signalSedentaryByte[7] << 8 & 0xff00 | signalSedentaryByte[6] & 0xff);//久坐阈值
        if (startTime > 23 || startTime < 0) {
            startTime = 0;
        }
        if (endTime > 23 || endTime < 0) {
            endTime = 0;
        }

        List<String> sitTime = CommonUtil.getDegreeOptions();
        List<String> sitStep = CommonUtil.getHundredOptions();

        // The time is kept only if it equals an entry of getDegreeOptions. Otherwise, and also
        // when it is 0, it becomes 60.
        boolean isRealTime = false;
        for (int i = 0; i < sitTime.size(); i++) {
            if (time == Integer.parseInt(sitTime.get(i))) {
                isRealTime = true;
                break;
            }
            isRealTime = false;
        }
        if (!isRealTime) {
            time = 0;
        }

        if (time == 0) {
            time = 60;
        }

        // The threshold is kept only if it equals an entry of getHundredOptions. Otherwise, and
        // also when it is 0, it becomes 100.
        boolean isRealStep = false;
        for (int i = 0; i < sitStep.size(); i++) {
            if (claim == Integer.parseInt(sitStep.get(i))) {
                isRealStep = true;
                break;
            }
            isRealStep = false;
        }
        if (!isRealStep) {
            claim = 0;
        }

        if (claim == 0) {
            claim = 100;
        }

        SpHelper.put(context, "SIT_REPEAT_WEEK", CommonUtil.byteToBinaryString(signalSedentaryByte[3]).substring(0, 7));
        SpHelper.put(context, "SIT_SWITCH", signalSedentaryByte[0] == 1);
        SpHelper.put(context, "SIT_START_TIME", (int) startTime);
        SpHelper.put(context, "SIT_STOP_TIME", (int) endTime);
        SpHelper.put(context, "SIT_TIME", time);
        SpHelper.put(context, "SIT_STEP", claim);
        EventBus.getDefault()
                .post(new KeyValue("receive_change_sit_sedentary"));
    }

    /**
     * Logs gender, age, height and weight as unsigned bytes, plus the int at offset 4; none of
     * them is stored or posted.
     */
    public void parseUserInfo(byte[] userInfoByte) {
        int gender = userInfoByte[0] & 0xff;//性别
        LogHelper.info(DeviceDataPresenter.class, "用户性别:" + gender);
        int age = userInfoByte[1] & 0xff;//年龄
        LogHelper.info(DeviceDataPresenter.class, "用户年龄:" + age);
        int height = userInfoByte[2] & 0xff;//身高
        LogHelper.info(DeviceDataPresenter.class, "用户身高:" + height);
        int weight = userInfoByte[3] & 0xff;//体重
        LogHelper.info(DeviceDataPresenter.class, "用户体重:" + weight);
        int step = CommonUtil.readInt(userInfoByte, 4);//步数
        LogHelper.info(DeviceDataPresenter.class, "用户步数:" + step);
    }

    /**
     * Modes 1 to 3 are kept; any other value, including 0 or a negative byte, is stored as 3.
     */
    public void parseReminderMode(byte[] reminderModeByte) {
        byte reminderMode = reminderModeByte[0];
        LogHelper.info(DeviceDataPresenter.class, "提醒模式:" + reminderMode);
        byte tempReminderMode = reminderModeByte[0];
        if (tempReminderMode > 3 || tempReminderMode < 1) {
            tempReminderMode = 3;
        }
        SpHelper.put(context, "ALARM_MODE", (int) tempReminderMode);
        EventBus.getDefault()
                .post(new KeyValue("receive_change_reminder_mode"));
    }

    /**
     * Applies the same hour and half-hour rules as do-not-disturb to the heart-detection window,
     * then checks the interval.
     */
    public void parseHeartDetect(byte[] heartDetectionByte) {
        byte heartDetectSwitch = heartDetectionByte[0];//心率检测开关
        LogHelper.info(DeviceDataPresenter.class, "心率检测开关:" + heartDetectSwitch);
        byte beginHour = heartDetectionByte[1];//心率检测开始小时
        LogHelper.info(DeviceDataPresenter.class, "心率检测开始小时:" + beginHour);
        byte beginMinute = heartDetectionByte[2];//心率检测开始分钟
        LogHelper.info(DeviceDataPresenter.class, "心率检测开始分钟:" + beginMinute);
        byte endHour = heartDetectionByte[3];//心率检测结束小时
        LogHelper.info(DeviceDataPresenter.class, "心率检测结束小时:" + endHour);
        byte endMinute = heartDetectionByte[4];//心率检测结束分钟
        LogHelper.info(DeviceDataPresenter.class, "心率检测结束分钟:" + endMinute);
        byte interval = heartDetectionByte[5];//心率检测结束间隔
        LogHelper.info(DeviceDataPresenter.class, "心率检测结束间隔:" + interval);

        byte tempBeginHour = heartDetectionByte[1];//心率检测开始小时
        byte tempBeginMinute = heartDetectionByte[2];//心率检测开始分钟
        byte tempEndHour = heartDetectionByte[3];//心率检测结束小时
        byte tempEndMinute = heartDetectionByte[4];//心率检测结束分钟
        byte tempInterval = heartDetectionByte[5];//心率检测结束间隔

        if (tempBeginHour > 23 || tempBeginHour < 0) {
            tempBeginHour = 0;
        }
        if (tempBeginMinute != 0 && tempBeginMinute != 30) {
            tempBeginMinute = 0;
        }
        if (tempEndHour > 23 || tempEndHour < 0) {
            tempEndHour = 0;
        }
        if (tempEndMinute != 0 && tempEndMinute != 30) {
            tempEndMinute = 0;
        }

        // The interval must match an entry of getTenStepOptions; otherwise it becomes 0 and then
        // the default below.
        List<String> tenTimes = CommonUtil.getTenStepOptions();
        boolean isReal = false;
        for (int i = 0; i < tenTimes.size(); i++) {
            if (tempInterval == Integer.parseInt(tenTimes.get(i))) {
                isReal = true;
                break;
            }
            isReal = false;
        }
        if (!isReal) {
            tempInterval = 0;
        }

        //如果默认间隔时间有问题，就设成10
        if (tempInterval == 0) {
            tempInterval = 10;
        }

        SpHelper.put(context, "HEART_SWITCH", heartDetectionByte[0] == 1);
        SpHelper.put(context, "HEART_START_TIME", (int) tempBeginHour);
        SpHelper.put(context, "HEART_START_TIME_MIN", (int) tempBeginMinute);
        SpHelper.put(context, "HEART_STOP_TIME", (int) tempEndHour);
        SpHelper.put(context, "HEART_STOP_TIME_MIN", (int) tempEndMinute);
        SpHelper.put(context, "HEART_FREQUENCY", (int) tempInterval);

        EventBus.getDefault()
                .post(new KeyValue("receive_change_heart_detection"));
    }

    /**
     * Of the four system bytes only the hour format is stored; the language, screen and pairing
     * bytes are only logged.
     */
    public void parseSystemSettings(byte[] systemSettingsByte) {
        byte language = systemSettingsByte[0];//语言
        LogHelper.info(DeviceDataPresenter.class, "系统设置语言:" + language);
        byte hourSystem = systemSettingsByte[1];//小时制
        LogHelper.info(DeviceDataPresenter.class, "系统设置小时制:" + hourSystem);
        byte lighting = systemSettingsByte[2];//亮屏
        LogHelper.info(DeviceDataPresenter.class, "系统设置亮屏:" + lighting);
        byte mobilePhonePairing = systemSettingsByte[3];//手机配对
        LogHelper.info(DeviceDataPresenter.class, "系统设置手机配对:" + mobilePhonePairing);

        // time_system is true when byte 1 is 0.
        SpHelper.put(context, "time_system", ((int) systemSettingsByte[1]) == 0);
        EventBus.getDefault()
                .post(new KeyValue("receive_change_time_system"));
    }

    /**
     * Unit flags are decoded for the log only: 0 in byte 0 means metric and 0 in byte 1 means
     * Celsius. Nothing is stored or posted.
     */
    public void parseUnitSettings(byte[] languageByte) {
        //公英制
        boolean isGongZhi = (languageByte[0] == 0);
        LogHelper.info(TAG, "公英制：" + (isGongZhi ? "公制" : "英制"));
        //摄氏制
        boolean isSheShiDu = languageByte[1] == 0;
        LogHelper.info(TAG, "温度：" + (isSheShiDu ? "摄氏度" : "华氏度"));
    }

    /**
     * Stores the drink reminder using the same hour, half-hour and seven-day repeat rules as the
     * other reminder blocks.
     */
    public void parseDrinkReminder(byte[] drinkReminderByte) {
        byte drinkWaterSwitch = drinkReminderByte[0];//喝水开关
        LogHelper.info(DeviceDataPresenter.class, "喝水提醒开关:" + drinkWaterSwitch);
        byte beginHour = drinkReminderByte[1];//喝水开始小时
        LogHelper.info(DeviceDataPresenter.class, "喝水提醒开始小时:" + beginHour);
        byte beginMinute = drinkReminderByte[2];//喝水开始分钟
        LogHelper.info(DeviceDataPresenter.class, "喝水提醒开始分钟:" + beginMinute);
        byte endHour = drinkReminderByte[3];//喝水结束小时
        LogHelper.info(DeviceDataPresenter.class, "喝水提醒结束小时:" + endHour);
        byte endMinute = drinkReminderByte[4];//喝水结束分钟
        LogHelper.info(DeviceDataPresenter.class, "喝水提醒结束分钟:" + endMinute);
        String repeat = CommonUtil.byteToBinaryString(drinkReminderByte[5]).substring(0, 7);//喝水重复
        LogHelper.info(DeviceDataPresenter.class, "喝水提醒重复:" + repeat);
        // The interval is little-endian at bytes 6–7: 0x5A and 0x00 give 90.
        int interval = (drinkReminderByte[7] << 8 & 0xff00 | drinkReminderByte[6] & 0xff);//喝水间隔
        LogHelper.info(DeviceDataPresenter.class, "喝水提醒间隔:" + interval);


        byte tempBeginHour = drinkReminderByte[1];//喝水开始小时
        byte tempBeginMinute = drinkReminderByte[2];//喝水开始分钟
        byte tempEndHour = drinkReminderByte[3];//喝水结束小时
        byte tempEndMinute = drinkReminderByte[4];//喝水结束分钟
        int tempInterval = (drinkReminderByte[7] << 8 & 0xff00 | drinkReminderByte[6] & 0xff);//喝水间隔


        if (tempBeginHour > 23 || tempBeginHour < 0) {
            tempBeginHour = 0;
        }
        if (tempBeginMinute != 0 && tempBeginMinute != 30) {
            tempBeginMinute = 0;
        }
        if (tempEndHour > 23 || tempEndHour < 0) {
            tempEndHour = 0;
        }
        if (tempEndMinute != 0 && tempEndMinute != 30) {
            tempEndMinute = 0;
        }


        // The interval must match an entry of getThirtyStepOptions; otherwise, or when it is 0, it
        // becomes 60.
        List<String> inters = CommonUtil.getThirtyStepOptions();
        boolean isReal = false;
        for (int i = 0; i < inters.size(); i++) {
            if (tempInterval == Integer.parseInt(inters.get(i))) {
                isReal = true;
                break;
            }
            isReal = false;
        }
        if (!isReal) {
            tempInterval = 0;
        }

        if (tempInterval == 0) {
            tempInterval = 60;
        }


        SpHelper.put(context, "DRINK_SWITCH", drinkReminderByte[0] == 1);
        SpHelper.put(context, "DRINK_REPEAT_WEEK", CommonUtil.byteToBinaryString(drinkReminderByte[5]).substring(0, 7));
        SpHelper.put(context, "DRINK_START_TIME", (int) tempBeginHour);
        SpHelper.put(context, "DRINK_START_TIME_MIN", (int) tempBeginMinute);
        SpHelper.put(context, "DRINK_STOP_TIME", (int) tempEndHour);
        SpHelper.put(context, "DRINK_STOP_TIME_MIN", (int) tempEndMinute);
        SpHelper.put(context, "DRINK_FREQUENCY", (int) tempInterval);

        EventBus.getDefault()
                .post(new KeyValue("receive_change_water"));
    }

    /**
     * Each of the three gesture flags is stored as true only for byte value 1.
     */
    public void parseRaiseHand(byte[] handAccessory) {
        //手腕方向
        byte faceAllow = handAccessory[0];
        LogHelper.info(DeviceDataPresenter.class, "手势智控--左右手----" + faceAllow);
        //抬手亮屏
        byte autoAllow = handAccessory[1];
        LogHelper.info(DeviceDataPresenter.class, "手势智控--抬手亮屏----:" + autoAllow);
        //翻腕亮屏
        byte closeAllow = handAccessory[2];
        LogHelper.info(DeviceDataPresenter.class, "手势智控--翻腕亮屏----:" + closeAllow);

        SpHelper.put(context, "TB_GESTURE_HAND", handAccessory[0] == 1);
        SpHelper.put(context, "RAISE_BRIGHT", handAccessory[1] == 1);
        SpHelper.put(context, "FANWAN_BRIGHT", handAccessory[2] == 1);

        EventBus.getDefault()
                .post(new KeyValue("receive_change_raise_hand"));
    }

    /**
     * Reads the live step total as the int at offset 5 and calories and distance as floats at
     * offsets 9 and 13, each rounded to three decimals. It stores them as today's summary with no
     * hourly details.
     */
    @Override
    public void sendRealTimeStepData(byte[] bytes) {
        Disposable disposable =
                Flowable.just(bytes)
                        .map(new Function<byte[], StepData>() {

                            @Override
                            public StepData apply(byte[] bytes) throws Exception {
                                int realRun = CommonUtil.readInt(bytes, 5);
                                LogHelper.debug(TAG, "real run =" + realRun);

                                double realCalorie = CommonUtil.readFloat(bytes, 9);
                                realCalorie = CommonUtil.roundDecimal(realCalorie, 3);
                                LogHelper.debug(TAG, "real calorie =" + realCalorie);

                                double realDistance = CommonUtil.readFloat(bytes, 13);
                                realDistance = CommonUtil.roundDecimal(realDistance, 3);
                                LogHelper.debug(TAG, "real distance =" + realDistance);

                                // Keyed by the start of today in seconds (parseDate ignores the time
                                // part), so the live packets of one day share one summary key.
                                long localDay = DateUtils.parseDate(copyOf(dateTimeFormat).format(new Date()));

                                String macAddress = (String) SpHelper.get(context, "mac", "");

                                StepData stepData = new StepData();
                                stepData.setMid(AccountUtils.getUserId(context));
                                stepData.setMacAddress(macAddress);
                                stepData.setTimestamp(localDay);
                                stepData.setStepDetailTimestamp(localDay + "_" + macAddress);
                                stepData.setTotalStep(realRun);
                                stepData.setTotalCalorie(realCalorie);
                                stepData.setTotalDistance(realDistance);
                                // An empty detail list, unlike the 24 entries from the history
                                // handler.
                                stepData.setStepDetails(new ArrayList<StepDetailData>());
                                stepData.setDeviceType(2);

                                model.uploadStepData(stepData);

                                return stepData;
                            }
                        })
                        .compose(RxSchedulers.<StepData>ioToMainTransformer())
                        .subscribe(new Consumer<StepData>() {
                            @Override
                            public void accept(StepData stepData) {
                                EventBus.getDefault()
                                        .post(new KeyValue(
                                                "receive_response_step_data",
                                                stepData));

                                String data = stepData.toString();

                                LogHelper.debug(DeviceDataPresenter.class, "real stepData = " + data);

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                            }
                        });
        addDisposable(disposable);
    }

    /**
     * Builds a one-sample BloodData for today. Systolic is the unsigned byte at offset 5 and
     * diastolic the one at offset 6, so 0x78 and 0x50 give 120 and 80. Each becomes the current,
     * average, minimum and maximum of its pressure.
     */
    @Override
    public void sendRealTimeBloodData(byte[] bytes) {
        Disposable disposable =
                Flowable.just(bytes)
                        .map(new Function<byte[], BloodData>() {

                            @Override
                            public BloodData apply(byte[] bytes) {

                                int realSystolic = bytes[5] & 0xff;//实时收缩压
                                int realDiastolic = bytes[6] & 0xff;//实时舒张压
                                LogHelper.debug(TAG, "实时收缩压 = " + realSystolic + " ; 实时舒张压 = " + realDiastolic);

                                // The day start gives the shared key; the detail keeps the current
                                // epoch second.
                                long timestamp = DateUtils.parseDate(DateUtils.formatDate(new Date()));
                                long currentDetailTimestamp = System.currentTimeMillis() / 1000;

                                String macAddress = (String) SpHelper.get(context, "mac", "");

                                List<BloodDetailData> bloodDetailDataList = new ArrayList<>();
                                BloodDetailData bloodDetailData = new BloodDetailData();

                                bloodDetailData.setBloodDetailTimestamp(timestamp + "_" + macAddress);
                                bloodDetailData.setDbp(realDiastolic);
                                bloodDetailData.setSbp(realSystolic);
                                bloodDetailData.setTimestamp(currentDetailTimestamp);
                                bloodDetailDataList.add(bloodDetailData);


                                BloodData bloodData = new BloodData();
                                bloodData.setMid(AccountUtils.getUserId(context));
                                bloodData.setMacAddress(macAddress);

                                bloodData.setCurrentDbp(realDiastolic);
                                bloodData.setAvgDbp(realDiastolic);
                                bloodData.setMinDbp(realDiastolic);
                                bloodData.setMaxDbp(realDiastolic);

                                bloodData.setCurrentSbp(realSystolic);
                                bloodData.setAvgSbp(realSystolic);
                                bloodData.setMinSbp(realSystolic);
                                bloodData.setMaxSbp(realSystolic);

                                bloodData.setTimestamp(timestamp);
                                bloodData.setBloodDetailTimestamp(timestamp + "_" + macAddress);
                                bloodData.setBloodDetails(bloodDetailDataList);

                                model.uploadBloodData(bloodData);

                                return bloodData;
                            }
                        })
                        .compose(RxSchedulers.<BloodData>ioToMainTransformer())
                        .subscribe(new Consumer<BloodData>() {
                            @Override
                            public void accept(BloodData bloodData) throws Exception {
                                EventBus.getDefault()
                                        .post(new KeyValue(
                                                "receive_response_blood_data",
                                                bloodData));

                                String data = bloodData.toString();

                                LogHelper.debug(DeviceDataPresenter.class, "real bloodData = " + data);

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
        addDisposable(disposable);
    }

    @Override
    public void sendCameraData(byte[] bytes) {
    }

    /**
     * Reports the flash start reply: type at offset 5, version read at offset 6 and result byte at
     * offset 10.
     */
    @Override
    public void sendFlashStartData(byte[] bytes) {
        int flashType = bytes[5] & 0xff;
        int flashVersion = CommonUtil.readInt(bytes, 6);
        int flashResult = bytes[10] & 0xff;
        FlashDeviceResponse response = new FlashDeviceResponse();
        response.setFlashType(flashType);
        response.setFlashVersion(flashVersion);
        response.setFlashStatus(flashResult);
        EventBus.getDefault().post(new KeyValue("receive_flash_start_response", response));
    }

    @Override
    public void sendFlashData(byte[] bytes) {
        // Both packet counters are little-endian: 0x10 and 0x02 at bytes 5–6 give 0x0210 = 528.
        int sumPacket = bytes[6] << 8 & 0xff00 | bytes[5] & 0xff;
        int packet = bytes[8] << 8 & 0xff00 | bytes[7] & 0xff;
        int flashStatus = bytes[9] & 0xff;
        // Only status 0 or 2 reaches listeners; other statuses produce no event.
        if (flashStatus == 0 || flashStatus == 2) {
            FlashDeviceResponse response = new FlashDeviceResponse();
            response.setSumPacket(sumPacket);
            response.setPacket(packet);
            response.setFlashStatus(flashStatus);
            EventBus.getDefault().post(new KeyValue("receive_flash_data_response", response));
        }
    }

    /**
     * Routes sport packets by payload length. A length of 0 or less is ignored. A multiple of 16
     * is a batch of summary records, or track points while sportSyncing is set. Any other length
     * is the header of one detailed sport.
     */
    @Override
    public void sendSportData(final byte[] data) {
        final int dataLength = (data[3] << 8 & 0xff00 | data[4] & 0xff);
        if (dataLength <= 0) {
            return;
        } else if (dataLength % 16 == 0) {
            if (!sportSyncing) {
                // Summary batch: each 16-byte entry becomes one SportDetailData, and the whole
                // list goes to uploadRecords.
                Disposable disposable = Flowable.just(data)
                        .map(new Function<byte[], List<SportDetailData>>() {

                            @Override
                            public List<SportDetailData> apply(byte[] bytes) throws Exception {
                                String macAddress = (String) SpHelper.get(context, "mac", "");
                                byte[] realSportData = new byte[16];
                                int totalSegNum = dataLength / 16;
                                List<SportDetailData> sportDetailDataList = new ArrayList<>();

                                for (int i = 0; i < totalSegNum; i++) {
                                    SportDetailData sportDetailData = new SportDetailData();

                                    // Entry i starts at 5 + 16i and holds year, month, day, start
                                    // hour and minute, end hour and minute, type, then the step
                                    // int at 8 and the calorie float at 12.
                                    System.arraycopy(bytes, 5 + i * 16, realSportData, 0, 16);

                                    String year = String.format(Locale.getDefault(), "20%02d", realSportData[0]);
                                    LogHelper.debug(DeviceDataPresenter.class, "sport year = " + year);
                                    String mouth = String.format(Locale.getDefault(), "%02d", realSportData[1]);
                                    LogHelper.debug(DeviceDataPresenter.class, "sport month = " + mouth);
                                    String day = String.format(Locale.getDefault(), "%02d", realSportData[2]);
                                    LogHelper.debug(DeviceDataPresenter.class, "sport day = " + day);
                                    String sportBegintHour = String.format(Locale.getDefault(), "%02d", realSportData[3]);
                                    LogHelper.debug(DeviceDataPresenter.class, "sport startHour = " + sportBegintHour);
                                    String sportBegintMinute = String.format(Locale.getDefault(), "%02d", realSportData[4]);
                                    LogHelper.debug(DeviceDataPresenter.class, "sport startMin = " + sportBegintMinute);
                                    String sportEndHour = String.format(Locale.getDefault(), "%02d", realSportData[5]);
                                    LogHelper.debug(DeviceDataPresenter.class, "sport endHour = " + sportEndHour);
                                    String sportEndMinute = String.format(Locale.getDefault(), "%02d", realSportData[6]);

                                    LogHelper.debug(DeviceDataPresenter.class, "sport endMin = " + sportEndMinute);
                                    int sportType = realSportData[7];
                                    LogHelper.debug(DeviceDataPresenter.class, "sport sportType = " + sportType);
                                    int step = CommonUtil.readInt(realSportData, 8);
                                    LogHelper.debug(DeviceDataPresenter.class, "sport step = " + step);

                                    // Calorie uses the little-endian float reader, unlike the
                                    // other float reads in this class.
                                    float calorie = CommonUtil.readFloatLE(realSportData, 12);
                                    LogHelper.debug(DeviceDataPresenter.class, "sport calorie = " + calorie);

                                    int beginHour = Integer.parseInt(sportBegintHour);
                                    int endHour = Integer.parseInt(sportEndHour);

                                    String allDay = year + "-" + mouth + "-" + day;
                                    String specialStartTime = sportBegintHour + ":" + sportBegintMinute + ":00";
                                    long sportStartTime = DateUtils.parseTimestamp(allDay + " " + specialStartTime);

                                    long sportEndTime;
                                    // An end hour below the start hour means the sport ran past
                                    // midnight, so the end is dated the next day: 23:30 to 00:45
                                    // gives 4500 seconds. Equal hours keep the same day.
                                    if (beginHour > endHour) {
                                        Date date = copyOf(dayFormat).parse(allDay);
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(date);
                                        calendar.add(Calendar.DAY_OF_MONTH, 1);

                                        sportEndTime = DateUtils.parseTimestamp(copyOf(dayFormat).format(calendar.getTime()) + " " + sportEndHour + ":" + sportEndMinute + ":00");
                                    } else {
                                        sportEndTime = DateUtils.parseTimestamp(allDay + " " + sportEndHour + ":" + sportEndMinute + ":00");
                                    }

                                    // This local int is separate from the sportDuration field,
                                    // which summaries never touch. A negative result is clamped to
                                    // 0.
                                    int sportDuration = (int) (sportEndTime - sportStartTime);
                                    if (sportDuration <= 0) {
                                        sportDuration = 0;
                                    }

                                    sportDetailData.setMid(AccountUtils.getUserId(context));
                                    sportDetailData.setMac(macAddress);
                                    sportDetailData.setSportTimes(sportStartTime);
                                    sportDetailData.setDuration(sportDuration);
                                    // The stored type is the device's type byte minus 1.
                                    sportDetailData.setSportType(sportType - 1);//运动模式
                                    sportDetailData.setStepNumber(step);
                                    sportDetailData.setCalorie(calorie);
                                    sportDetailData.setDeviceType(2);
                                    //距离 = (步数*0.7) 每步约70CM
                                    double distance = (step * 0.7);
                                    sportDetailData.setDistance(distance);
                                    sportDetailData.setSpeed(CommonUtil.toKmhRounded(distance, sportDuration));
                                    sportDetailData.setSpeedDetails("");
                                    sportDetailData.setSportTrajectoryDetails("");
                                    sportDetailData.setHeartDetails("");
                                    sportDetailData.setPaceDetails("");
                                    // hasDetail 0 and the empty detail strings mark a summary that
                                    // has no track.
                                    sportDetailData.setHasDetail(0);
                                    sportDetailData.setPace(CommonUtil.roundedQuotient(sportDuration, distance));
                                    sportDetailDataList.add(sportDetailData);
                                }
                                // uploadRecords returns a list; the consumer posts only its first
                                // element.
                                return model.uploadRecords(sportDetailDataList);
                            }
                        })
                        .compose(RxSchedulers.<List<SportDetailData>>ioToMainTransformer())
                        .subscribe(new Consumer<List<SportDetailData>>() {
                            @Override
                            public void accept(List<SportDetailData> sportDetailData) throws Exception {
                                if (sportDetailData != null && sportDetailData.size() > 0) {
                                    EventBus.getDefault()
                                            .post(new KeyValue("receive_response_sport_data",
                                                    sportDetailData.get(0)));
                                }
                                String sportData = sportDetailData.toString();
                                LogHelper.debug(DeviceDataPresenter.class, "sportDetailDataList = " + sportData);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                            }
                        });
                addDisposable(disposable);
            } else {
                // Track points: entry i starts at 5 + 16i with year, month, day, hour, minute and
                // second at 0–5, latitude at 8–11 and longitude at 12–15. Each coordinate is an
                // int scaled by one million, so 12345678 reads as 12.345678.
                byte[] realSportData = new byte[4];
                int totalSegNum = dataLength / 16;

                for (int i = 0; i < totalSegNum; i++) {

                    String year = String.format(Locale.getDefault(), "20%02d", data[5 + i * 16]);
                    String month = String.format(Locale.getDefault(), "%02d", data[6 + i * 16]);
                    String day = String.format(Locale.getDefault(), "%02d", data[7 + i * 16]);
                    String hour = String.format(Locale.getDefault(), "%02d", data[8 + i * 16]);
                    String minute = String.format(Locale.getDefault(), "%02d", data[9 + i * 16]);
                    String second = String.format(Locale.getDefault(), "%02d", data[10 + i * 16]);

                    System.arraycopy(data, 13 + i * 16, realSportData, 0, 4);
                    double latitude = CommonUtil.bytesToInt(realSportData) / 1000000.0;
                    latitudes.add(latitude);

                    System.arraycopy(data, 17 + i * 16, realSportData, 0, 4);
                    double longitude = CommonUtil.bytesToInt(realSportData) / 1000000.0;
                    longitudes.add(longitude);

                    trackBuffer.append(latitude).append("|").append(longitude).append(",");

                    try {
                        Date date = copyOf(dateTimeFormat).parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
                        timestamps.add(date.getTime() / 1000);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // Removing the coordinates just added keeps the three lists the same
                        // length; the point still counts toward receivedPointCount.
                        latitudes.remove(latitudes.size() - 1);
                        longitudes.remove(longitudes.size() - 1);
                    }

                    receivedPointCount++;
                    // When the count equals the header's figure exactly, the track, distance and
                    // pace splits are completed and the sport is saved.
                    if (receivedPointCount == expectedPointCount) {
                        if (currentSport != null) {
                            currentSport.setSportTrajectoryDetails(trackBuffer.toString());
                            float distance = 0;
                            // Walks consecutive pairs of points; the second bound is the one that
                            // limits the loop. Each pair adds its time gap to sportDuration and
                            // its haversine distance to distance.
                            for (int index = 0; index < timestamps.size() && index < timestamps.size() - 1; index++) {
                                sportDuration += (timestamps.get(index + 1) - timestamps.get(index));
                                double x1 = latitudes.get(index) * Math.PI / 180.0;
                                double x2 = latitudes.get(index + 1) * Math.PI / 180.0;

                                double y1 = longitudes.get(index) * Math.PI / 180.0;
                                double y2 = longitudes.get(index + 1) * Math.PI / 180.0;

                                double latitudeDelta = Math.abs(x1 - x2);
                                double longitudeDelta = Math.abs(y1 - y2);

                                // 两点间球面距离（米）
                                double result = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latitudeDelta / 2), 2) + Math.cos(x1) * Math.cos(x2) * Math.pow(Math.sin(longitudeDelta / 2), 2))) * 6378137;
                                // Once the running distance passes 1000 metres, the seconds
                                // gathered so far become a split and only the surplus metres carry
                                // on: 1030 m after 312 s writes 05'12'' and leaves 30. The last
                                // pair writes whatever partial split remains, unless it has just
                                // closed a full one.
                                distance += result;
                                if (distance > 1000) {
                                    paceBuffer.append(String.format(Locale.getDefault(), "%1$02d'%2$02d''", sportDuration / 60, sportDuration % 60)).append(",");
                                    sportDuration = 0;
                                    distance = distance % 1000;
                                } else if (index == timestamps.size() - 2) {
                                    paceBuffer.append(String.format(Locale.getDefault(), "%1$02d'%2$02d''", sportDuration / 60, sportDuration % 60)).append(",");
                                }
                            }
                            // An empty paceBuffer, as with a track of one point, leaves the pace
                            // details empty.
                            if (!TextUtils.isEmpty(paceBuffer.toString())) {
                                currentSport.setPaceDetails(paceBuffer.toString());
                            } else {
                                currentSport.setPaceDetails("");
                            }
                            currentSport.setHasDetail(1);
                            // The chain captures the finished currentSport object before the
                            // buffers are cleared below. The list returned by downloadRecord has
                            // its first element posted.
                            Disposable disposable = Flowable.just(currentSport)
                                    .map(new Function<SportDetailData, List<SportDetailData>>() {
                                        @Override
                                        public List<SportDetailData> apply(SportDetailData sportData) throws Exception {
                                            return model.downloadRecord(sportData);
                                        }
                                    })
                                    .compose(RxSchedulers.<List<SportDetailData>>ioToMainTransformer())
                                    .subscribe(new Consumer<List<SportDetailData>>() {
                                        @Override
                                        public void accept(List<SportDetailData> sportDetailData) {
                                            if (sportDetailData != null && sportDetailData.size() > 0) {
                                                EventBus.getDefault()
                                                        .post(new KeyValue("receive_response_sport_data",
                                                                sportDetailData.get(0)));
                                            }

                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                        }
                                    });
                            addDisposable(disposable);
                            // Clearing the point state ends syncing, so the next multiple-of-16
                            // packet is read as summaries again. currentSport itself stays set
                            // until the next header or resetPacket.
                            trackBuffer.delete(0, trackBuffer.length());
                            paceBuffer.delete(0, paceBuffer.length());
                            latitudes.clear();
                            longitudes.clear();
                            timestamps.clear();
                            sportDuration = 0;
                            expectedPointCount = 0;
                            receivedPointCount = 0;
                            sportSyncing = false;
                        }
                    }
                }
            }
        } else {
            try {
                // Header layout: mode at offset 5 and date and time at bytes 6–11. The ints at 12
                // and 16 become duration and distance, the int at 20 divided by 1000 becomes the
                // calorie, and the int at 24 the step number; bytes 28–30 go into the heart
                // details.
                int sportMode = data[5] & 0xff;
                int year = Integer.parseInt(String.format(Locale.getDefault(), "20%02d", data[6]));
                String month = String.format(Locale.getDefault(), "%02d", data[7]);
                String day = String.format(Locale.getDefault(), "%02d", data[8]);
                String hour = String.format(Locale.getDefault(), "%02d", data[9]);
                String minute = String.format(Locale.getDefault(), "%02d", data[10]);
                String second = String.format(Locale.getDefault(), "%02d", data[11]);

                int exerciseTimeTotal = CommonUtil.readInt(data, 12);
                int exerciseKmTotal = CommonUtil.readInt(data, 16);
                int exerciseStepTotal = CommonUtil.readInt(data, 20);

                int exerciseKmStart = CommonUtil.readInt(data, 24);
                int speedStart = (data[28] & 0xff);
                int speedCurrent1 = (data[29] & 0xff);
                int speedCurrent2 = (data[30] & 0xff);
                // Six two-byte big-endian values at bytes 31–42; the one at 39–40 becomes the
                // pace.
                int onekm = (data[31] << 8 & 0xff00 | data[32] & 0xff);
                int twokm = (data[33] << 8 & 0xff00 | data[34] & 0xff);
                int thrkm = (data[35] << 8 & 0xff00 | data[36] & 0xff);
                int fouthkm = (data[37] << 8 & 0xff00 | data[38] & 0xff);
                int fithkm = (data[39] << 8 & 0xff00 | data[40] & 0xff);
                int sixkm = (data[41] << 8 & 0xff00 | data[42] & 0xff);
                // The point count is assigned before the record is built, so it keeps its new
                // value if a later step throws.
                expectedPointCount = CommonUtil.readInt(data, 43);

                LogHelper.debug(TAG, "sport type = " + sportMode + " ; date = " + (year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second));
                currentSport = new SportDetailData();
                currentSport.setMac((String) SpHelper.get(context, "mac", ""));
                currentSport.setMid(AccountUtils.getUserId(context));
                currentSport.setDuration(exerciseTimeTotal);
                currentSport.setPace(fithkm);
                currentSport.setSportTimes(copyOf(dateTimeFormat).parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second).getTime() / 1000);
                currentSport.setSpeedDetails("");
                // Heart details are the bytes at offsets 30, 29 and 28, in that order, joined by
                // commas.
                currentSport.setHeartDetails(speedCurrent2 + "," + speedCurrent1 + "," + speedStart);
                currentSport.setDeviceType(2);
                // A mode of 0 or below is stored as type 0; any other mode is stored as mode minus
                // 1.
                currentSport.setSportType(sportMode <= 0 ? 0 : sportMode - 1);
                currentSport.setDistance((double) exerciseKmTotal);
                currentSport.setCalorie(exerciseStepTotal / 1000.0);
                // Double division, so a zero time gives Infinity or NaN instead of an exception.
                currentSport.setSpeed((double) exerciseKmTotal / exerciseTimeTotal);
                currentSport.setPaceDetails("");
                currentSport.setStepNumber(exerciseKmStart);

                // If points are to follow, only the flag is set and the record waits for them. If
                // none are expected, the record is saved at once with no track.
                if (expectedPointCount > 0) {
                    sportSyncing = true;
                } else {
                    currentSport.setSportTrajectoryDetails("");
                    currentSport.setHasDetail(0);

                    receivedPointCount = 0;
                    expectedPointCount = 0;
                    sportSyncing = false;
                    Disposable disposable = Flowable.just(currentSport)
                            .map(new Function<SportDetailData, List<SportDetailData>>() {
                                @Override
                                public List<SportDetailData> apply(SportDetailData sportData) throws Exception {
                                    return model.downloadRecord(sportData);
                                }
                            })
                            .compose(RxSchedulers.<List<SportDetailData>>ioToMainTransformer())
                            .subscribe(new Consumer<List<SportDetailData>>() {
                                @Override
                                public void accept(List<SportDetailData> sportDetailData) {
                                    if (sportDetailData != null && sportDetailData.size() > 0) {
                                        EventBus.getDefault()
                                                .post(new KeyValue("receive_response_sport_data",
                                                        sportDetailData.get(0)));
                                    }

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                }
                            });
                    addDisposable(disposable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
