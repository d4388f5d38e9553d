/*
 * Holds one blood-pressure reading, a systolic and a diastolic value taken at a timestamp, as a
 * plain bean. Rows sharing a bloodDetailTimestamp with a BloodData record are the ones that
 * record's getBloodDetails returns.
 */
package app.ble.data;

public class BloodDetailData {

    private Long dataId;
    /**
     * Grouping key shared with the parent BloodData; it must match that record's
     * bloodDetailTimestamp for this reading to be found by the detail query.
     */
    private String bloodDetailTimestamp;
    private long timestamp;
    private int sbp;
    private int dbp;

    public BloodDetailData(Long dataId, String bloodDetailTimestamp,
                           long timestamp, int sbp, int dbp) {
        this.dataId = dataId;
        this.bloodDetailTimestamp = bloodDetailTimestamp;
        this.timestamp = timestamp;
        this.sbp = sbp;
        this.dbp = dbp;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public void setSbp(int sbp) {
        this.sbp = sbp;
    }

    public Long getDataId() {
        return dataId;
    }

    public int getSbp() {
        return sbp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "BloodDetailData" + "{" +
                "id=" + dataId +
                ", bloodDetailTimestamp='" + bloodDetailTimestamp + '\'' +
                ", timestamp=" + timestamp +
                ", SBP=" + sbp +
                ", DBP=" + dbp +
                '}';
    }

    public String getBloodDetailTimestamp() {
        return bloodDetailTimestamp;
    }

    public int getDbp() {
        return dbp;
    }

    public void setBloodDetailTimestamp(String bloodDetailTimestamp) {
        this.bloodDetailTimestamp = bloodDetailTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDbp(int dbp) {
        this.dbp = dbp;
    }

    /**
     * Leaves the id and key null and the numbers zero.
     */
    public BloodDetailData() {
    }
}
