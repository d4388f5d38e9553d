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

import app.ble.data.BloodDetailData;

/**
 * DAO for table "BLOOD_DETAIL_DATA" (greenDAO generated-code style).
 */
public class BloodDetailDataDao extends AbstractDao<BloodDetailData, Long> {

    public static final String TABLENAME = "BLOOD_DETAIL_DATA";

    /**
     * Properties of entity BloodDetailData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DataId = new Property(0, Long.class, "dataId", true, "DATA_ID");
        public final static Property BloodDetailTimestamp = new Property(1, String.class, "bloodDetailTimestamp", false, "BLOOD_DETAIL_TIMESTAMP");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Sbp = new Property(3, int.class, "sbp", false, "SBP");
        public final static Property Dbp = new Property(4, int.class, "dbp", false, "DBP");
    }

    private Query<BloodDetailData> bloodData_BloodDetailsQuery;

    public BloodDetailDataDao(DaoConfig config) {
        super(config);
    }

    public BloodDetailDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLOOD_DETAIL_DATA\" (" + //
                "\"DATA_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dataId
                "\"BLOOD_DETAIL_TIMESTAMP\" TEXT ," + // 1: bloodDetailTimestamp
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 2: timestamp
                "\"SBP\" INTEGER NOT NULL ," + // 3: sbp
                "\"DBP\" INTEGER NOT NULL);"); // 4: dbp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOOD_DETAIL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BloodDetailData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String bloodDetailTimestamp = entity.getBloodDetailTimestamp();
        if (bloodDetailTimestamp != null) {
            stmt.bindString(2, bloodDetailTimestamp);
        }
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getSbp());
        stmt.bindLong(5, entity.getDbp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BloodDetailData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String bloodDetailTimestamp = entity.getBloodDetailTimestamp();
        if (bloodDetailTimestamp != null) {
            stmt.bindString(2, bloodDetailTimestamp);
        }
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getSbp());
        stmt.bindLong(5, entity.getDbp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BloodDetailData readEntity(Cursor cursor, int offset) {
        BloodDetailData entity = new BloodDetailData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dataId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bloodDetailTimestamp
            cursor.getLong(offset + 2), // timestamp
            cursor.getInt(offset + 3), // sbp
            cursor.getInt(offset + 4) // dbp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BloodDetailData entity, int offset) {
        entity.setDataId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBloodDetailTimestamp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setSbp(cursor.getInt(offset + 3));
        entity.setDbp(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(BloodDetailData entity, long rowId) {
        entity.setDataId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BloodDetailData entity) {
        if(entity != null) {
            return entity.getDataId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BloodDetailData entity) {
        return entity.getDataId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "bloodDetails" to-many relationship of BloodData. */
    public List<BloodDetailData> queryBloodDetails(String bloodDetailTimestamp) {
        synchronized (this) {
            if (bloodData_BloodDetailsQuery == null) {
                QueryBuilder<BloodDetailData> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.BloodDetailTimestamp.eq(null));
                queryBuilder.orderDesc(Properties.Timestamp); // newest first, as the store sorts them
                bloodData_BloodDetailsQuery = queryBuilder.build();
            }
        }
        Query<BloodDetailData> query = bloodData_BloodDetailsQuery.forCurrentThread();
        query.setParameter(0, bloodDetailTimestamp);
        return query.list();
    }

}
