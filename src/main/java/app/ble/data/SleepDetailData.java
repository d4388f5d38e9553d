/*
 * Holds one sleep segment as a plain bean: begin and end times, a mode value and a duration, filed
 * under the sleepDetailTimestamp of a SleepData summary so that its getSleepDetails can collect
 * the segments.
 */
package app.ble.data;

public class SleepDetailData  {

    private Long dataId;
    private String sleepDetailTimestamp;
    private long beginTime;
    /**
     * Kept as a plain int; no range of values is enforced here.
     */
    private int sleepBeginMode;
    private long endTime;
    /**
     * Stored separately rather than derived from beginTime and endTime, so changing either time
     * through its setter does not update it.
     */
    private long sleepDuration;

    public SleepDetailData(Long dataId, String sleepDetailTimestamp,
            long beginTime, int sleepBeginMode, long endTime, long sleepDuration) {
        this.dataId = dataId;
        this.sleepDetailTimestamp = sleepDetailTimestamp;
        this.beginTime = beginTime;
        this.sleepBeginMode = sleepBeginMode;
        this.endTime = endTime;
        this.sleepDuration = sleepDuration;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public long getEndTime() {
        return endTime;
    }

    public Long getDataId() {
        return dataId;
    }

    public int getSleepBeginMode() {
        return sleepBeginMode;
    }

    public String getSleepDetailTimestamp() {
        return sleepDetailTimestamp;
    }

    public long getSleepDuration() {
        return sleepDuration;
    }

    @Override
    public String toString() {
        // Prints the times, mode and duration as raw numbers, with only the key quoted.
        return "SleepDetailData" + "{" +
                "id=" + dataId +
                ", sleepDetailTimestamp='" + sleepDetailTimestamp + '\'' +
                ", beginTime=" + beginTime +
                ", sleepBeginMode=" + sleepBeginMode +
                ", endTime=" + endTime +
                ", sleepDuration=" + sleepDuration +
                '}';
    }

    public void setSleepDetailTimestamp(String sleepDetailTimestamp) {
        this.sleepDetailTimestamp = sleepDetailTimestamp;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSleepDuration(long sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setSleepBeginMode(int sleepBeginMode) {
        this.sleepBeginMode = sleepBeginMode;
    }

    /**
     * Leaves the id and key null and every number zero.
     */
    public SleepDetailData() {
    }
}
