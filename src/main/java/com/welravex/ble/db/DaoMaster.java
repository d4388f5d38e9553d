package com.welravex.ble.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the band database schema (greenDAO generated-code style): creates and drops the
 * tables and hands out {@link BleDataStore} sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        StepDataDao.createTable(db, ifNotExists);
        StepDetailDataDao.createTable(db, ifNotExists);
        SleepDataDao.createTable(db, ifNotExists);
        SleepDetailDataDao.createTable(db, ifNotExists);
        HeartDataDao.createTable(db, ifNotExists);
        HeartDetailDataDao.createTable(db, ifNotExists);
        BloodDataDao.createTable(db, ifNotExists);
        BloodDetailDataDao.createTable(db, ifNotExists);
        OxygenDataDao.createTable(db, ifNotExists);
        OxygenDetailDataDao.createTable(db, ifNotExists);
        TemperatureDataDao.createTable(db, ifNotExists);
        TemperatureDetailDataDao.createTable(db, ifNotExists);
        SportDetailDataDao.createTable(db, ifNotExists);
        AlarmClockDataDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        StepDataDao.dropTable(db, ifExists);
        StepDetailDataDao.dropTable(db, ifExists);
        SleepDataDao.dropTable(db, ifExists);
        SleepDetailDataDao.dropTable(db, ifExists);
        HeartDataDao.dropTable(db, ifExists);
        HeartDetailDataDao.dropTable(db, ifExists);
        BloodDataDao.dropTable(db, ifExists);
        BloodDetailDataDao.dropTable(db, ifExists);
        OxygenDataDao.dropTable(db, ifExists);
        OxygenDetailDataDao.dropTable(db, ifExists);
        TemperatureDataDao.dropTable(db, ifExists);
        TemperatureDetailDataDao.dropTable(db, ifExists);
        SportDetailDataDao.dropTable(db, ifExists);
        AlarmClockDataDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(StepDataDao.class);
        registerDaoClass(StepDetailDataDao.class);
        registerDaoClass(SleepDataDao.class);
        registerDaoClass(SleepDetailDataDao.class);
        registerDaoClass(HeartDataDao.class);
        registerDaoClass(HeartDetailDataDao.class);
        registerDaoClass(BloodDataDao.class);
        registerDaoClass(BloodDetailDataDao.class);
        registerDaoClass(OxygenDataDao.class);
        registerDaoClass(OxygenDetailDataDao.class);
        registerDaoClass(TemperatureDataDao.class);
        registerDaoClass(TemperatureDetailDataDao.class);
        registerDaoClass(SportDetailDataDao.class);
        registerDaoClass(AlarmClockDataDao.class);
    }

    public BleDataStore newSession() {
        return new BleDataStore(db, IdentityScopeType.Session, daoConfigMap);
    }

    public BleDataStore newSession(IdentityScopeType type) {
        return new BleDataStore(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
