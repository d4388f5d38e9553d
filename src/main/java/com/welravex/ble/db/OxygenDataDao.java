package com.welravex.ble.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.ble.data.OxygenData;

/**
 * DAO for table "OXYGEN_DATA" (greenDAO generated-code style).
 */
public class OxygenDataDao extends AbstractDao<OxygenData, Long> {

    public static final String TABLENAME = "OXYGEN_DATA";

    /**
     * Properties of entity OxygenData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DataId = new Property(0, Long.class, "dataId", true, "DATA_ID");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property DetailTimestamp = new Property(2, String.class, "detailTimestamp", false, "DETAIL_TIMESTAMP");
        public final static Property MacAddress = new Property(3, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Timestamp = new Property(4, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property MaxOxygen = new Property(5, int.class, "maxOxygen", false, "MAX_OXYGEN");
        public final static Property MinOxygen = new Property(6, int.class, "minOxygen", false, "MIN_OXYGEN");
        public final static Property AvgOxygen = new Property(7, int.class, "avgOxygen", false, "AVG_OXYGEN");
        public final static Property Oxygen = new Property(8, int.class, "oxygen", false, "OXYGEN");
    }

    private BleDataStore daoSession;

    public OxygenDataDao(DaoConfig config) {
        super(config);
    }

    public OxygenDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"OXYGEN_DATA\" (" + //
                "\"DATA_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dataId
                "\"MID\" TEXT ," + // 1: mid
                "\"DETAIL_TIMESTAMP\" TEXT ," + // 2: detailTimestamp
                "\"MAC_ADDRESS\" TEXT ," + // 3: macAddress
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 4: timestamp
                "\"MAX_OXYGEN\" INTEGER NOT NULL ," + // 5: maxOxygen
                "\"MIN_OXYGEN\" INTEGER NOT NULL ," + // 6: minOxygen
                "\"AVG_OXYGEN\" INTEGER NOT NULL ," + // 7: avgOxygen
                "\"OXYGEN\" INTEGER NOT NULL);"); // 8: oxygen
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OXYGEN_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OxygenData entity) {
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
        stmt.bindLong(6, entity.getMaxOxygen());
        stmt.bindLong(7, entity.getMinOxygen());
        stmt.bindLong(8, entity.getAvgOxygen());
        stmt.bindLong(9, entity.getOxygen());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OxygenData entity) {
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
        stmt.bindLong(6, entity.getMaxOxygen());
        stmt.bindLong(7, entity.getMinOxygen());
        stmt.bindLong(8, entity.getAvgOxygen());
        stmt.bindLong(9, entity.getOxygen());
    }

    @Override
    protected final void attachEntity(OxygenData entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OxygenData readEntity(Cursor cursor, int offset) {
        OxygenData entity = new OxygenData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dataId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // detailTimestamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // macAddress
            cursor.getLong(offset + 4), // timestamp
            cursor.getInt(offset + 5), // maxOxygen
            cursor.getInt(offset + 6), // minOxygen
            cursor.getInt(offset + 7), // avgOxygen
            cursor.getInt(offset + 8) // oxygen
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OxygenData entity, int offset) {
        entity.setDataId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDetailTimestamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMacAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
        entity.setMaxOxygen(cursor.getInt(offset + 5));
        entity.setMinOxygen(cursor.getInt(offset + 6));
        entity.setAvgOxygen(cursor.getInt(offset + 7));
        entity.setOxygen(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(OxygenData entity, long rowId) {
        entity.setDataId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OxygenData entity) {
        if(entity != null) {
            return entity.getDataId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OxygenData entity) {
        return entity.getDataId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
