/*
 * Holds one blood-oxygen summary for a device address, with maximum, minimum, average and a single
 * oxygen value, and gives lazy access to its OxygenDetailData rows. getOxygenDetails queries them
 * by detailTimestamp through the BleDataStore set by setDaoSession, then caches the list;
 * setOxygenDetails can fill or clear that cache. setDaoSession also keeps the session's
 * OxygenDataDao.
 */
package app.ble.data;

import com.welravex.ble.db.BleDataStore;
import com.welravex.ble.db.OxygenDataDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class OxygenData {

    private Long dataId;
    private String mid;
    /**
     * Key handed to queryOxygenDetails; edits after the first load do not refresh the cached list.
     */
    private String detailTimestamp;
    private String macAddress;
    private long timestamp;
    private int maxOxygen;
    private int minOxygen;
    private int avgOxygen;
    private int oxygen;

    /**
     * Null means not yet loaded; any non-null list, empty included, is returned as is.
     */
    private List<OxygenDetailData> oxygenDetails;

    /**
     * Used to resolve relations
     */
    private transient BleDataStore daoSession;

    /**
     * Set from the session by setDaoSession, and null when the session is null; in this class only
     * toString reads it.
     */
    private transient OxygenDataDao oxygenDataDao;

    public OxygenData(Long dataId, String mid,
            String detailTimestamp, String macAddress,
            long timestamp, int maxOxygen, int minOxygen, int avgOxygen,
            int oxygen) {
        this.dataId = dataId;
        this.mid = mid;
        this.detailTimestamp = detailTimestamp;
        this.macAddress = macAddress;
        this.timestamp = timestamp;
        this.maxOxygen = maxOxygen;
        this.minOxygen = minOxygen;
        this.avgOxygen = avgOxygen;
        this.oxygen = oxygen;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public Long getDataId() {
        return dataId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getMaxOxygen() {
        return maxOxygen;
    }

    public String getMid() {
        return mid;
    }

    public int getMinOxygen() {
        return minOxygen;
    }

    public int getOxygen() {
        return oxygen;
    }

    /**
     * Loads the related detail rows on first access and caches them.
     */
    public List<OxygenDetailData> getOxygenDetails() {
        if (oxygenDetails == null) {
            final BleDataStore daoSession = this.daoSession;
            // Fails with DaoException when no session is attached, instead of returning an empty
            // list.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs unlocked, so concurrent first calls can each query; the lock below
            // decides which result stays.
            List<OxygenDetailData> oxygenDetailsNew = daoSession.getOxygenDetailDataDao()
                    .queryOxygenDetails(detailTimestamp);
            // The double check keeps the first stored list; a null query result leaves the field
            // null so the next call tries again.
            synchronized (this) {
                if (oxygenDetails == null) {
                    oxygenDetails = oxygenDetailsNew;
                }
            }
        }
        return oxygenDetails;
    }

    public String getDetailTimestamp() {
        return detailTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Labels detailTimestamp as oxygenDetailTimestamp and the list as oxygenDetailDataList,
        // and prints the list as held without loading it.
        return "OxygenData" + "{" +
                "id=" + dataId +
                ", mid='" + mid + '\'' +
                ", oxygenDetailTimestamp='" + detailTimestamp+ '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", timestamp=" + timestamp +
                ", maxOxygen=" + maxOxygen +
                ", minOxygen=" + minOxygen +
                ", avgOxygen=" + avgOxygen +
                ", oxygen=" + oxygen +
                ", oxygenDetailDataList=" + oxygenDetails +
                ", daoSession=" + daoSession +
                ", myDao=" + oxygenDataDao +
                '}';
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMinOxygen(int minOxygen) {
        this.minOxygen = minOxygen;
    }

    public void setOxygen(int oxygen) {
        this.oxygen = oxygen;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMaxOxygen(int maxOxygen) {
        this.maxOxygen = maxOxygen;
    }

    public void setDetailTimestamp(String detailTimestamp) {
        this.detailTimestamp = detailTimestamp;
    }

    public int getAvgOxygen() {
        return avgOxygen;
    }

    public void setAvgOxygen(int avgOxygen) {
        this.avgOxygen = avgOxygen;
    }

    /**
     * Null here makes the next getOxygenDetails query the store again.
     */
    public void setOxygenDetails(List<OxygenDetailData> oxygenDetails) {
        this.oxygenDetails = oxygenDetails;
    }

    public void setDaoSession(BleDataStore daoSession) {
        this.daoSession = daoSession;
        oxygenDataDao = daoSession != null ? daoSession.getOxygenDataDao() : null;
    }

    public OxygenData() {
    }
}
