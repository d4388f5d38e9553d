/*
 * Extends ActionView with a reset and a set of byte-array senders. Five are real-time kinds:
 * heart, step, oxygen, temperature and blood. The others cover sport, device info, sleep, step,
 * settings, dial, camera, heart and flash data. Nothing in the signatures ties a byte layout to a
 * method, so a caller has to choose the method that matches the data kind.
 */
package com.welravex.app.contract;

/**
 * One send method per data kind, all taking raw bytes.
 */
public interface PacketSender  extends ActionView {

    /**
     * This is the only method here that takes no bytes.
     */
    void resetPacket();

    void sendSportData(byte[] data);
    void sendRealTimeHeartData(byte[] data);
    void sendDeviceInfoData(byte[] data);
    void sendRealTimeStepData(byte[] data);
    void sendRealTimeOxygenData(byte[] data);
    void sendSleepData(byte[] data);
    void sendRealTimeTemperatureData(byte[] data);
    void sendStepData(byte[] data);
    void sendSettingsData(byte[] data);

    void sendDialData(byte[] data);

    void sendCameraData(byte[] data);

    void sendHeartData(byte[] data);

    /**
     * Flash packets arrive through three separate senders: this one, the version sender and the
     * start sender.
     */
    void sendFlashData(byte[] data);

    void sendFlashVersionData(byte[] data);

    void sendRealTimeBloodData(byte[] data);

    void sendFlashStartData(byte[] data);
}
