/*
 * Holds one alarm record as a mutable bean: a Long id plus eight string values, each settable
 * through its own setter or all at once through the full constructor. Implementing Serializable
 * lets an instance be written and read with Java object serialization. No field is checked or
 * parsed here, so any format rules for the strings are kept by the code that fills them.
 */
package app.ble.data;

import java.io.Serializable;

public class AlarmClockData implements Serializable {
    /**
     * Kept fixed so that streams written before a compatible change to the fields can still be
     * read back; changing it makes older serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private Long alarmId;
    private String mac;
    private String mid;
    private String upload;
    private String time;
    private String type;
    private String cycle;
    private String alarmTime;
    private String remind;
    public AlarmClockData(Long alarmId, String mac, String mid, String upload, String time, String type, String cycle,
            String alarmTime, String remind) {
        this.alarmId = alarmId;
        this.mac = mac;
        this.mid = mid;
        this.upload = upload;
        this.time = time;
        this.type = type;
        this.cycle = cycle;
        this.alarmTime = alarmTime;
        this.remind = remind;
    }

    public void setAlarmId(Long alarmId) {
        this.alarmId = alarmId;
    }

    public String getCycle() {
        return cycle;
    }

    public Long getAlarmId() {
        return alarmId;
    }

    public String getMac() {
        return mac;
    }

    public String getMid() {
        return mid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getUpload() {
        return upload;
    }

    @Override
    public String toString() {
        // Prints each field under its own name except alarmTime, which appears as alarm_time; null
        // values print as the text null.
        return "AlarmClockData" + "{" +
                "id=" + alarmId +
                ", mac='" + mac + '\'' +
                ", mid='" + mid + '\'' +
                ", upload='" + upload + '\'' +
                ", time='" + time + '\'' +
                ", type='" + type + '\'' +
                ", cycle='" + cycle + '\'' +
                ", alarm_time='" + alarmTime + '\'' +
                ", remind='" + remind + '\'' +
                '}';
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getRemind() {
        return remind;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    /**
     * Leaves every field null, so callers must set what they need before use.
     */
    public AlarmClockData() {
    }
}
