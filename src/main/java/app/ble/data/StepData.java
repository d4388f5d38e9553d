/*
 * Holds a step summary (total steps, calorie and distance) plus a lazily loaded list of
 * StepDetailData rows. The list is tied to the summary by the stepDetailTimestamp string, which
 * getStepDetails passes to the detail DAO query on first use before caching the result. A session
 * must be attached through setDaoSession before that first call unless setStepDetails already
 * supplied the list; otherwise the getter throws DaoException.
 */
package app.ble.data;

import java.util.List;

import org.greenrobot.greendao.DaoException;

import com.welravex.ble.db.BleDataStore;

/**
 * 步数详情
 */
public class StepData {
    /**
     * null means not yet loaded, not empty; setStepDetails can prefill it to skip the query, or
     * reset it to null to force a new one.
     */
    private List<StepDetailData> stepDetails;

    /** Used to resolve relations */
    private transient BleDataStore daoSession;

    private Long id;

    private long timestamp;

    private String mid;

    private String macAddress;

    private int totalStep;

    private double totalCalorie;

    private double totalDistance;


    /**
     * String key, separate from the long timestamp, used to look up detail rows; changing it after
     * the list is loaded does not reload the list.
     */
    private String stepDetailTimestamp;

    // 设备类型
    private int deviceType;

    public StepData(Long id, long timestamp, String mid, String macAddress,
            int totalStep, double totalCalorie, double totalDistance,
            String stepDetailTimestamp, int deviceType) {
        this.id = id;
        this.timestamp = timestamp;
        this.mid = mid;
        this.macAddress = macAddress;
        this.totalStep = totalStep;
        this.totalCalorie = totalCalorie;
        this.totalDistance = totalDistance;
        this.stepDetailTimestamp = stepDetailTimestamp;
        this.deviceType = deviceType;
    }

    public StepData() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMid() {
        return mid;
    }

    public String getStepDetailTimestamp() {
        return stepDetailTimestamp;
    }

    /**
     * To-many relationship, resolved on first access.
     */
    public List<StepDetailData> getStepDetails() {
        // The query runs outside the lock, so two threads may both query; the synchronized
        // re-check keeps whichever list is stored first and drops the other result.
        if (stepDetails == null) {
            final BleDataStore daoSession = this.daoSession;
            if (daoSession == null) {
                // Reached when no session is attached, e.g. a new StepData() whose list was never
                // set, or one restored by Java deserialization, since transient fields come back
                // null.
                throw new DaoException("Entity is detached from DAO context");
            }
            List<StepDetailData> stepDetailsNew = daoSession.getStepDetailDataDao()._queryStepData_StepDetails(stepDetailTimestamp);
            synchronized (this) {
                if (stepDetails == null) {
                    stepDetails = stepDetailsNew;
                }
            }
        }
        return stepDetails;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getTotalCalorie() {
        return totalCalorie;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public int getTotalStep() {
        return totalStep;
    }

    @Override
    public String toString() {
        // Reads the stepDetails field directly rather than the getter, so printing never starts a
        // query and shows null before loading.
        return "StepData{" +
                "id=" + id +
                ", timestamp=" + timestamp +
                ", mid=" + mid +
                ", macAddress='" + macAddress + '\'' +
                ", totalStep=" + totalStep +
                ", totalCalorie=" + totalCalorie +
                ", totalDistance=" + totalDistance +
                ", stepDetailTimestamp='" + stepDetailTimestamp + '\'' +
                ", stepDetails=" + stepDetails +
                ", deviceType=" + deviceType +
                '}';
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setStepDetailTimestamp(String stepDetailTimestamp) {
        this.stepDetailTimestamp = stepDetailTimestamp;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public void setTotalCalorie(double totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;

    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setStepDetails(List<StepDetailData> stepDetails) {
        this.stepDetails = stepDetails;
    }

    /**
     * Stores the session for later lookups, then calls getStepDataDao() and discards its result;
     * passing null detaches the object, so an unloaded getStepDetails then throws.
     */
    public void setDaoSession(BleDataStore daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getStepDataDao();
        }
    }
}
