/*
 * Holds one heart-rate summary for a device address and date, with average, maximum, minimum and a
 * single heart rate value, and loads its HeartDetailData rows on demand. getHeartDetails looks the
 * rows up by detailTimestamp through the BleDataStore set with setDaoSession and then keeps the
 * list; setHeartDetails can supply or reset it directly. Unlike the blood and oxygen summaries, no
 * DAO reference is stored on the object.
 */
package app.ble.data;

import com.welravex.ble.db.BleDataStore;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class HeartData {

    private Long dataId;
    private String mid;
    /**
     * Key passed to queryHeartDetails; the details are cached after the first load, so later
     * changes here are not reflected until the list is reset.
     */
    private String detailTimestamp;
    private String macAddress;
    private long timestamp;
    private String date;
    private int avgHeart;
    private int maxHeart;
    private int minHeart;
    private int heartRate;

    /**
     * Null means not loaded; an empty list counts as loaded and is returned without another query.
     */
    private List<HeartDetailData> heartDetails;

    /**
     * Used to resolve relations
     */
    private transient BleDataStore daoSession;

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public Long getDataId() {
        return dataId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getMaxHeart() {
        return maxHeart;
    }

    public String getMid() {
        return mid;
    }

    public int getMinHeart() {
        return minHeart;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Prints heartDetails as held, without triggering a load, and leaves out the session.
        return "HeartData" + "{" +
                "id=" + dataId +
                ", mid=" + mid +
                ", detailTimestamp='" + detailTimestamp + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", timestamp=" + timestamp +
                ", date='" + date + '\'' +
                ", avgHeart=" + avgHeart +
                ", maxHeart=" + maxHeart +
                ", minHeart=" + minHeart +
                ", heartRate=" + heartRate +
                ", heartDetails=" + heartDetails +
                '}';
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDetailTimestamp(String detailTimestamp) {
        this.detailTimestamp = detailTimestamp;
    }

    public void setMaxHeart(int maxHeart) {
        this.maxHeart = maxHeart;
    }

    public void setMinHeart(int minHeart) {
        this.minHeart = minHeart;
    }

    public int getAvgHeart() {
        return avgHeart;
    }

    public String getDate() {
        return date;
    }

    public String getDetailTimestamp() {
        return detailTimestamp;
    }

    /**
     * Loads the related detail rows on first access and caches them.
     */
    public List<HeartDetailData> getHeartDetails() {
        if (heartDetails == null) {
            final BleDataStore daoSession = this.daoSession;
            // A detached object fails with DaoException rather than reporting no details.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queried outside the lock; two first callers may both query, but only one result is
            // stored.
            List<HeartDetailData> heartDetailsNew = daoSession.getHeartDetailDataDao()
                    .queryHeartDetails(detailTimestamp);
            // Rechecks under the lock so the list, once set, is not swapped for a later query
            // result; a null result leaves the field null and is retried on the next call.
            synchronized (this) {
                if (heartDetails == null) {
                    heartDetails = heartDetailsNew;
                }
            }
        }
        return heartDetails;
    }

    public void setAvgHeart(int avgHeart) {
        this.avgHeart = avgHeart;
    }

    /**
     * Passing null here forces the next getHeartDetails call back to the store.
     */
    public void setHeartDetails(List<HeartDetailData> heartDetails) {
        this.heartDetails = heartDetails;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Stores the session that getHeartDetails later queries; passing null detaches the object, so
     * loading throws unless the list is already held.
     */
    public void setDaoSession(BleDataStore daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getHeartDataDao();
        }
    }

    public HeartData() {
    }

    public HeartData(Long dataId, String mid,
            String detailTimestamp, String macAddress,
            long timestamp, String date, int avgHeart, int maxHeart,
            int minHeart, int heartRate) {
        this.dataId = dataId;
        this.mid = mid;
        this.detailTimestamp = detailTimestamp;
        this.macAddress = macAddress;
        this.timestamp = timestamp;
        this.date = date;
        this.avgHeart = avgHeart;
        this.maxHeart = maxHeart;
        this.minHeart = minHeart;
        this.heartRate = heartRate;
    }
}
