/*
 * Holds one blood-oxygen reading at a timestamp, filed under the detailTimestamp of an OxygenData
 * summary, whose getOxygenDetails returns the rows with a matching key.
 */
package app.ble.data;

public class OxygenDetailData {

    private Long dataId;
    /**
     * Must equal the parent's detailTimestamp for the row to be found; toString prints it as
     * oxygenDetailTimestamp.
     */
    private String detailTimestamp;
    private long timestamp;
    private int oxygen;

    public OxygenDetailData(Long dataId, String detailTimestamp,
            long timestamp, int oxygen) {
        this.dataId = dataId;
        this.detailTimestamp = detailTimestamp;
        this.timestamp = timestamp;
        this.oxygen = oxygen;
    }

    public Long getDataId() {
        return dataId;
    }

    public int getOxygen() {
        return oxygen;
    }

    public String getDetailTimestamp() {
        return detailTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "OxygenDetailData" + "{" +
                "id=" + dataId +
                ", oxygenDetailTimestamp='" + detailTimestamp + '\'' +
                ", timestamp=" + timestamp +
                ", oxygen=" + oxygen +
                '}';
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public void setDetailTimestamp(String detailTimestamp) {
        this.detailTimestamp = detailTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOxygen(int oxygen) {
        this.oxygen = oxygen;
    }

    /**
     * Leaves the id and key null and the numbers zero.
     */
    public OxygenDetailData() {
    }
}
