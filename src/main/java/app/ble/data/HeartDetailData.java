/*
 * Holds one heart-rate detail row: a single heart value, its own average, maximum and minimum, a
 * times string and a heartDetails string, filed under the detailTimestamp of a HeartData summary.
 * It is a plain bean; nothing here parses the strings or keeps the statistics consistent with one
 * another.
 */
package app.ble.data;

public class HeartDetailData {

    private Long dataId;
    /**
     * Grouping key; a row is returned by HeartData.getHeartDetails only when this equals the
     * summary's detailTimestamp.
     */
    private String detailTimestamp;
    private long timestamp;
    private String times;
    private int heart;
    private int avgHeart;
    private int maxHeart;
    private int minHeart;
    /**
     * Stored as a single string, unlike the list of the same name in HeartData; its content is
     * whatever the filling code puts there.
     */
    private String heartDetails;

    public HeartDetailData(Long dataId, String detailTimestamp,
            long timestamp, String times, int heart, int avgHeart,
            int maxHeart, int minHeart, String heartDetails) {
        this.dataId = dataId;
        this.detailTimestamp = detailTimestamp;
        this.timestamp = timestamp;
        this.times = times;
        this.heart = heart;
        this.avgHeart = avgHeart;
        this.maxHeart = maxHeart;
        this.minHeart = minHeart;
        this.heartDetails = heartDetails;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public String getDetailTimestamp() {
        return detailTimestamp;
    }

    public int getHeart() {
        return heart;
    }

    public void setMinHeart(int minHeart) {
        this.minHeart = minHeart;
    }

    public Long getDataId() {
        return dataId;
    }

    public int getMaxHeart() {
        return maxHeart;
    }

    public int getMinHeart() {
        return minHeart;
    }

    public String getTimes() {
        return times;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Prints times and heartDetails in quotes and the numbers bare, so a null string shows as
        // 'null'.
        return "HeartDetailData" + "{" +
                "id=" + dataId +
                ", detailTimestamp='" + detailTimestamp + '\'' +
                ", timestamp=" + timestamp +
                ", times='" + times + '\'' +
                ", heart=" + heart +
                ", avgHeart=" + avgHeart +
                ", maxHeart=" + maxHeart +
                ", minHeart=" + minHeart +
                ", heartDetails='" + heartDetails + '\'' +
                '}';
    }

    public void setDetailTimestamp(String detailTimestamp) {
        this.detailTimestamp = detailTimestamp;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public void setMaxHeart(int maxHeart) {
        this.maxHeart = maxHeart;
    }

    public String getHeartDetails() {
        return heartDetails;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHeartDetails(String heartDetails) {
        this.heartDetails = heartDetails;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public int getAvgHeart() {
        return avgHeart;
    }

    public void setAvgHeart(int avgHeart) {
        this.avgHeart = avgHeart;
    }

    /**
     * Numeric fields start at zero, and the id and strings at null.
     */
    public HeartDetailData() {
    }
}
