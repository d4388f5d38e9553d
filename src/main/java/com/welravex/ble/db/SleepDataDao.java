package com.welravex.ble.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.ble.data.SleepData;

/**
 * DAO for table "SLEEP_DATA" (greenDAO generated-code style).
 */
public class SleepDataDao extends AbstractDao<SleepData, Long> {

    public static final String TABLENAME = "SLEEP_DATA";

    /**
     * Properties of entity SleepData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DataId = new Property(0, Long.class, "dataId", true, "DATA_ID");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property FallSleepTime = new Property(4, String.class, "fallSleepTime", false, "FALL_SLEEP_TIME");
        public final static Property DeepSleepDuration = new Property(5, int.class, "deepSleepDuration", false, "DEEP_SLEEP_DURATION");
        public final static Property LightSleepDuration = new Property(6, int.class, "lightSleepDuration", false, "LIGHT_SLEEP_DURATION");
        public final static Property AwakeDuration = new Property(7, int.class, "awakeDuration", false, "AWAKE_DURATION");
        public final static Property AwakeTime = new Property(8, String.class, "awakeTime", false, "AWAKE_TIME");
        public final static Property AwakeCount = new Property(9, int.class, "awakeCount", false, "AWAKE_COUNT");
        public final static Property TotalSleepDuration = new Property(10, int.class, "totalSleepDuration", false, "TOTAL_SLEEP_DURATION");
        public final static Property SleepDetailTimestamp = new Property(11, String.class, "sleepDetailTimestamp", false, "SLEEP_DETAIL_TIMESTAMP");
    }

    private BleDataStore daoSession;

    public SleepDataDao(DaoConfig config) {
        super(config);
    }

    public SleepDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_DATA\" (" + //
                "\"DATA_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dataId
                "\"MID\" TEXT ," + // 1: mid
                "\"MAC_ADDRESS\" TEXT ," + // 2: macAddress
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 3: timestamp
                "\"FALL_SLEEP_TIME\" TEXT ," + // 4: fallSleepTime
                "\"DEEP_SLEEP_DURATION\" INTEGER NOT NULL ," + // 5: deepSleepDuration
                "\"LIGHT_SLEEP_DURATION\" INTEGER NOT NULL ," + // 6: lightSleepDuration
                "\"AWAKE_DURATION\" INTEGER NOT NULL ," + // 7: awakeDuration
                "\"AWAKE_TIME\" TEXT ," + // 8: awakeTime
                "\"AWAKE_COUNT\" INTEGER NOT NULL ," + // 9: awakeCount
                "\"TOTAL_SLEEP_DURATION\" INTEGER NOT NULL ," + // 10: totalSleepDuration
                "\"SLEEP_DETAIL_TIMESTAMP\" TEXT);"); // 11: sleepDetailTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SleepData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }
        stmt.bindLong(4, entity.getTimestamp());

        String fallSleepTime = entity.getFallSleepTime();
        if (fallSleepTime != null) {
            stmt.bindString(5, fallSleepTime);
        }
        stmt.bindLong(6, entity.getDeepSleepDuration());
        stmt.bindLong(7, entity.getLightSleepDuration());
        stmt.bindLong(8, entity.getAwakeDuration());

        String awakeTime = entity.getAwakeTime();
        if (awakeTime != null) {
            stmt.bindString(9, awakeTime);
        }
        stmt.bindLong(10, entity.getAwakeCount());
        stmt.bindLong(11, entity.getTotalSleepDuration());

        String sleepDetailTimestamp = entity.getSleepDetailTimestamp();
        if (sleepDetailTimestamp != null) {
            stmt.bindString(12, sleepDetailTimestamp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SleepData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }
        stmt.bindLong(4, entity.getTimestamp());

        String fallSleepTime = entity.getFallSleepTime();
        if (fallSleepTime != null) {
            stmt.bindString(5, fallSleepTime);
        }
        stmt.bindLong(6, entity.getDeepSleepDuration());
        stmt.bindLong(7, entity.getLightSleepDuration());
        stmt.bindLong(8, entity.getAwakeDuration());

        String awakeTime = entity.getAwakeTime();
        if (awakeTime != null) {
            stmt.bindString(9, awakeTime);
        }
        stmt.bindLong(10, entity.getAwakeCount());
        stmt.bindLong(11, entity.getTotalSleepDuration());

        String sleepDetailTimestamp = entity.getSleepDetailTimestamp();
        if (sleepDetailTimestamp != null) {
            stmt.bindString(12, sleepDetailTimestamp);
        }
    }

    @Override
    protected final void attachEntity(SleepData entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SleepData readEntity(Cursor cursor, int offset) {
        SleepData entity = new SleepData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dataId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // macAddress
            cursor.getLong(offset + 3), // timestamp
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fallSleepTime
            cursor.getInt(offset + 5), // deepSleepDuration
            cursor.getInt(offset + 6), // lightSleepDuration
            cursor.getInt(offset + 7), // awakeDuration
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // awakeTime
            cursor.getInt(offset + 9), // awakeCount
            cursor.getInt(offset + 10), // totalSleepDuration
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // sleepDetailTimestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SleepData entity, int offset) {
        entity.setDataId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setFallSleepTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeepSleepDuration(cursor.getInt(offset + 5));
        entity.setLightSleepDuration(cursor.getInt(offset + 6));
        entity.setAwakeDuration(cursor.getInt(offset + 7));
        entity.setAwakeTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAwakeCount(cursor.getInt(offset + 9));
        entity.setTotalSleepDuration(cursor.getInt(offset + 10));
        entity.setSleepDetailTimestamp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(SleepData entity, long rowId) {
        entity.setDataId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SleepData entity) {
        if(entity != null) {
            return entity.getDataId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SleepData entity) {
        return entity.getDataId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
