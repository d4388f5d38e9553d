/*
 * Holds one temperature detail reading: a temperature and a surface temperature with a long
 * timestamp, a dateTimes string and the key string that ties it to its TemperatureData summary.
 * Values are stored and returned unchanged; nothing is validated or computed.
 */
package app.ble.data;

public class TemperatureDetailData {
    private Long id;

    /**
     * Holds the value shared with the parent's temperatureDataDetailTimestamp, which
     * TemperatureData passes to its detail query when loading its rows.
     */
    private String temperatureDataDetailTimestamp;

    private long timestamp;

    private String dateTimes;

    private double temperature;

    private double surfaceTemperature;

    /**
     * Arguments are assigned by position; the two strings and the two trailing doubles each still
     * compile if swapped, so a mixed-up call stores readings in the wrong fields.
     */
    public TemperatureDetailData(Long id, String temperatureDataDetailTimestamp,
            long timestamp, String dateTimes, double temperature,
            double surfaceTemperature) {
        this.id = id;
        this.temperatureDataDetailTimestamp = temperatureDataDetailTimestamp;
        this.timestamp = timestamp;
        this.dateTimes = dateTimes;
        this.temperature = temperature;
        this.surfaceTemperature = surfaceTemperature;
    }

    /**
     * Leaves id and both strings null and every number zero until the setters run.
     */
    public TemperatureDetailData() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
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

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "TemperatureDetailData{" +
                "id=" + id +
                ", temperatureDataDetailTimestamp='" + temperatureDataDetailTimestamp + '\'' +
                ", timestamp=" + timestamp +
                ", dateTimes='" + dateTimes + '\'' +
                ", temperature=" + temperature +
                ", surfaceTemperature=" + surfaceTemperature +
                '}';
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTemperatureDataDetailTimestamp(String temperatureDataDetailTimestamp) {
        this.temperatureDataDetailTimestamp = temperatureDataDetailTimestamp;
    }

    public String getDateTimes() {
        return dateTimes;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void setDateTimes(String dateTimes) {
        this.dateTimes = dateTimes;
    }

    public void setSurfaceTemperature(double surfaceTemperature) {
        this.surfaceTemperature = surfaceTemperature;
    }
}
