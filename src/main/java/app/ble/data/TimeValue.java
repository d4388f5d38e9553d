/*
 * Pairs a long time with an int value; toString joins them with a bar, so TimeValue(1000, 72)
 * prints as 1000|72.
 */
package app.ble.data;

public class TimeValue {

    private long time;
    private int value;

    public TimeValue() {
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return time + "|" + value;
    }

    public TimeValue(long time, int value) {
        this.time = time;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
