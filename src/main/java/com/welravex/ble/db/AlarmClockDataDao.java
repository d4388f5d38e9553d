package com.welravex.ble.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.ble.data.AlarmClockData;

/**
 * DAO for table "ALARM_CLOCK_DATA" (greenDAO generated-code style).
 */
public class AlarmClockDataDao extends AbstractDao<AlarmClockData, Long> {

    public static final String TABLENAME = "ALARM_CLOCK_DATA";

    /**
     * Properties of entity AlarmClockData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property AlarmId = new Property(0, Long.class, "alarmId", true, "ALARM_ID");
        public final static Property Mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property Mid = new Property(2, String.class, "mid", false, "MID");
        public final static Property Upload = new Property(3, String.class, "upload", false, "UPLOAD");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Cycle = new Property(6, String.class, "cycle", false, "CYCLE");
        public final static Property AlarmTime = new Property(7, String.class, "alarmTime", false, "ALARM_TIME");
        public final static Property Remind = new Property(8, String.class, "remind", false, "REMIND");
    }

    public AlarmClockDataDao(DaoConfig config) {
        super(config);
    }

    public AlarmClockDataDao(DaoConfig config, BleDataStore daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM_CLOCK_DATA\" (" + //
                "\"ALARM_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: alarmId
                "\"MAC\" TEXT ," + // 1: mac
                "\"MID\" TEXT ," + // 2: mid
                "\"UPLOAD\" TEXT ," + // 3: upload
                "\"TIME\" TEXT ," + // 4: time
                "\"TYPE\" TEXT ," + // 5: type
                "\"CYCLE\" TEXT ," + // 6: cycle
                "\"ALARM_TIME\" TEXT ," + // 7: alarmTime
                "\"REMIND\" TEXT);"); // 8: remind
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM_CLOCK_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlarmClockData entity) {
        stmt.clearBindings();

        Long alarmId = entity.getAlarmId();
        if (alarmId != null) {
            stmt.bindLong(1, alarmId);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }

        String upload = entity.getUpload();
        if (upload != null) {
            stmt.bindString(4, upload);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }

        String cycle = entity.getCycle();
        if (cycle != null) {
            stmt.bindString(7, cycle);
        }

        String alarmTime = entity.getAlarmTime();
        if (alarmTime != null) {
            stmt.bindString(8, alarmTime);
        }

        String remind = entity.getRemind();
        if (remind != null) {
            stmt.bindString(9, remind);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AlarmClockData entity) {
        stmt.clearBindings();

        Long alarmId = entity.getAlarmId();
        if (alarmId != null) {
            stmt.bindLong(1, alarmId);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }

        String upload = entity.getUpload();
        if (upload != null) {
            stmt.bindString(4, upload);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }

        String cycle = entity.getCycle();
        if (cycle != null) {
            stmt.bindString(7, cycle);
        }

        String alarmTime = entity.getAlarmTime();
        if (alarmTime != null) {
            stmt.bindString(8, alarmTime);
        }

        String remind = entity.getRemind();
        if (remind != null) {
            stmt.bindString(9, remind);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AlarmClockData readEntity(Cursor cursor, int offset) {
        AlarmClockData entity = new AlarmClockData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // alarmId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // upload
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cycle
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // alarmTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // remind
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AlarmClockData entity, int offset) {
        entity.setAlarmId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpload(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCycle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAlarmTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemind(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(AlarmClockData entity, long rowId) {
        entity.setAlarmId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AlarmClockData entity) {
        if(entity != null) {
            return entity.getAlarmId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AlarmClockData entity) {
        return entity.getAlarmId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
