package com.welravex.ble.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import app.ble.data.TemperatureDetailData;

/**
 * DAO for table "TEMPERATURE_DETAIL_DATA" (greenDAO generated-code style).
 */
public class TemperatureDetailDataDao extends AbstractDao<TemperatureDetailData, Long> {

    public static final String TABLENAME = "TEMPERATURE_DETAIL_DATA";

    /**
     * Properties of entity TemperatureDetailData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TemperatureDataDetailTimestamp = new Property(1, String.class, "temperatureDataDetailTimestamp", false, "TEMPERATURE_DATA_DETAIL_TIMESTAMP");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property DateTimes = new Property(3, String.class, "dateTimes", false, "DATE_TIMES");
        public final static Property Temperature = new Property(4, double.class, "temperature", false, "TEMPERATURE");
        public final static Property SurfaceTemperature = new Property(5, double.class, "surfaceTemperature", false, "SURFACE_TEMPERATURE");
    }

    private Query<TemperatureDetailData> temperatureData_TemperatureDetailsQuery;

    public TemperatureDetailDataDao(DaoConfig config) {
        super(config);
    }

    public TemperatureDetailDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPERATURE_DETAIL_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TEMPERATURE_DATA_DETAIL_TIMESTAMP\" TEXT ," + // 1: temperatureDataDetailTimestamp
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 2: timestamp
                "\"DATE_TIMES\" TEXT ," + // 3: dateTimes
                "\"TEMPERATURE\" REAL NOT NULL ," + // 4: temperature
                "\"SURFACE_TEMPERATURE\" REAL NOT NULL);"); // 5: surfaceTemperature
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMPERATURE_DETAIL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TemperatureDetailData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String temperatureDataDetailTimestamp = entity.getTemperatureDataDetailTimestamp();
        if (temperatureDataDetailTimestamp != null) {
            stmt.bindString(2, temperatureDataDetailTimestamp);
        }
        stmt.bindLong(3, entity.getTimestamp());

        String dateTimes = entity.getDateTimes();
        if (dateTimes != null) {
            stmt.bindString(4, dateTimes);
        }
        stmt.bindDouble(5, entity.getTemperature());
        stmt.bindDouble(6, entity.getSurfaceTemperature());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TemperatureDetailData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String temperatureDataDetailTimestamp = entity.getTemperatureDataDetailTimestamp();
        if (temperatureDataDetailTimestamp != null) {
            stmt.bindString(2, temperatureDataDetailTimestamp);
        }
        stmt.bindLong(3, entity.getTimestamp());

        String dateTimes = entity.getDateTimes();
        if (dateTimes != null) {
            stmt.bindString(4, dateTimes);
        }
        stmt.bindDouble(5, entity.getTemperature());
        stmt.bindDouble(6, entity.getSurfaceTemperature());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TemperatureDetailData readEntity(Cursor cursor, int offset) {
        TemperatureDetailData entity = new TemperatureDetailData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // temperatureDataDetailTimestamp
            cursor.getLong(offset + 2), // timestamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dateTimes
            cursor.getDouble(offset + 4), // temperature
            cursor.getDouble(offset + 5) // surfaceTemperature
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TemperatureDetailData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTemperatureDataDetailTimestamp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setDateTimes(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTemperature(cursor.getDouble(offset + 4));
        entity.setSurfaceTemperature(cursor.getDouble(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(TemperatureDetailData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TemperatureDetailData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TemperatureDetailData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "temperatureDetails" to-many relationship of TemperatureData. */
    public List<TemperatureDetailData> _queryTemperatureData_TemperatureDetails(String temperatureDataDetailTimestamp) {
        synchronized (this) {
            if (temperatureData_TemperatureDetailsQuery == null) {
                QueryBuilder<TemperatureDetailData> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TemperatureDataDetailTimestamp.eq(null));
                temperatureData_TemperatureDetailsQuery = queryBuilder.build();
            }
        }
        Query<TemperatureDetailData> query = temperatureData_TemperatureDetailsQuery.forCurrentThread();
        query.setParameter(0, temperatureDataDetailTimestamp);
        return query.list();
    }

}
