/*
 * Holds a temperature summary: current, minimum and maximum values for two readings, the
 * temperature and the surface temperature, plus a long timestamp, a dateTimes string and a lazily
 * loaded list of TemperatureDetailData rows. The list is tied to the summary by
 * temperatureDataDetailTimestamp, which the first getTemperatureDetails call passes to the detail
 * DAO query before caching the result. setDaoSession must attach a session before that call unless
 * setTemperatureDetails already supplied the list, or the getter throws DaoException. Every other
 * member only stores or returns a field.
 */
package app.ble.data;

import java.util.List;

import org.greenrobot.greendao.DaoException;

import com.welravex.ble.db.BleDataStore;

public class TemperatureData {
    /**
     * null means not yet loaded; the getter fills it once, and setTemperatureDetails can prefill
     * it or reset it to null to force a new query.
     */
    private List<TemperatureDetailData> temperatureDetails;

    /** Used to resolve relations */
    private transient BleDataStore daoSession;

    private Long id;

    private String mid;

    private String macAddress;

    private long timestamp;

    /**
     * Kept alongside the long timestamp; the class never derives one from the other, so a caller
     * changing one must update the other itself.
     */
    private String dateTimes;

    /**
     * No ordering among minimum, current and maximum is enforced, e.g. minTemperature 37.0 with
     * maxTemperature 36.0 is stored as given.
     */
    private double maxTemperature;

    private double minTemperature;

    private double temperature;

    private double maxSurfaceTemperature;

    private double minSurfaceTemperature;

    private double surfaceTemperature;

    private String temperatureDataDetailTimestamp;

    /**
     * Arguments are assigned by position; the six temperature doubles are adjacent (max, min and
     * current, then the same for surface), so a swap compiles but stores values in the wrong
     * fields.
     */
    public TemperatureData(Long id, String mid, String macAddress,
        long timestamp, String dateTimes, double maxTemperature,
        double minTemperature, double temperature,
        double maxSurfaceTemperature, double minSurfaceTemperature,
        double surfaceTemperature, String temperatureDataDetailTimestamp) {
    this.id = id;
    this.mid = mid;
    this.macAddress = macAddress;
    this.timestamp = timestamp;
    this.dateTimes = dateTimes;
    this.maxTemperature = maxTemperature;
    this.minTemperature = minTemperature;
    this.temperature = temperature;
    this.maxSurfaceTemperature = maxSurfaceTemperature;
    this.minSurfaceTemperature = minSurfaceTemperature;
    this.surfaceTemperature = surfaceTemperature;
    this.temperatureDataDetailTimestamp = temperatureDataDetailTimestamp;
    }

    public TemperatureData() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMinTemperature(double minTemperature) {
        this.minTemperature = minTemperature;
    }

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public String getMid() {
        return mid;
    }

    public double getMinSurfaceTemperature() {
        return minSurfaceTemperature;
    }

    public double getMinTemperature() {
        return minTemperature;
    }

    public double getSurfaceTemperature() {
        return surfaceTemperature;
    }

    public double getTemperature() {
        return temperature;
    }

    public String getTemperatureDataDetailTimestamp() {
        return temperatureDataDetailTimestamp;
    }

    /**
     * To-many relationship, resolved on first access.
     */
    public List<TemperatureDetailData> getTemperatureDetails() {
        // The query runs outside the lock; the synchronized re-check keeps the first stored list,
        // so a second thread's concurrent result is dropped.
        if (temperatureDetails == null) {
            final BleDataStore daoSession = this.daoSession;
            // Reached with no session, e.g. a new TemperatureData() whose list was never set, or
            // one deserialized, since the transient session field is not restored.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<TemperatureDetailData> temperatureDetailsNew = daoSession.getTemperatureDetailDataDao()._queryTemperatureData_TemperatureDetails(temperatureDataDetailTimestamp);
            synchronized (this) {
                if(temperatureDetails == null) {
                    temperatureDetails = temperatureDetailsNew;
                }
            }
        }
        return temperatureDetails;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Reads temperatureDetails directly, so printing never starts a query and shows null
        // before loading.
        return "TemperatureData{" +
                "id=" + id +
                ", mid='" + mid + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", timestamp=" + timestamp +
                ", dateTimes='" + dateTimes + '\'' +
                ", maxTemperature=" + maxTemperature +
                ", minTemperature=" + minTemperature +
                ", temperature=" + temperature +
                ", maxSurfaceTemperature=" + maxSurfaceTemperature +
                ", minSurfaceTemperature=" + minSurfaceTemperature +
                ", surfaceTemperature=" + surfaceTemperature +
                ", temperatureDataDetailTimestamp='" + temperatureDataDetailTimestamp + '\'' +
                ", temperatureDetails=" + temperatureDetails +
                '}';
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public double getMaxSurfaceTemperature() {
        return maxSurfaceTemperature;
    }

    public void setSurfaceTemperature(double surfaceTemperature) {
        this.surfaceTemperature = surfaceTemperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public String getDateTimes() {
        return dateTimes;
    }

    public void setMaxTemperature(double maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public void setMinSurfaceTemperature(double minSurfaceTemperature) {
        this.minSurfaceTemperature = minSurfaceTemperature;
    }

    public void setTemperatureDataDetailTimestamp(String temperatureDataDetailTimestamp) {
        this.temperatureDataDetailTimestamp = temperatureDataDetailTimestamp;
    }

    public void setDateTimes(String dateTimes) {
        this.dateTimes = dateTimes;
    }

    public void setMaxSurfaceTemperature(double maxSurfaceTemperature) {
        this.maxSurfaceTemperature = maxSurfaceTemperature;
    }

    public void setTemperatureDetails(List<TemperatureDetailData> temperatureDetails) {
        this.temperatureDetails = temperatureDetails;
    }

    /**
     * Stores the session, then calls getTemperatureDataDao() and discards the result; passing null
     * detaches the object.
     */
    public void setDaoSession(BleDataStore daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getTemperatureDataDao();
        }
    }
}
