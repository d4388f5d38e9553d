/*
 * Mutable holder of five int values named for a flash run's status, current packet, packet total,
 * type and version; all start at zero and are set one at a time.
 */
package com.welravex.app.bean;

public class FlashDeviceResponse {

    private int flashStatus;
    private int packet;
    private int sumPacket;
    private int flashType;
    private int flashVersion;

    public int getFlashStatus() {
        return flashStatus;
    }

    public int getFlashType() {
        return flashType;
    }

    public int getFlashVersion() {
        return flashVersion;
    }

    public int getPacket() {
        return packet;
    }

    public int getSumPacket() {
        return sumPacket;
    }

    public void setFlashStatus(int flashStatus) {
        this.flashStatus = flashStatus;
    }

    public void setFlashType(int flashType) {
        this.flashType = flashType;
    }

    public void setFlashVersion(int flashVersion) {
        this.flashVersion = flashVersion;
    }

    /**
     * Nothing ties packet to sumPacket; a packet number above sumPacket is stored as given.
     */
    public void setPacket(int packet) {
        this.packet = packet;
    }

    public void setSumPacket(int sumPacket) {
        this.sumPacket = sumPacket;
    }
}
