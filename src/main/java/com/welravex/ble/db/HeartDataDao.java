package com.welravex.ble.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.ble.data.HeartData;

/**
 * DAO for table "HEART_DATA" (greenDAO generated-code style).
 */
public class HeartDataDao extends AbstractDao<HeartData, Long> {

    public static final String TABLENAME = "HEART_DATA";

    /**
     * Properties of entity HeartData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DataId = new Property(0, Long.class, "dataId", true, "DATA_ID");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property DetailTimestamp = new Property(2, String.class, "detailTimestamp", false, "DETAIL_TIMESTAMP");
        public final static Property MacAddress = new Property(3, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Timestamp = new Property(4, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Date = new Property(5, String.class, "date", false, "DATE");
        public final static Property AvgHeart = new Property(6, int.class, "avgHeart", false, "AVG_HEART");
        public final static Property MaxHeart = new Property(7, int.class, "maxHeart", false, "MAX_HEART");
        public final static Property MinHeart = new Property(8, int.class, "minHeart", false, "MIN_HEART");
        public final static Property HeartRate = new Property(9, int.class, "heartRate", false, "HEART_RATE");
    }

    private BleDataStore daoSession;

    public HeartDataDao(DaoConfig config) {
        super(config);
    }

    public HeartDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HEART_DATA\" (" + //
                "\"DATA_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dataId
                "\"MID\" TEXT ," + // 1: mid
                "\"DETAIL_TIMESTAMP\" TEXT ," + // 2: detailTimestamp
                "\"MAC_ADDRESS\" TEXT ," + // 3: macAddress
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 4: timestamp
                "\"DATE\" TEXT ," + // 5: date
                "\"AVG_HEART\" INTEGER NOT NULL ," + // 6: avgHeart
                "\"MAX_HEART\" INTEGER NOT NULL ," + // 7: maxHeart
                "\"MIN_HEART\" INTEGER NOT NULL ," + // 8: minHeart
                "\"HEART_RATE\" INTEGER NOT NULL);"); // 9: heartRate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEART_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HeartData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }

        String detailTimestamp = entity.getDetailTimestamp();
        if (detailTimestamp != null) {
            stmt.bindString(3, detailTimestamp);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(4, macAddress);
        }
        stmt.bindLong(5, entity.getTimestamp());

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }
        stmt.bindLong(7, entity.getAvgHeart());
        stmt.bindLong(8, entity.getMaxHeart());
        stmt.bindLong(9, entity.getMinHeart());
        stmt.bindLong(10, entity.getHeartRate());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HeartData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }

        String detailTimestamp = entity.getDetailTimestamp();
        if (detailTimestamp != null) {
            stmt.bindString(3, detailTimestamp);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(4, macAddress);
        }
        stmt.bindLong(5, entity.getTimestamp());

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }
        stmt.bindLong(7, entity.getAvgHeart());
        stmt.bindLong(8, entity.getMaxHeart());
        stmt.bindLong(9, entity.getMinHeart());
        stmt.bindLong(10, entity.getHeartRate());
    }

    @Override
    protected final void attachEntity(HeartData entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HeartData readEntity(Cursor cursor, int offset) {
        HeartData entity = new HeartData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dataId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // detailTimestamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // macAddress
            cursor.getLong(offset + 4), // timestamp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // date
            cursor.getInt(offset + 6), // avgHeart
            cursor.getInt(offset + 7), // maxHeart
            cursor.getInt(offset + 8), // minHeart
            cursor.getInt(offset + 9) // heartRate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HeartData entity, int offset) {
        entity.setDataId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDetailTimestamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMacAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvgHeart(cursor.getInt(offset + 6));
        entity.setMaxHeart(cursor.getInt(offset + 7));
        entity.setMinHeart(cursor.getInt(offset + 8));
        entity.setHeartRate(cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(HeartData entity, long rowId) {
        entity.setDataId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HeartData entity) {
        if(entity != null) {
            return entity.getDataId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HeartData entity) {
        return entity.getDataId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
