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

/**
 * Base for every remote API here, so any implementer must provide all of these loaders even if it
 * uses few.
 */
public interface RemoteApi extends Model {

    Flowable<List<SportDetailData>> loadHealthRecords();
    /**
     * The element types do not match the names: loadSportList and loadSports emit HeartData lists.
     */
    Flowable<List<HeartData>> loadSportList(String mac, String sortType);

    /**
     * Server results come wrapped in BaseEntity, unlike the bare lists from the record loaders.
     */
    Flowable<BaseEntity<List<ModelBean>>> loadModels(String modelNumber, String versionCode);
    Flowable<BaseEntity<FirmwareBean>> loadFirmware(String appVersion, String firmwareVersion, String modelNumber, String macAddress);
    Flowable<ClientKeyEntity> loadClientKey();

    /**
     * The heart rate loaders emit StepData lists, not a heart rate type.
     */
    Flowable<List<StepData>> loadHeartRateList(String mac, String sortType);

    /**
     * Reminder loaders emit SleepData lists; loadReminders is keyed by brand and model, not by
     * mac.
     */
    Flowable<List<SleepData>> loadReminderList(String mac);

    Flowable<List<StepData>> loadHeartRate(String macAddress);

    Flowable<List<SleepData>> loadReminders(String brand, String model);

    /**
     * Keyed by mid, not by mac like the other per-device loaders.
     */
    Flowable<List<TemperatureData>> loadWeather(String mid);

    Flowable<List<HeartData>> loadSports(String mac);

    /**
     * Emits BloodData despite the sleep name; loadContacts emits OxygenData.
     */
    Flowable<List<BloodData>> loadSleepList(String mac);
    Flowable<List<OxygenData>> loadContacts(String mac);

}
