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

import app.ble.data.OxygenDetailData;

/**
 * DAO for table "OXYGEN_DETAIL_DATA" (greenDAO generated-code style).
 */
public class OxygenDetailDataDao extends AbstractDao<OxygenDetailData, Long> {

    public static final String TABLENAME = "OXYGEN_DETAIL_DATA";

    /**
     * Properties of entity OxygenDetailData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DataId = new Property(0, Long.class, "dataId", true, "DATA_ID");
        public final static Property OxygenDetailTimestamp = new Property(1, String.class, "detailTimestamp", false, "DETAIL_TIMESTAMP");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Oxygen = new Property(3, int.class, "oxygen", false, "OXYGEN");
    }

    private Query<OxygenDetailData> oxygenData_OxygenDetailsQuery;

    public OxygenDetailDataDao(DaoConfig config) {
        super(config);
    }

    public OxygenDetailDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"OXYGEN_DETAIL_DATA\" (" + //
                "\"DATA_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dataId
                "\"DETAIL_TIMESTAMP\" TEXT ," + // 1: detailTimestamp
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 2: timestamp
                "\"OXYGEN\" INTEGER NOT NULL);"); // 3: oxygen
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OXYGEN_DETAIL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OxygenDetailData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String detailTimestamp = entity.getDetailTimestamp();
        if (detailTimestamp != null) {
            stmt.bindString(2, detailTimestamp);
        }
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getOxygen());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OxygenDetailData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String detailTimestamp = entity.getDetailTimestamp();
        if (detailTimestamp != null) {
            stmt.bindString(2, detailTimestamp);
        }
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getOxygen());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OxygenDetailData readEntity(Cursor cursor, int offset) {
        OxygenDetailData entity = new OxygenDetailData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dataId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // detailTimestamp
            cursor.getLong(offset + 2), // timestamp
            cursor.getInt(offset + 3) // oxygen
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OxygenDetailData entity, int offset) {
        entity.setDataId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDetailTimestamp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setOxygen(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(OxygenDetailData entity, long rowId) {
        entity.setDataId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OxygenDetailData entity) {
        if(entity != null) {
            return entity.getDataId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OxygenDetailData entity) {
        return entity.getDataId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "oxygenDetails" to-many relationship of OxygenData. */
    public List<OxygenDetailData> queryOxygenDetails(String detailTimestamp) {
        synchronized (this) {
            if (oxygenData_OxygenDetailsQuery == null) {
                QueryBuilder<OxygenDetailData> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OxygenDetailTimestamp.eq(null));
                queryBuilder.orderDesc(Properties.Timestamp); // newest first, as the store sorts them
                oxygenData_OxygenDetailsQuery = queryBuilder.build();
            }
        }
        Query<OxygenDetailData> query = oxygenData_OxygenDetailsQuery.forCurrentThread();
        query.setParameter(0, detailTimestamp);
        return query.list();
    }

}
