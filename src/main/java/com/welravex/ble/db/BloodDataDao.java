package com.welravex.ble.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.ble.data.BloodData;

/**
 * DAO for table "BLOOD_DATA" (greenDAO generated-code style).
 */
public class BloodDataDao extends AbstractDao<BloodData, Long> {

    public static final String TABLENAME = "BLOOD_DATA";

    /**
     * Properties of entity BloodData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DataId = new Property(0, Long.class, "dataId", true, "DATA_ID");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property BloodDetailTimestamp = new Property(2, String.class, "bloodDetailTimestamp", false, "BLOOD_DETAIL_TIMESTAMP");
        public final static Property MacAddress = new Property(3, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Timestamp = new Property(4, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property AvgSbp = new Property(5, int.class, "avgSbp", false, "AVG_SBP");
        public final static Property MaxSbp = new Property(6, int.class, "maxSbp", false, "MAX_SBP");
        public final static Property MinSbp = new Property(7, int.class, "minSbp", false, "MIN_SBP");
        public final static Property CurrentSbp = new Property(8, int.class, "currentSbp", false, "CURRENT_SBP");
        public final static Property AvgDbp = new Property(9, int.class, "avgDbp", false, "AVG_DBP");
        public final static Property MaxDbp = new Property(10, int.class, "maxDbp", false, "MAX_DBP");
        public final static Property MinDbp = new Property(11, int.class, "minDbp", false, "MIN_DBP");
        public final static Property CurrentDbp = new Property(12, int.class, "currentDbp", false, "CURRENT_DBP");
    }

    private BleDataStore daoSession;

    public BloodDataDao(DaoConfig config) {
        super(config);
    }

    public BloodDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLOOD_DATA\" (" + //
                "\"DATA_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dataId
                "\"MID\" TEXT ," + // 1: mid
                "\"BLOOD_DETAIL_TIMESTAMP\" TEXT ," + // 2: bloodDetailTimestamp
                "\"MAC_ADDRESS\" TEXT ," + // 3: macAddress
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 4: timestamp
                "\"AVG_SBP\" INTEGER NOT NULL ," + // 5: avgSbp
                "\"MAX_SBP\" INTEGER NOT NULL ," + // 6: maxSbp
                "\"MIN_SBP\" INTEGER NOT NULL ," + // 7: minSbp
                "\"CURRENT_SBP\" INTEGER NOT NULL ," + // 8: currentSbp
                "\"AVG_DBP\" INTEGER NOT NULL ," + // 9: avgDbp
                "\"MAX_DBP\" INTEGER NOT NULL ," + // 10: maxDbp
                "\"MIN_DBP\" INTEGER NOT NULL ," + // 11: minDbp
                "\"CURRENT_DBP\" INTEGER NOT NULL);"); // 12: currentDbp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOOD_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BloodData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }

        String bloodDetailTimestamp = entity.getBloodDetailTimestamp();
        if (bloodDetailTimestamp != null) {
            stmt.bindString(3, bloodDetailTimestamp);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(4, macAddress);
        }
        stmt.bindLong(5, entity.getTimestamp());
        stmt.bindLong(6, entity.getAvgSbp());
        stmt.bindLong(7, entity.getMaxSbp());
        stmt.bindLong(8, entity.getMinSbp());
        stmt.bindLong(9, entity.getCurrentSbp());
        stmt.bindLong(10, entity.getAvgDbp());
        stmt.bindLong(11, entity.getMaxDbp());
        stmt.bindLong(12, entity.getMinDbp());
        stmt.bindLong(13, entity.getCurrentDbp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BloodData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }

        String bloodDetailTimestamp = entity.getBloodDetailTimestamp();
        if (bloodDetailTimestamp != null) {
            stmt.bindString(3, bloodDetailTimestamp);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(4, macAddress);
        }
        stmt.bindLong(5, entity.getTimestamp());
        stmt.bindLong(6, entity.getAvgSbp());
        stmt.bindLong(7, entity.getMaxSbp());
        stmt.bindLong(8, entity.getMinSbp());
        stmt.bindLong(9, entity.getCurrentSbp());
        stmt.bindLong(10, entity.getAvgDbp());
        stmt.bindLong(11, entity.getMaxDbp());
        stmt.bindLong(12, entity.getMinDbp());
        stmt.bindLong(13, entity.getCurrentDbp());
    }

    @Override
    protected final void attachEntity(BloodData entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BloodData readEntity(Cursor cursor, int offset) {
        BloodData entity = new BloodData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dataId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bloodDetailTimestamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // macAddress
            cursor.getLong(offset + 4), // timestamp
            cursor.getInt(offset + 5), // avgSbp
            cursor.getInt(offset + 6), // maxSbp
            cursor.getInt(offset + 7), // minSbp
            cursor.getInt(offset + 8), // currentSbp
            cursor.getInt(offset + 9), // avgDbp
            cursor.getInt(offset + 10), // maxDbp
            cursor.getInt(offset + 11), // minDbp
            cursor.getInt(offset + 12) // currentDbp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BloodData entity, int offset) {
        entity.setDataId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBloodDetailTimestamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMacAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
        entity.setAvgSbp(cursor.getInt(offset + 5));
        entity.setMaxSbp(cursor.getInt(offset + 6));
        entity.setMinSbp(cursor.getInt(offset + 7));
        entity.setCurrentSbp(cursor.getInt(offset + 8));
        entity.setAvgDbp(cursor.getInt(offset + 9));
        entity.setMaxDbp(cursor.getInt(offset + 10));
        entity.setMinDbp(cursor.getInt(offset + 11));
        entity.setCurrentDbp(cursor.getInt(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(BloodData entity, long rowId) {
        entity.setDataId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BloodData entity) {
        if(entity != null) {
            return entity.getDataId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BloodData entity) {
        return entity.getDataId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
