package com.welravex.ble.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.ble.data.TemperatureData;

/**
 * DAO for table "TEMPERATURE_DATA" (greenDAO generated-code style).
 */
public class TemperatureDataDao extends AbstractDao<TemperatureData, Long> {

    public static final String TABLENAME = "TEMPERATURE_DATA";

    /**
     * Properties of entity TemperatureData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property DateTimes = new Property(4, String.class, "dateTimes", false, "DATE_TIMES");
        public final static Property MaxTemperature = new Property(5, double.class, "maxTemperature", false, "MAX_TEMPERATURE");
        public final static Property MinTemperature = new Property(6, double.class, "minTemperature", false, "MIN_TEMPERATURE");
        public final static Property Temperature = new Property(7, double.class, "temperature", false, "TEMPERATURE");
        public final static Property MaxSurfaceTemperature = new Property(8, double.class, "maxSurfaceTemperature", false, "MAX_SURFACE_TEMPERATURE");
        public final static Property MinSurfaceTemperature = new Property(9, double.class, "minSurfaceTemperature", false, "MIN_SURFACE_TEMPERATURE");
        public final static Property SurfaceTemperature = new Property(10, double.class, "surfaceTemperature", false, "SURFACE_TEMPERATURE");
        public final static Property TemperatureDataDetailTimestamp = new Property(11, String.class, "temperatureDataDetailTimestamp", false, "TEMPERATURE_DATA_DETAIL_TIMESTAMP");
    }

    private BleDataStore daoSession;

    public TemperatureDataDao(DaoConfig config) {
        super(config);
    }

    public TemperatureDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPERATURE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" TEXT ," + // 1: mid
                "\"MAC_ADDRESS\" TEXT ," + // 2: macAddress
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 3: timestamp
                "\"DATE_TIMES\" TEXT ," + // 4: dateTimes
                "\"MAX_TEMPERATURE\" REAL NOT NULL ," + // 5: maxTemperature
                "\"MIN_TEMPERATURE\" REAL NOT NULL ," + // 6: minTemperature
                "\"TEMPERATURE\" REAL NOT NULL ," + // 7: temperature
                "\"MAX_SURFACE_TEMPERATURE\" REAL NOT NULL ," + // 8: maxSurfaceTemperature
                "\"MIN_SURFACE_TEMPERATURE\" REAL NOT NULL ," + // 9: minSurfaceTemperature
                "\"SURFACE_TEMPERATURE\" REAL NOT NULL ," + // 10: surfaceTemperature
                "\"TEMPERATURE_DATA_DETAIL_TIMESTAMP\" TEXT);"); // 11: temperatureDataDetailTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMPERATURE_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TemperatureData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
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

        String dateTimes = entity.getDateTimes();
        if (dateTimes != null) {
            stmt.bindString(5, dateTimes);
        }
        stmt.bindDouble(6, entity.getMaxTemperature());
        stmt.bindDouble(7, entity.getMinTemperature());
        stmt.bindDouble(8, entity.getTemperature());
        stmt.bindDouble(9, entity.getMaxSurfaceTemperature());
        stmt.bindDouble(10, entity.getMinSurfaceTemperature());
        stmt.bindDouble(11, entity.getSurfaceTemperature());

        String temperatureDataDetailTimestamp = entity.getTemperatureDataDetailTimestamp();
        if (temperatureDataDetailTimestamp != null) {
            stmt.bindString(12, temperatureDataDetailTimestamp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TemperatureData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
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

        String dateTimes = entity.getDateTimes();
        if (dateTimes != null) {
            stmt.bindString(5, dateTimes);
        }
        stmt.bindDouble(6, entity.getMaxTemperature());
        stmt.bindDouble(7, entity.getMinTemperature());
        stmt.bindDouble(8, entity.getTemperature());
        stmt.bindDouble(9, entity.getMaxSurfaceTemperature());
        stmt.bindDouble(10, entity.getMinSurfaceTemperature());
        stmt.bindDouble(11, entity.getSurfaceTemperature());

        String temperatureDataDetailTimestamp = entity.getTemperatureDataDetailTimestamp();
        if (temperatureDataDetailTimestamp != null) {
            stmt.bindString(12, temperatureDataDetailTimestamp);
        }
    }

    @Override
    protected final void attachEntity(TemperatureData entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TemperatureData readEntity(Cursor cursor, int offset) {
        TemperatureData entity = new TemperatureData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // macAddress
            cursor.getLong(offset + 3), // timestamp
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dateTimes
            cursor.getDouble(offset + 5), // maxTemperature
            cursor.getDouble(offset + 6), // minTemperature
            cursor.getDouble(offset + 7), // temperature
            cursor.getDouble(offset + 8), // maxSurfaceTemperature
            cursor.getDouble(offset + 9), // minSurfaceTemperature
            cursor.getDouble(offset + 10), // surfaceTemperature
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // temperatureDataDetailTimestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TemperatureData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setDateTimes(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMaxTemperature(cursor.getDouble(offset + 5));
        entity.setMinTemperature(cursor.getDouble(offset + 6));
        entity.setTemperature(cursor.getDouble(offset + 7));
        entity.setMaxSurfaceTemperature(cursor.getDouble(offset + 8));
        entity.setMinSurfaceTemperature(cursor.getDouble(offset + 9));
        entity.setSurfaceTemperature(cursor.getDouble(offset + 10));
        entity.setTemperatureDataDetailTimestamp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(TemperatureData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TemperatureData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TemperatureData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
