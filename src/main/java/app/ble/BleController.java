package app.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.ble.callback.DeviceStateCallback;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

/**
 * Contract for driving a single BLE device: connection, notifications, writes, scanning,
 * measurement and device settings.
 */
public interface BleController {

    void enterCameraMode();

    void requestDeviceInfo();

    void init();

    /**
     * Listeners added here receive the events declared in BleEventListener until removed.
     */
    void addListener(BleEventListener listener);

    void setDeviceTime(Context context);

    void setLanguageAndTimeFormat(Context context);

    void bindDevice(String address, int type);

    void clear();

    void close();

    void connectDevice(BluetoothDevice device);

    void requestBattery();

    void disconnectDevice();

    void unbindDevice();

    void requestLowPowerPriority();

    BluetoothDevice getDevice();

    int getMtuSize();

    int getState();

    void releaseContext(Context context);

    /**
     * Command and key bytes are passed separately from the payload, whereas sendData takes no key
     * byte.
     */
    void sendCommand(byte command, byte key, byte[] data);

    void sendData(byte command, byte[] data);

    void requestStepData(long date);

    void enterDfuMode(byte[] data);

    void writePacket(byte[] data);

    void startScan(DeviceStateCallback callback);

    void requestSleepData(long date);

    void setRaiseHand(boolean enabled);

    void removeListener(BleEventListener listener);

    void setMode(int mode);

    void requestHeartData(long date);

    /**
     * Asks the band to start a flash transfer (0x14/0x01) of one file: its flash type, the flash
     * version and the file's length; the band answers with 0x14/0x02.
     */
    void startFlash(int flashType, int flashVersion, int fileLength, int def);

    /**
     * Service and characteristic are passed as int identifiers; the two callbacks are the library's
     * SuccessCallback and FailCallback.
     */
    void writeFile(int service, int characteristic, byte[] data, SuccessCallback callback, FailCallback errorCallback);

    void pushNotification(byte[] data);

    void findDevice();

    void exitCameraMode();

    void requestDisconnect();

    void stopScan();

    /**
     * Sends the user's profile (0x02/0x23): weight, height, sex, age and step goal.
     */
    void setUserInfo(int weight, int height, boolean isMale, int age, int stepGoal);
}
