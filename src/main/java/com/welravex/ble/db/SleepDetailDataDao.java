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

import app.ble.data.SleepDetailData;

/**
 * DAO for table "SLEEP_DETAIL_DATA" (greenDAO generated-code style).
 */
public class SleepDetailDataDao extends AbstractDao<SleepDetailData, Long> {

    public static final String TABLENAME = "SLEEP_DETAIL_DATA";

    /**
     * Properties of entity SleepDetailData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DataId = new Property(0, Long.class, "dataId", true, "DATA_ID");
        public final static Property SleepDetailTimestamp = new Property(1, String.class, "sleepDetailTimestamp", false, "SLEEP_DETAIL_TIMESTAMP");
        public final static Property BeginTime = new Property(2, long.class, "beginTime", false, "BEGIN_TIME");
        public final static Property SleepBeginMode = new Property(3, int.class, "sleepBeginMode", false, "SLEEP_BEGIN_MODE");
        public final static Property EndTime = new Property(4, long.class, "endTime", false, "END_TIME");
        public final static Property SleepDuration = new Property(5, long.class, "sleepDuration", false, "SLEEP_DURATION");
    }

    private Query<SleepDetailData> sleepData_SleepDetailsQuery;

    public SleepDetailDataDao(DaoConfig config) {
        super(config);
    }

    public SleepDetailDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_DETAIL_DATA\" (" + //
                "\"DATA_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dataId
                "\"SLEEP_DETAIL_TIMESTAMP\" TEXT ," + // 1: sleepDetailTimestamp
                "\"BEGIN_TIME\" INTEGER NOT NULL ," + // 2: beginTime
                "\"SLEEP_BEGIN_MODE\" INTEGER NOT NULL ," + // 3: sleepBeginMode
                "\"END_TIME\" INTEGER NOT NULL ," + // 4: endTime
                "\"SLEEP_DURATION\" INTEGER NOT NULL);"); // 5: sleepDuration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SLEEP_DETAIL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SleepDetailData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String sleepDetailTimestamp = entity.getSleepDetailTimestamp();
        if (sleepDetailTimestamp != null) {
            stmt.bindString(2, sleepDetailTimestamp);
        }
        stmt.bindLong(3, entity.getBeginTime());
        stmt.bindLong(4, entity.getSleepBeginMode());
        stmt.bindLong(5, entity.getEndTime());
        stmt.bindLong(6, entity.getSleepDuration());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SleepDetailData entity) {
        stmt.clearBindings();

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(1, dataId);
        }

        String sleepDetailTimestamp = entity.getSleepDetailTimestamp();
        if (sleepDetailTimestamp != null) {
            stmt.bindString(2, sleepDetailTimestamp);
        }
        stmt.bindLong(3, entity.getBeginTime());
        stmt.bindLong(4, entity.getSleepBeginMode());
        stmt.bindLong(5, entity.getEndTime());
        stmt.bindLong(6, entity.getSleepDuration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SleepDetailData readEntity(Cursor cursor, int offset) {
        SleepDetailData entity = new SleepDetailData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dataId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sleepDetailTimestamp
            cursor.getLong(offset + 2), // beginTime
            cursor.getInt(offset + 3), // sleepBeginMode
            cursor.getLong(offset + 4), // endTime
            cursor.getLong(offset + 5) // sleepDuration
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SleepDetailData entity, int offset) {
        entity.setDataId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSleepDetailTimestamp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBeginTime(cursor.getLong(offset + 2));
        entity.setSleepBeginMode(cursor.getInt(offset + 3));
        entity.setEndTime(cursor.getLong(offset + 4));
        entity.setSleepDuration(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(SleepDetailData entity, long rowId) {
        entity.setDataId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SleepDetailData entity) {
        if(entity != null) {
            return entity.getDataId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SleepDetailData entity) {
        return entity.getDataId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "sleepDetails" to-many relationship of SleepData. */
    public List<SleepDetailData> querySleepDetails(String sleepDetailTimestamp) {
        synchronized (this) {
            if (sleepData_SleepDetailsQuery == null) {
                QueryBuilder<SleepDetailData> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.SleepDetailTimestamp.eq(null));
                sleepData_SleepDetailsQuery = queryBuilder.build();
            }
        }
        Query<SleepDetailData> query = sleepData_SleepDetailsQuery.forCurrentThread();
        query.setParameter(0, sleepDetailTimestamp);
        return query.list();
    }

}
