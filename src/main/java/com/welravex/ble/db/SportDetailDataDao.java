package com.welravex.ble.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.ble.data.SportDetailData;

/**
 * DAO for table "SPORT_DETAIL_DATA" (greenDAO generated-code style).
 */
public class SportDetailDataDao extends AbstractDao<SportDetailData, Long> {

    public static final String TABLENAME = "SPORT_DETAIL_DATA";

    /**
     * Properties of entity SportDetailData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property Mid = new Property(2, String.class, "mid", false, "MID");
        public final static Property Distance = new Property(3, double.class, "distance", false, "DISTANCE");
        public final static Property SportTimes = new Property(4, long.class, "sportTimes", false, "SPORT_TIMES");
        public final static Property SportType = new Property(5, int.class, "sportType", false, "SPORT_TYPE");
        public final static Property DeviceType = new Property(6, int.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property Speed = new Property(7, double.class, "speed", false, "SPEED");
        public final static Property Calorie = new Property(8, double.class, "calorie", false, "CALORIE");
        public final static Property Pace = new Property(9, int.class, "pace", false, "PACE");
        public final static Property Duration = new Property(10, int.class, "duration", false, "DURATION");
        public final static Property StepNumber = new Property(11, int.class, "stepNumber", false, "STEP_NUMBER");
        public final static Property HasDetail = new Property(12, int.class, "hasDetail", false, "HAS_DETAIL");
        public final static Property AltitudeDetails = new Property(13, String.class, "altitudeDetails", false, "ALTITUDE_DETAILS");
        public final static Property HeartDetails = new Property(14, String.class, "heartDetails", false, "HEART_DETAILS");
        public final static Property StepFrequencyDetails = new Property(15, String.class, "stepFrequencyDetails", false, "STEP_FREQUENCY_DETAILS");
        public final static Property StrideDetails = new Property(16, String.class, "strideDetails", false, "STRIDE_DETAILS");
        public final static Property PaceDetails = new Property(17, String.class, "paceDetails", false, "PACE_DETAILS");
        public final static Property CalorieDetails = new Property(18, String.class, "calorieDetails", false, "CALORIE_DETAILS");
        public final static Property SpeedDetails = new Property(19, String.class, "speedDetails", false, "SPEED_DETAILS");
        public final static Property SportTrajectoryDetails = new Property(20, String.class, "sportTrajectoryDetails", false, "SPORT_TRAJECTORY_DETAILS");
        public final static Property SportIcon = new Property(21, String.class, "sportIcon", false, "SPORT_ICON");
        public final static Property SportMapType = new Property(22, int.class, "sportMapType", false, "SPORT_MAP_TYPE");
    }

    public SportDetailDataDao(DaoConfig config) {
        super(config);
    }

    public SportDetailDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SPORT_DETAIL_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC\" TEXT ," + // 1: mac
                "\"MID\" TEXT ," + // 2: mid
                "\"DISTANCE\" REAL NOT NULL ," + // 3: distance
                "\"SPORT_TIMES\" INTEGER NOT NULL ," + // 4: sportTimes
                "\"SPORT_TYPE\" INTEGER NOT NULL ," + // 5: sportType
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 6: deviceType
                "\"SPEED\" REAL NOT NULL ," + // 7: speed
                "\"CALORIE\" REAL NOT NULL ," + // 8: calorie
                "\"PACE\" INTEGER NOT NULL ," + // 9: pace
                "\"DURATION\" INTEGER NOT NULL ," + // 10: duration
                "\"STEP_NUMBER\" INTEGER NOT NULL ," + // 11: stepNumber
                "\"HAS_DETAIL\" INTEGER NOT NULL ," + // 12: hasDetail
                "\"ALTITUDE_DETAILS\" TEXT ," + // 13: altitudeDetails
                "\"HEART_DETAILS\" TEXT ," + // 14: heartDetails
                "\"STEP_FREQUENCY_DETAILS\" TEXT ," + // 15: stepFrequencyDetails
                "\"STRIDE_DETAILS\" TEXT ," + // 16: strideDetails
                "\"PACE_DETAILS\" TEXT ," + // 17: paceDetails
                "\"CALORIE_DETAILS\" TEXT ," + // 18: calorieDetails
                "\"SPEED_DETAILS\" TEXT ," + // 19: speedDetails
                "\"SPORT_TRAJECTORY_DETAILS\" TEXT ," + // 20: sportTrajectoryDetails
                "\"SPORT_ICON\" TEXT ," + // 21: sportIcon
                "\"SPORT_MAP_TYPE\" INTEGER NOT NULL);"); // 22: sportMapType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPORT_DETAIL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SportDetailData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }
        stmt.bindDouble(4, entity.getDistance());
        stmt.bindLong(5, entity.getSportTimes());
        stmt.bindLong(6, entity.getSportType());
        stmt.bindLong(7, entity.getDeviceType());
        stmt.bindDouble(8, entity.getSpeed());
        stmt.bindDouble(9, entity.getCalorie());
        stmt.bindLong(10, entity.getPace());
        stmt.bindLong(11, entity.getDuration());
        stmt.bindLong(12, entity.getStepNumber());
        stmt.bindLong(13, entity.getHasDetail());

        String altitudeDetails = entity.getAltitudeDetails();
        if (altitudeDetails != null) {
            stmt.bindString(14, altitudeDetails);
        }

        String heartDetails = entity.getHeartDetails();
        if (heartDetails != null) {
            stmt.bindString(15, heartDetails);
        }

        String stepFrequencyDetails = entity.getStepFrequencyDetails();
        if (stepFrequencyDetails != null) {
            stmt.bindString(16, stepFrequencyDetails);
        }

        String strideDetails = entity.getStrideDetails();
        if (strideDetails != null) {
            stmt.bindString(17, strideDetails);
        }

        String paceDetails = entity.getPaceDetails();
        if (paceDetails != null) {
            stmt.bindString(18, paceDetails);
        }

        String calorieDetails = entity.getCalorieDetails();
        if (calorieDetails != null) {
            stmt.bindString(19, calorieDetails);
        }

        String speedDetails = entity.getSpeedDetails();
        if (speedDetails != null) {
            stmt.bindString(20, speedDetails);
        }

        String sportTrajectoryDetails = entity.getSportTrajectoryDetails();
        if (sportTrajectoryDetails != null) {
            stmt.bindString(21, sportTrajectoryDetails);
        }

        String sportIcon = entity.getSportIcon();
        if (sportIcon != null) {
            stmt.bindString(22, sportIcon);
        }
        stmt.bindLong(23, entity.getSportMapType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SportDetailData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }
        stmt.bindDouble(4, entity.getDistance());
        stmt.bindLong(5, entity.getSportTimes());
        stmt.bindLong(6, entity.getSportType());
        stmt.bindLong(7, entity.getDeviceType());
        stmt.bindDouble(8, entity.getSpeed());
        stmt.bindDouble(9, entity.getCalorie());
        stmt.bindLong(10, entity.getPace());
        stmt.bindLong(11, entity.getDuration());
        stmt.bindLong(12, entity.getStepNumber());
        stmt.bindLong(13, entity.getHasDetail());

        String altitudeDetails = entity.getAltitudeDetails();
        if (altitudeDetails != null) {
            stmt.bindString(14, altitudeDetails);
        }

        String heartDetails = entity.getHeartDetails();
        if (heartDetails != null) {
            stmt.bindString(15, heartDetails);
        }

        String stepFrequencyDetails = entity.getStepFrequencyDetails();
        if (stepFrequencyDetails != null) {
            stmt.bindString(16, stepFrequencyDetails);
        }

        String strideDetails = entity.getStrideDetails();
        if (strideDetails != null) {
            stmt.bindString(17, strideDetails);
        }

        String paceDetails = entity.getPaceDetails();
        if (paceDetails != null) {
            stmt.bindString(18, paceDetails);
        }

        String calorieDetails = entity.getCalorieDetails();
        if (calorieDetails != null) {
            stmt.bindString(19, calorieDetails);
        }

        String speedDetails = entity.getSpeedDetails();
        if (speedDetails != null) {
            stmt.bindString(20, speedDetails);
        }

        String sportTrajectoryDetails = entity.getSportTrajectoryDetails();
        if (sportTrajectoryDetails != null) {
            stmt.bindString(21, sportTrajectoryDetails);
        }

        String sportIcon = entity.getSportIcon();
        if (sportIcon != null) {
            stmt.bindString(22, sportIcon);
        }
        stmt.bindLong(23, entity.getSportMapType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SportDetailData readEntity(Cursor cursor, int offset) {
        SportDetailData entity = new SportDetailData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mid
            cursor.getDouble(offset + 3), // distance
            cursor.getLong(offset + 4), // sportTimes
            cursor.getInt(offset + 5), // sportType
            cursor.getInt(offset + 6), // deviceType
            cursor.getDouble(offset + 7), // speed
            cursor.getDouble(offset + 8), // calorie
            cursor.getInt(offset + 9), // pace
            cursor.getInt(offset + 10), // duration
            cursor.getInt(offset + 11), // stepNumber
            cursor.getInt(offset + 12), // hasDetail
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // altitudeDetails
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // heartDetails
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // stepFrequencyDetails
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // strideDetails
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // paceDetails
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // calorieDetails
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // speedDetails
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // sportTrajectoryDetails
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // sportIcon
            cursor.getInt(offset + 22) // sportMapType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SportDetailData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDistance(cursor.getDouble(offset + 3));
        entity.setSportTimes(cursor.getLong(offset + 4));
        entity.setSportType(cursor.getInt(offset + 5));
        entity.setDeviceType(cursor.getInt(offset + 6));
        entity.setSpeed(cursor.getDouble(offset + 7));
        entity.setCalorie(cursor.getDouble(offset + 8));
        entity.setPace(cursor.getInt(offset + 9));
        entity.setDuration(cursor.getInt(offset + 10));
        entity.setStepNumber(cursor.getInt(offset + 11));
        entity.setHasDetail(cursor.getInt(offset + 12));
        entity.setAltitudeDetails(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHeartDetails(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStepFrequencyDetails(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setStrideDetails(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPaceDetails(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCalorieDetails(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSpeedDetails(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSportTrajectoryDetails(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSportIcon(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSportMapType(cursor.getInt(offset + 22));
    }

    @Override
    protected final Long updateKeyAfterInsert(SportDetailData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SportDetailData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SportDetailData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
