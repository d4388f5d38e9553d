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

import app.ble.data.StepDetailData;

/**
 * DAO for table "STEP_DETAIL_DATA" (greenDAO generated-code style).
 */
public class StepDetailDataDao extends AbstractDao<StepDetailData, Long> {

    public static final String TABLENAME = "STEP_DETAIL_DATA";

    /**
     * Properties of entity StepDetailData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StepDetailTimestamp = new Property(1, String.class, "stepDetailTimestamp", false, "STEP_DETAIL_TIMESTAMP");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Hour = new Property(3, int.class, "hour", false, "HOUR");
        public final static Property RealStep = new Property(4, int.class, "realStep", false, "REAL_STEP");
        public final static Property RealCalorie = new Property(5, double.class, "realCalorie", false, "REAL_CALORIE");
        public final static Property RealDistance = new Property(6, double.class, "realDistance", false, "REAL_DISTANCE");
    }

    private Query<StepDetailData> stepData_StepDetailsQuery;

    public StepDetailDataDao(DaoConfig config) {
        super(config);
    }

    public StepDetailDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STEP_DETAIL_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STEP_DETAIL_TIMESTAMP\" TEXT ," + // 1: stepDetailTimestamp
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 2: timestamp
                "\"HOUR\" INTEGER NOT NULL ," + // 3: hour
                "\"REAL_STEP\" INTEGER NOT NULL ," + // 4: realStep
                "\"REAL_CALORIE\" REAL NOT NULL ," + // 5: realCalorie
                "\"REAL_DISTANCE\" REAL NOT NULL);"); // 6: realDistance
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STEP_DETAIL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StepDetailData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String stepDetailTimestamp = entity.getStepDetailTimestamp();
        if (stepDetailTimestamp != null) {
            stmt.bindString(2, stepDetailTimestamp);
        }
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getHour());
        stmt.bindLong(5, entity.getRealStep());
        stmt.bindDouble(6, entity.getRealCalorie());
        stmt.bindDouble(7, entity.getRealDistance());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StepDetailData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String stepDetailTimestamp = entity.getStepDetailTimestamp();
        if (stepDetailTimestamp != null) {
            stmt.bindString(2, stepDetailTimestamp);
        }
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getHour());
        stmt.bindLong(5, entity.getRealStep());
        stmt.bindDouble(6, entity.getRealCalorie());
        stmt.bindDouble(7, entity.getRealDistance());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StepDetailData readEntity(Cursor cursor, int offset) {
        StepDetailData entity = new StepDetailData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // stepDetailTimestamp
            cursor.getLong(offset + 2), // timestamp
            cursor.getInt(offset + 3), // hour
            cursor.getInt(offset + 4), // realStep
            cursor.getDouble(offset + 5), // realCalorie
            cursor.getDouble(offset + 6) // realDistance
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StepDetailData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStepDetailTimestamp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setHour(cursor.getInt(offset + 3));
        entity.setRealStep(cursor.getInt(offset + 4));
        entity.setRealCalorie(cursor.getDouble(offset + 5));
        entity.setRealDistance(cursor.getDouble(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(StepDetailData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StepDetailData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StepDetailData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "stepDetails" to-many relationship of StepData. */
    public List<StepDetailData> _queryStepData_StepDetails(String stepDetailTimestamp) {
        synchronized (this) {
            if (stepData_StepDetailsQuery == null) {
                QueryBuilder<StepDetailData> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.StepDetailTimestamp.eq(null));
                stepData_StepDetailsQuery = queryBuilder.build();
            }
        }
        Query<StepDetailData> query = stepData_StepDetailsQuery.forCurrentThread();
        query.setParameter(0, stepDetailTimestamp);
        return query.list();
    }

}
