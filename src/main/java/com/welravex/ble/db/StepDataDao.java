package com.welravex.ble.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.ble.data.StepData;

/**
 * DAO for table "STEP_DATA" (greenDAO generated-code style).
 */
public class StepDataDao extends AbstractDao<StepData, Long> {

    public static final String TABLENAME = "STEP_DATA";

    /**
     * Properties of entity StepData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Mid = new Property(2, String.class, "mid", false, "MID");
        public final static Property MacAddress = new Property(3, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property TotalStep = new Property(4, int.class, "totalStep", false, "TOTAL_STEP");
        public final static Property TotalCalorie = new Property(5, double.class, "totalCalorie", false, "TOTAL_CALORIE");
        public final static Property TotalDistance = new Property(6, double.class, "totalDistance", false, "TOTAL_DISTANCE");
        public final static Property StepDetailTimestamp = new Property(7, String.class, "stepDetailTimestamp", false, "STEP_DETAIL_TIMESTAMP");
        public final static Property DeviceType = new Property(8, int.class, "deviceType", false, "DEVICE_TYPE");
    }

    private BleDataStore daoSession;

    public StepDataDao(DaoConfig config) {
        super(config);
    }

    public StepDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STEP_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"MID\" TEXT ," + // 2: mid
                "\"MAC_ADDRESS\" TEXT ," + // 3: macAddress
                "\"TOTAL_STEP\" INTEGER NOT NULL ," + // 4: totalStep
                "\"TOTAL_CALORIE\" REAL NOT NULL ," + // 5: totalCalorie
                "\"TOTAL_DISTANCE\" REAL NOT NULL ," + // 6: totalDistance
                "\"STEP_DETAIL_TIMESTAMP\" TEXT ," + // 7: stepDetailTimestamp
                "\"DEVICE_TYPE\" INTEGER NOT NULL);"); // 8: deviceType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STEP_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StepData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(4, macAddress);
        }
        stmt.bindLong(5, entity.getTotalStep());
        stmt.bindDouble(6, entity.getTotalCalorie());
        stmt.bindDouble(7, entity.getTotalDistance());

        String stepDetailTimestamp = entity.getStepDetailTimestamp();
        if (stepDetailTimestamp != null) {
            stmt.bindString(8, stepDetailTimestamp);
        }
        stmt.bindLong(9, entity.getDeviceType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StepData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(4, macAddress);
        }
        stmt.bindLong(5, entity.getTotalStep());
        stmt.bindDouble(6, entity.getTotalCalorie());
        stmt.bindDouble(7, entity.getTotalDistance());

        String stepDetailTimestamp = entity.getStepDetailTimestamp();
        if (stepDetailTimestamp != null) {
            stmt.bindString(8, stepDetailTimestamp);
        }
        stmt.bindLong(9, entity.getDeviceType());
    }

    @Override
    protected final void attachEntity(StepData entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StepData readEntity(Cursor cursor, int offset) {
        StepData entity = new StepData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // macAddress
            cursor.getInt(offset + 4), // totalStep
            cursor.getDouble(offset + 5), // totalCalorie
            cursor.getDouble(offset + 6), // totalDistance
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // stepDetailTimestamp
            cursor.getInt(offset + 8) // deviceType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StepData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setMid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMacAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTotalStep(cursor.getInt(offset + 4));
        entity.setTotalCalorie(cursor.getDouble(offset + 5));
        entity.setTotalDistance(cursor.getDouble(offset + 6));
        entity.setStepDetailTimestamp(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeviceType(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(StepData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StepData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StepData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
