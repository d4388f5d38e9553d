/*
 * Holds one sleep summary for a device address: fall-asleep and awake times as strings, deep,
 * light and awake durations, an awake count and a total duration, plus lazily loaded
 * SleepDetailData segments. getSleepDetails looks the segments up by sleepDetailTimestamp through
 * the BleDataStore set with setDaoSession and keeps the result; setSleepDetails replaces it. Every
 * duration is stored as given: the total is not computed from the parts, so whoever fills the
 * record keeps them consistent.
 */
package app.ble.data;

import com.welravex.ble.db.BleDataStore;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class SleepData {

    private Long dataId;
    private String mid;
    private String macAddress;
    private long timestamp;
    private String fallSleepTime;

    private int deepSleepDuration;
    private int lightSleepDuration;
    private int awakeDuration;
    private String awakeTime;
    private int awakeCount;
    /**
     * Set independently of the three durations above; nothing here adds them up or checks the sum.
     */
    private int totalSleepDuration;

    /**
     * Key passed to querySleepDetails; SleepDetailData rows with the same value form this record's
     * segments.
     */
    private String sleepDetailTimestamp;

    /**
     * Null means not yet loaded; an empty list is returned without querying again.
     */
    private List<SleepDetailData> sleepDetails;

    /**
     * Used to resolve relations
     */
    private transient BleDataStore daoSession;

    public SleepData(Long dataId, String mid,
            String macAddress, long timestamp,
            String fallSleepTime, int deepSleepDuration,
            int lightSleepDuration, int awakeDuration,
            String awakeTime, int awakeCount, int totalSleepDuration,
            String sleepDetailTimestamp) {
        this.dataId = dataId;
        this.mid = mid;
        this.macAddress = macAddress;
        this.timestamp = timestamp;
        this.fallSleepTime = fallSleepTime;
        this.deepSleepDuration = deepSleepDuration;
        this.lightSleepDuration = lightSleepDuration;
        this.awakeDuration = awakeDuration;
        this.awakeTime = awakeTime;
        this.awakeCount = awakeCount;
        this.totalSleepDuration = totalSleepDuration;
        this.sleepDetailTimestamp = sleepDetailTimestamp;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public void setFallSleepTime(String fallSleepTime) {
        this.fallSleepTime = fallSleepTime;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getFallSleepTime() {
        return fallSleepTime;
    }

    public Long getDataId() {
        return dataId;
    }

    public int getLightSleepDuration() {
        return lightSleepDuration;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMid() {
        return mid;
    }

    public String getSleepDetailTimestamp() {
        return sleepDetailTimestamp;
    }

    /**
     * Loads the related detail rows on first access and caches them.
     */
    public List<SleepDetailData> getSleepDetails() {
        if (sleepDetails == null) {
            final BleDataStore daoSession = this.daoSession;
            if (daoSession == null) {
                // A detached record raises DaoException instead of quietly reporting no segments.
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queried outside the lock, so two threads hitting the first load may both query.
            List<SleepDetailData> sleepDetailsNew = daoSession.getSleepDetailDataDao()
                    .querySleepDetails(sleepDetailTimestamp);
            // Only the first stored result is kept; a null result leaves the field unset so the
            // next call queries again.
            synchronized (this) {
                if (sleepDetails == null) {
                    sleepDetails = sleepDetailsNew;
                }
            }
        }
        return sleepDetails;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTotalSleepDuration() {
        return totalSleepDuration;
    }

    @Override
    public String toString() {
        // Shows the segment list as currently held, null before loading, and leaves out the
        // session.
        return "SleepData" + "{" +
                "id=" + dataId +
                ", mid=" + mid +
                ", macAddress='" + macAddress + '\'' +
                ", timestamp=" + timestamp +
                ", fallSleepTime='" + fallSleepTime + '\'' +
                ", deepSleepDuration=" + deepSleepDuration +
                ", lightSleepDuration=" + lightSleepDuration +
                ", awakeDuration=" + awakeDuration +
                ", awakeTime='" + awakeTime + '\'' +
                ", awakeCount=" + awakeCount +
                ", totalSleepDuration=" + totalSleepDuration +
                ", sleepDetailTimestamp='" + sleepDetailTimestamp + '\'' +
                ", sleepDetails=" + sleepDetails +
                '}';
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getAwakeDuration() {
        return awakeDuration;
    }

    public void setDeepSleepDuration(int deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public int getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public void setTotalSleepDuration(int totalSleepDuration) {
        this.totalSleepDuration = totalSleepDuration;
    }

    public void setAwakeTime(String awakeTime) {
        this.awakeTime = awakeTime;
    }

    public void setAwakeDuration(int awakeDuration) {
        this.awakeDuration = awakeDuration;
    }

    public String getAwakeTime() {
        return awakeTime;
    }

    public void setLightSleepDuration(int lightSleepDuration) {
        this.lightSleepDuration = lightSleepDuration;
    }

    public void setSleepDetailTimestamp(String sleepDetailTimestamp) {
        this.sleepDetailTimestamp = sleepDetailTimestamp;
    }

    public int getAwakeCount() {
        return awakeCount;
    }

    public void setAwakeCount(int awakeCount) {
        this.awakeCount = awakeCount;
    }

    /**
     * Passing null resets the cache so the next getSleepDetails goes to the store.
     */
    public void setSleepDetails(List<SleepDetailData> sleepDetails) {
        this.sleepDetails = sleepDetails;
    }

    /**
     * Passing null detaches the record, after which getSleepDetails throws unless the list is
     * already held.
     */
    public void setDaoSession(BleDataStore daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getSleepDataDao();
        }
    }

    public SleepData() {
    }
}
