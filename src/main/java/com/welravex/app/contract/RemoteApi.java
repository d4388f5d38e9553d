/*
 * Base remote model contract that every Api interface in this package extends, and every load here
 * returns an RxJava Flowable. Health loads come in two forms: one-day loads take a day string, and
 * range loads take a start and an end string. Both forms emit lists. Model and firmware loads wrap
 * their result in BaseEntity, and the client key load emits a ClientKeyEntity.
 */
package com.welravex.app.contract;

import com.welravex.app.base.Model;
import com.welravex.app.http.bean.BaseEntity;
import com.welravex.app.http.bean.ClientKeyEntity;
import com.welravex.app.http.bean.FirmwareBean;
import com.welravex.app.http.bean.ModelBean;

import app.ble.data.BloodData;
import app.ble.data.HeartData;
import app.ble.data.OxygenData;
import app.ble.data.SleepData;
import app.ble.data.SportDetailData;
import app.ble.data.StepData;
import app.ble.data.TemperatureData;

import io.reactivex.Flowable;

import java.util.List;

public interface RemoteApi extends Model {

    /**
     * This is the only load here with no argument. PagedHealthApi redeclares it and adds a paged
     * form.
     */
    Flowable<List<SportDetailData>> loadHealthRecords();
    /**
     * The range loaders take the first and the last day; the others take one day.
     */
    Flowable<List<HeartData>> loadHeartDataList(String start, String end);

    Flowable<BaseEntity<List<ModelBean>>> loadModels(String modelNumber, String versionCode);
    /**
     * Takes four strings in this order: app version, firmware version, model number and band
     * address. All four are String, so swapped arguments still compile.
     */
    Flowable<BaseEntity<FirmwareBean>> loadFirmware(String appVersion, String firmwareVersion, String modelNumber, String macAddress);
    Flowable<ClientKeyEntity> loadClientKey();

    Flowable<List<StepData>> loadStepDataList(String start, String end);

    /**
     * Even a one-day load emits a list, which can hold several entries for that day.
     */
    Flowable<List<SleepData>> loadSleepData(String day);

    Flowable<List<StepData>> loadStepData(String day);

    Flowable<List<SleepData>> loadSleepDataList(String start, String end);

    Flowable<List<TemperatureData>> loadTemperatureData(String day);

    Flowable<List<HeartData>> loadHeartData(String day);

    Flowable<List<BloodData>> loadBloodData(String day);
    Flowable<List<OxygenData>> loadOxygenData(String day);

}
