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

import app.ble.data.HeartDetailData;

/**
 * DAO for table "HEART_DETAIL_DATA" (greenDAO generated-code style).
 */
public class HeartDetailDataDao extends AbstractDao<HeartDetailData, Long> {

    public static final String TABLENAME = "HEART_DETAIL_DATA";

    /**
     * Properties of entity HeartDetailData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DataId = new Property(0, Long.class, "dataId", true, "DATA_ID");
        public final static Property DetailTimestamp = new Property(1, String.class, "detailTimestamp", false, "DETAIL_TIMESTAMP");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Times = new Property(3, String.class, "times", false, "TIMES");
        public final static Property Heart = new Property(4, int.class, "heart", false, "HEART");
        public final static Property AvgHeart = new Property(5, int.class, "avgHeart", false, "AVG_HEART");
        public final static Property MaxHeart = new Property(6, int.class, "maxHeart", false, "MAX_HEART");
        public final static Property MinHeart = new Property(7, int.class, "minHeart", false, "MIN_HEART");
        public final static Property HeartDetails = new Property(8, String.class, "heartDetails", false, "HEART_DETAILS");
    }

    private Query<HeartDetailData> heartData_HeartDetailsQuery;

    public HeartDetailDataDao(DaoConfig config) {
        super(config);
    }

    public HeartDetailDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HEART_DETAIL_DATA\" (" + //
                "\"DATA_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dataId
                "\"DETAIL_TIMESTAMP\" TEXT ," + // 1: detailTimestamp
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 2: timestamp
                "\"TIMES\" TEXT ," + // 3: times
                "\"HEART\" INTEGER NOT NULL ," + // 4: heart
                "\"AVG_HEART\" INTEGER NOT NULL ," + // 5: avgHeart
                "\"MAX_HEART\" INTEGER NOT NULL ," + // 6: maxHeart
                "\"MIN_HEART\" INTEGER NOT NULL ," + // 7: minHeart
                "\"HEART_DETAILS\" TEXT);"); // 8: heartDetails
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEART_DETAIL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HeartDetailData entity) {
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

        String times = entity.getTimes();
        if (times != null) {
            stmt.bindString(4, times);
        }
        stmt.bindLong(5, entity.getHeart());
        stmt.bindLong(6, entity.getAvgHeart());
        stmt.bindLong(7, entity.getMaxHeart());
        stmt.bindLong(8, entity.getMinHeart());

        String heartDetails = entity.getHeartDetails();
        if (heartDetails != null) {
            stmt.bindString(9, heartDetails);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HeartDetailData entity) {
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

        String times = entity.getTimes();
        if (times != null) {
            stmt.bindString(4, times);
        }
        stmt.bindLong(5, entity.getHeart());
        stmt.bindLong(6, entity.getAvgHeart());
        stmt.bindLong(7, entity.getMaxHeart());
        stmt.bindLong(8, entity.getMinHeart());

        String heartDetails = entity.getHeartDetails();
        if (heartDetails != null) {
            stmt.bindString(9, heartDetails);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HeartDetailData readEntity(Cursor cursor, int offset) {
        HeartDetailData entity = new HeartDetailData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dataId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // detailTimestamp
            cursor.getLong(offset + 2), // timestamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // times
            cursor.getInt(offset + 4), // heart
            cursor.getInt(offset + 5), // avgHeart
            cursor.getInt(offset + 6), // maxHeart
            cursor.getInt(offset + 7), // minHeart
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // heartDetails
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HeartDetailData entity, int offset) {
        entity.setDataId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDetailTimestamp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setTimes(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeart(cursor.getInt(offset + 4));
        entity.setAvgHeart(cursor.getInt(offset + 5));
        entity.setMaxHeart(cursor.getInt(offset + 6));
        entity.setMinHeart(cursor.getInt(offset + 7));
        entity.setHeartDetails(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(HeartDetailData entity, long rowId) {
        entity.setDataId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HeartDetailData entity) {
        if(entity != null) {
            return entity.getDataId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HeartDetailData entity) {
        return entity.getDataId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "heartDetails" to-many relationship of HeartData. */
    public List<HeartDetailData> queryHeartDetails(String detailTimestamp) {
        synchronized (this) {
            if (heartData_HeartDetailsQuery == null) {
                QueryBuilder<HeartDetailData> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DetailTimestamp.eq(null));
                heartData_HeartDetailsQuery = queryBuilder.build();
            }
        }
        Query<HeartDetailData> query = heartData_HeartDetailsQuery.forCurrentThread();
        query.setParameter(0, detailTimestamp);
        return query.list();
    }

}
