/*
 * Holds one blood-pressure summary row for a device address, with systolic and diastolic average,
 * maximum, minimum and current values, and gives lazy access to its detail readings. The detail
 * rows are the BloodDetailData objects whose key matches bloodDetailTimestamp. getBloodDetails
 * fetches them through the BleDataStore handed in by setDaoSession, so setDaoSession must come
 * before the first read unless setBloodDetails has already filled the list. Once loaded, the list
 * is kept until setBloodDetails replaces it.
 */
package app.ble.data;

import com.welravex.ble.db.BleDataStore;
import com.welravex.ble.db.BloodDataDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class BloodData {

    private Long dataId;
    private String mid;
    /**
     * Link key to the detail rows: getBloodDetails passes it to queryBloodDetails, and changing it
     * after the list is loaded does not reload the list.
     */
    private String bloodDetailTimestamp;
    private String macAddress;
    private long timestamp;
    private int avgSbp;

    private int maxSbp;
    private int minSbp;
    private int currentSbp;
    private int avgDbp;
    private int maxDbp;
    private int minDbp;
    private int currentDbp;

    /**
     * Null means not yet loaded; getBloodDetails treats any non-null value, even an empty list, as
     * final.
     */
    private List<BloodDetailData> bloodDetails;

    /**
     * Used to resolve relations
     */
    private transient BleDataStore daoSession;

    /**
     * Taken from the session by setDaoSession and cleared with it; in this class only toString
     * reads it.
     */
    private transient BloodDataDao bloodDataDao;

    public BloodData(Long dataId, String mid,
            String bloodDetailTimestamp, String macAddress,
            long timestamp, int avgSbp, int maxSbp, int minSbp, int currentSbp,
            int avgDbp, int maxDbp, int minDbp, int currentDbp) {
        this.dataId = dataId;
        this.mid = mid;
        this.bloodDetailTimestamp = bloodDetailTimestamp;
        this.macAddress = macAddress;
        this.timestamp = timestamp;
        this.avgSbp = avgSbp;
        this.maxSbp = maxSbp;
        this.minSbp = minSbp;
        this.currentSbp = currentSbp;
        this.avgDbp = avgDbp;
        this.maxDbp = maxDbp;
        this.minDbp = minDbp;
        this.currentDbp = currentDbp;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setCurrentSbp(int currentSbp) {
        this.currentSbp = currentSbp;
    }

    public void setMaxDbp(int maxDbp) {
        this.maxDbp = maxDbp;
    }

    public void setMaxSbp(int maxSbp) {
        this.maxSbp = maxSbp;
    }

    public Long getDataId() {
        return dataId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getMaxDbp() {
        return maxDbp;
    }

    public int getMaxSbp() {
        return maxSbp;
    }

    public String getMid() {
        return mid;
    }

    public int getMinDbp() {
        return minDbp;
    }

    public int getMinSbp() {
        return minSbp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Prints the detail list as currently held without loading it, so it shows null before the
        // first getBloodDetails call.
        return "BloodData" + "{" +
                "id=" + dataId +
                ", mid='" + mid + '\'' +
                ", bloodDetailTimestamp='" + bloodDetailTimestamp + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", timestamp=" + timestamp +
                ", avgSBP=" + avgSbp +
                ", maxSBP=" + maxSbp +
                ", minSBP=" + minSbp +
                ", currentSBP=" + currentSbp +
                ", avgDBP=" + avgDbp +
                ", maxDBP=" + maxDbp +
                ", minDBP=" + minDbp +
                ", currentDBP=" + currentDbp +
                ", bloodDetails=" + bloodDetails +
                ", daoSession=" + daoSession +
                ", myDao=" + bloodDataDao +
                '}';
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getAvgSbp() {
        return avgSbp;
    }

    public void setCurrentDbp(int currentDbp) {
        this.currentDbp = currentDbp;
    }

    /**
     * Loads the related detail rows on first access and caches them.
     */
    public List<BloodDetailData> getBloodDetails() {
        if (bloodDetails == null) {
            final BleDataStore daoSession = this.daoSession;
            // Without a session there is nothing to query, so the call fails with DaoException
            // instead of returning an empty list.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Runs outside the lock, so two threads making a first call may both query; only one
            // result is kept.
            List<BloodDetailData> bloodDetailsNew = daoSession.getBloodDetailDataDao().queryBloodDetails(bloodDetailTimestamp);
            // The second null check under the lock keeps the first stored list, so callers that
            // already hold it keep seeing the same object. If the query returned null the field
            // stays null and the next call queries again.
            synchronized (this) {
                if (bloodDetails == null) {
                    bloodDetails = bloodDetailsNew;
                }
            }
        }
        return bloodDetails;
    }

    public int getCurrentDbp() {
        return currentDbp;
    }

    public int getCurrentSbp() {
        return currentSbp;
    }

    public void setMinDbp(int minDbp) {
        this.minDbp = minDbp;
    }

    public void setMinSbp(int minSbp) {
        this.minSbp = minSbp;
    }

    public int getAvgDbp() {
        return avgDbp;
    }

    public void setAvgSbp(int avgSbp) {
        this.avgSbp = avgSbp;
    }

    public String getBloodDetailTimestamp() {
        return bloodDetailTimestamp;
    }

    public void setAvgDbp(int avgDbp) {
        this.avgDbp = avgDbp;
    }

    public void setBloodDetailTimestamp(String bloodDetailTimestamp) {
        this.bloodDetailTimestamp = bloodDetailTimestamp;
    }

    /**
     * Replaces the cached list; passing null makes the next getBloodDetails query the store again.
     */
    public void setBloodDetails(List<BloodDetailData> bloodDetails) {
        this.bloodDetails = bloodDetails;
    }

    public void setDaoSession(BleDataStore daoSession) {
        this.daoSession = daoSession;
        // A null session also clears the cached DAO, and getBloodDetails then throws unless the
        // list is already held.
        bloodDataDao = daoSession != null ? daoSession.getBloodDataDao() : null;
    }

    public BloodData() {
    }
}
