package com.welravex.ble.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import app.ble.data.StepData;
import app.ble.data.StepDetailData;
import app.ble.data.SleepData;
import app.ble.data.SleepDetailData;
import app.ble.data.HeartData;
import app.ble.data.HeartDetailData;
import app.ble.data.BloodData;
import app.ble.data.BloodDetailData;
import app.ble.data.OxygenData;
import app.ble.data.OxygenDetailData;
import app.ble.data.TemperatureData;
import app.ble.data.TemperatureDetailData;
import app.ble.data.SportDetailData;
import app.ble.data.AlarmClockData;

/**
 * The session of the band database (greenDAO's DaoSession): one DAO per entity, sharing one
 * identity scope per DAO.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class BleDataStore extends AbstractDaoSession {

    private final DaoConfig stepDataDaoConfig;
    private final DaoConfig stepDetailDataDaoConfig;
    private final DaoConfig sleepDataDaoConfig;
    private final DaoConfig sleepDetailDataDaoConfig;
    private final DaoConfig heartDataDaoConfig;
    private final DaoConfig heartDetailDataDaoConfig;
    private final DaoConfig bloodDataDaoConfig;
    private final DaoConfig bloodDetailDataDaoConfig;
    private final DaoConfig oxygenDataDaoConfig;
    private final DaoConfig oxygenDetailDataDaoConfig;
    private final DaoConfig temperatureDataDaoConfig;
    private final DaoConfig temperatureDetailDataDaoConfig;
    private final DaoConfig sportDetailDataDaoConfig;
    private final DaoConfig alarmClockDataDaoConfig;

    private final StepDataDao stepDataDao;
    private final StepDetailDataDao stepDetailDataDao;
    private final SleepDataDao sleepDataDao;
    private final SleepDetailDataDao sleepDetailDataDao;
    private final HeartDataDao heartDataDao;
    private final HeartDetailDataDao heartDetailDataDao;
    private final BloodDataDao bloodDataDao;
    private final BloodDetailDataDao bloodDetailDataDao;
    private final OxygenDataDao oxygenDataDao;
    private final OxygenDetailDataDao oxygenDetailDataDao;
    private final TemperatureDataDao temperatureDataDao;
    private final TemperatureDetailDataDao temperatureDetailDataDao;
    private final SportDetailDataDao sportDetailDataDao;
    private final AlarmClockDataDao alarmClockDataDao;

    public BleDataStore(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        stepDataDaoConfig = daoConfigMap.get(StepDataDao.class).clone();
        stepDataDaoConfig.initIdentityScope(type);

        stepDetailDataDaoConfig = daoConfigMap.get(StepDetailDataDao.class).clone();
        stepDetailDataDaoConfig.initIdentityScope(type);

        sleepDataDaoConfig = daoConfigMap.get(SleepDataDao.class).clone();
        sleepDataDaoConfig.initIdentityScope(type);

        sleepDetailDataDaoConfig = daoConfigMap.get(SleepDetailDataDao.class).clone();
        sleepDetailDataDaoConfig.initIdentityScope(type);

        heartDataDaoConfig = daoConfigMap.get(HeartDataDao.class).clone();
        heartDataDaoConfig.initIdentityScope(type);

        heartDetailDataDaoConfig = daoConfigMap.get(HeartDetailDataDao.class).clone();
        heartDetailDataDaoConfig.initIdentityScope(type);

        bloodDataDaoConfig = daoConfigMap.get(BloodDataDao.class).clone();
        bloodDataDaoConfig.initIdentityScope(type);

        bloodDetailDataDaoConfig = daoConfigMap.get(BloodDetailDataDao.class).clone();
        bloodDetailDataDaoConfig.initIdentityScope(type);

        oxygenDataDaoConfig = daoConfigMap.get(OxygenDataDao.class).clone();
        oxygenDataDaoConfig.initIdentityScope(type);

        oxygenDetailDataDaoConfig = daoConfigMap.get(OxygenDetailDataDao.class).clone();
        oxygenDetailDataDaoConfig.initIdentityScope(type);

        temperatureDataDaoConfig = daoConfigMap.get(TemperatureDataDao.class).clone();
        temperatureDataDaoConfig.initIdentityScope(type);

        temperatureDetailDataDaoConfig = daoConfigMap.get(TemperatureDetailDataDao.class).clone();
        temperatureDetailDataDaoConfig.initIdentityScope(type);

        sportDetailDataDaoConfig = daoConfigMap.get(SportDetailDataDao.class).clone();
        sportDetailDataDaoConfig.initIdentityScope(type);

        alarmClockDataDaoConfig = daoConfigMap.get(AlarmClockDataDao.class).clone();
        alarmClockDataDaoConfig.initIdentityScope(type);

        stepDataDao = new StepDataDao(stepDataDaoConfig, this);
        stepDetailDataDao = new StepDetailDataDao(stepDetailDataDaoConfig, this);
        sleepDataDao = new SleepDataDao(sleepDataDaoConfig, this);
        sleepDetailDataDao = new SleepDetailDataDao(sleepDetailDataDaoConfig, this);
        heartDataDao = new HeartDataDao(heartDataDaoConfig, this);
        heartDetailDataDao = new HeartDetailDataDao(heartDetailDataDaoConfig, this);
        bloodDataDao = new BloodDataDao(bloodDataDaoConfig, this);
        bloodDetailDataDao = new BloodDetailDataDao(bloodDetailDataDaoConfig, this);
        oxygenDataDao = new OxygenDataDao(oxygenDataDaoConfig, this);
        oxygenDetailDataDao = new OxygenDetailDataDao(oxygenDetailDataDaoConfig, this);
        temperatureDataDao = new TemperatureDataDao(temperatureDataDaoConfig, this);
        temperatureDetailDataDao = new TemperatureDetailDataDao(temperatureDetailDataDaoConfig, this);
        sportDetailDataDao = new SportDetailDataDao(sportDetailDataDaoConfig, this);
        alarmClockDataDao = new AlarmClockDataDao(alarmClockDataDaoConfig, this);

        registerDao(StepData.class, stepDataDao);
        registerDao(StepDetailData.class, stepDetailDataDao);
        registerDao(SleepData.class, sleepDataDao);
        registerDao(SleepDetailData.class, sleepDetailDataDao);
        registerDao(HeartData.class, heartDataDao);
        registerDao(HeartDetailData.class, heartDetailDataDao);
        registerDao(BloodData.class, bloodDataDao);
        registerDao(BloodDetailData.class, bloodDetailDataDao);
        registerDao(OxygenData.class, oxygenDataDao);
        registerDao(OxygenDetailData.class, oxygenDetailDataDao);
        registerDao(TemperatureData.class, temperatureDataDao);
        registerDao(TemperatureDetailData.class, temperatureDetailDataDao);
        registerDao(SportDetailData.class, sportDetailDataDao);
        registerDao(AlarmClockData.class, alarmClockDataDao);
    }

    public void clear() {
        stepDataDaoConfig.clearIdentityScope();
        stepDetailDataDaoConfig.clearIdentityScope();
        sleepDataDaoConfig.clearIdentityScope();
        sleepDetailDataDaoConfig.clearIdentityScope();
        heartDataDaoConfig.clearIdentityScope();
        heartDetailDataDaoConfig.clearIdentityScope();
        bloodDataDaoConfig.clearIdentityScope();
        bloodDetailDataDaoConfig.clearIdentityScope();
        oxygenDataDaoConfig.clearIdentityScope();
        oxygenDetailDataDaoConfig.clearIdentityScope();
        temperatureDataDaoConfig.clearIdentityScope();
        temperatureDetailDataDaoConfig.clearIdentityScope();
        sportDetailDataDaoConfig.clearIdentityScope();
        alarmClockDataDaoConfig.clearIdentityScope();
    }

    public StepDataDao getStepDataDao() {
        return stepDataDao;
    }

    public StepDetailDataDao getStepDetailDataDao() {
        return stepDetailDataDao;
    }

    public SleepDataDao getSleepDataDao() {
        return sleepDataDao;
    }

    public SleepDetailDataDao getSleepDetailDataDao() {
        return sleepDetailDataDao;
    }

    public HeartDataDao getHeartDataDao() {
        return heartDataDao;
    }

    public HeartDetailDataDao getHeartDetailDataDao() {
        return heartDetailDataDao;
    }

    public BloodDataDao getBloodDataDao() {
        return bloodDataDao;
    }

    public BloodDetailDataDao getBloodDetailDataDao() {
        return bloodDetailDataDao;
    }

    public OxygenDataDao getOxygenDataDao() {
        return oxygenDataDao;
    }

    public OxygenDetailDataDao getOxygenDetailDataDao() {
        return oxygenDetailDataDao;
    }

    public TemperatureDataDao getTemperatureDataDao() {
        return temperatureDataDao;
    }

    public TemperatureDetailDataDao getTemperatureDetailDataDao() {
        return temperatureDetailDataDao;
    }

    public SportDetailDataDao getSportDetailDataDao() {
        return sportDetailDataDao;
    }

    public AlarmClockDataDao getAlarmClockDataDao() {
        return alarmClockDataDao;
    }

}
