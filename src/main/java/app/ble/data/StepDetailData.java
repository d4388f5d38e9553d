/*
 * Holds one step detail row: a step count, calorie and distance for an hour slot, with a long
 * timestamp and the string key that ties it to its StepData summary. Fields are set by the full
 * constructor or by setters and returned unchanged; no value is checked or derived.
 */
package app.ble.data;

public class StepDetailData {
    private Long id;

    /**
     * Holds the value shared with the parent's stepDetailTimestamp, which StepData passes to its
     * detail query when loading its rows.
     */
    private String stepDetailTimestamp; // stepData Timestamp

    private long timestamp;

    /**
     * hour is a plain int; no range is enforced, so any value is stored as given.
     */
    private int hour;
    private int realStep; // 步数
    private double realCalorie; // 热量

    private double realDistance;

    /**
     * Arguments are assigned by position; timestamp and hour sit side by side, and realCalorie and
     * realDistance are adjacent doubles that still compile if swapped, storing each in the other's
     * field.
     */
    public StepDetailData(Long id, String stepDetailTimestamp, long timestamp,
            int hour, int realStep, double realCalorie, double realDistance) {
        this.id = id;
        this.stepDetailTimestamp = stepDetailTimestamp;
        this.timestamp = timestamp;
        this.hour = hour;
        this.realStep = realStep;
        this.realCalorie = realCalorie;
        this.realDistance = realDistance;
    }

    public StepDetailData() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public double getRealCalorie() {
        return realCalorie;
    }

    public double getRealDistance() {
        return realDistance;
    }

    public int getRealStep() {
        return realStep;
    }

    public String getStepDetailTimestamp() {
        return stepDetailTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "StepDetailData{" +
                "id=" + id +
                ", stepDetailTimestamp='" + stepDetailTimestamp + '\'' +
                ", timestamp=" + timestamp +
                ", hour=" + hour +
                ", realStep=" + realStep +
                ", realCalorie=" + realCalorie +
                ", realDistance=" + realDistance +
                '}';
    }

    public void setStepDetailTimestamp(String stepDetailTimestamp) {
        this.stepDetailTimestamp = stepDetailTimestamp;
    }

    public void setRealStep(int realStep) {
        this.realStep = realStep;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRealDistance(double realDistance) {
        this.realDistance = realDistance;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setRealCalorie(double realCalorie) {
        this.realCalorie = realCalorie;
    }
}
