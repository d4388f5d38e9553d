package com.welravex.app.dao;

import android.content.Context;
import android.util.Base64;

import app.band.util.DateUtils;
import app.band.util.SpHelper;
import app.ble.data.BloodData;
import app.ble.data.HeartData;
import app.ble.data.OxygenData;
import app.ble.data.SleepData;
import app.ble.data.SportDetailData;
import app.ble.data.StepData;
import app.ble.data.TemperatureData;

import com.welravex.app.base.BaseModel;
import com.welravex.app.contract.RemoteApi;
import com.welravex.app.http.bean.BaseEntity;
import com.welravex.app.http.bean.ClientKeyEntity;
import com.welravex.app.http.bean.FirmwareBean;
import com.welravex.app.http.bean.ModelBean;
import com.welravex.app.util.AccountUtils;
import com.welravex.ble.db.BloodDataDao;
import com.welravex.ble.db.HeartDataDao;
import com.welravex.ble.db.OxygenDataDao;
import com.welravex.ble.db.SleepDataDao;
import com.welravex.ble.db.SportDetailDataDao;
import com.welravex.ble.db.StepDataDao;
import com.welravex.ble.db.TemperatureDataDao;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * Base of every store: the screens' loaders over the band database. A day ("yyyy-MM-dd") is the
 * row whose timestamp is the start of that day in seconds; a range runs from the first day to the
 * last, both included, oldest first. Rows are those of the current user (mid) and the bound band
 * (the "mac" preference); details come through the rows' lazy relations.
 */
public class BaseHealthStore extends BaseModel implements RemoteApi {

    public BaseHealthStore(Context context) {
        super(context);
    }

    /** Rows of the current user and bound band whose day lies in [start, end]. */
    private <T> List<T> loadDays(AbstractDao<T, Long> dao, Property mid, Property mac, Property day,
            String start, String end) {
        return dao.queryBuilder()
                .where(mid.eq(AccountUtils.getUserId(context)))
                .where(mac.eq(SpHelper.get(context, "mac", "")))
                .where(day.between(DateUtils.parseDate(start), DateUtils.parseDate(end)))
                .orderAsc(day).build().forCurrentThread().list();
    }

    @Override
    public Flowable<List<SportDetailData>> loadHealthRecords() {
        return Flowable.fromCallable(() -> getBleDatabase().getSportDetailDataDao().queryBuilder()
                .where(SportDetailDataDao.Properties.Mid.eq(AccountUtils.getUserId(context)))
                .where(SportDetailDataDao.Properties.Mac.eq(SpHelper.get(context, "mac", "")))
                .orderDesc(SportDetailDataDao.Properties.SportTimes).build().forCurrentThread().list());
    }

    @Override
    public Flowable<List<HeartData>> loadHeartDataList(String start, String end) {
        return Flowable.fromCallable(() -> loadDays(getBleDatabase().getHeartDataDao(), HeartDataDao.Properties.Mid,
                HeartDataDao.Properties.MacAddress, HeartDataDao.Properties.Timestamp, start, end));
    }

    @Override
    public Flowable<List<StepData>> loadStepDataList(String start, String end) {
        return Flowable.fromCallable(() -> loadDays(getBleDatabase().getStepDataDao(), StepDataDao.Properties.Mid,
                StepDataDao.Properties.MacAddress, StepDataDao.Properties.Timestamp, start, end));
    }

    @Override
    public Flowable<List<SleepData>> loadSleepDataList(String start, String end) {
        return Flowable.fromCallable(() -> loadDays(getBleDatabase().getSleepDataDao(), SleepDataDao.Properties.Mid,
                SleepDataDao.Properties.MacAddress, SleepDataDao.Properties.Timestamp, start, end));
    }

    @Override
    public Flowable<List<StepData>> loadStepData(String day) {
        return loadStepDataList(day, day);
    }

    @Override
    public Flowable<List<SleepData>> loadSleepData(String day) {
        return loadSleepDataList(day, day);
    }

    @Override
    public Flowable<List<HeartData>> loadHeartData(String day) {
        return loadHeartDataList(day, day);
    }

    @Override
    public Flowable<List<BloodData>> loadBloodData(String day) {
        return Flowable.fromCallable(() -> loadDays(getBleDatabase().getBloodDataDao(), BloodDataDao.Properties.Mid,
                BloodDataDao.Properties.MacAddress, BloodDataDao.Properties.Timestamp, day, day));
    }

    @Override
    public Flowable<List<OxygenData>> loadOxygenData(String day) {
        return Flowable.fromCallable(() -> loadDays(getBleDatabase().getOxygenDataDao(), OxygenDataDao.Properties.Mid,
                OxygenDataDao.Properties.MacAddress, OxygenDataDao.Properties.Timestamp, day, day));
    }

    @Override
    public Flowable<List<TemperatureData>> loadTemperatureData(String day) {
        return Flowable.fromCallable(() -> loadDays(getBleDatabase().getTemperatureDataDao(), TemperatureDataDao.Properties.Mid,
                TemperatureDataDao.Properties.MacAddress, TemperatureDataDao.Properties.Timestamp, day, day));
    }

    // The server loaders go to the app's HTTP API (ApiService through getAppRepository()).

    @Override
    public Flowable<BaseEntity<List<ModelBean>>> loadModels(String token, String modelName) {
        return getAppRepository().getModels(token, modelName);
    }

    @Override
    public Flowable<BaseEntity<FirmwareBean>> loadFirmware(String token, String version, String model, String wear) {
        // the query keys are FirmwareBean's fields; wear is the band's channel code
        HashMap<String, String> params = new HashMap<>();
        params.put("version", version);
        params.put("model", model);
        params.put("channelCode", wear);
        return getAppRepository().getNewFirmware(token, params);
    }

    @Override
    public Flowable<ClientKeyEntity> loadClientKey() {
        // the app's client id and secret are settings; the defaults are placeholders, not a real key
        String client = SpHelper.get(context, "api_client_id", "welravex-app") + ":"
                + SpHelper.get(context, "api_client_secret", "placeholder-secret");
        return getAppRepository().requestToken("Basic " + Base64.encodeToString(client.getBytes(), Base64.NO_WRAP),
                "client_credentials", "android");
    }
}
