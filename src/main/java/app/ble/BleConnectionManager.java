package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

import app.ble.callback.AbstractBleCallback;
import app.ble.callback.AbstractBleDataCallback;
import app.ble.callback.BleCallback;
import app.ble.callback.DeviceStateCallback;
import app.band.connect.PollingTask;
import app.band.connect.ResponseThread;
import app.band.connect.WriteThread;
import app.band.protocol.BleUuids;
import app.band.protocol.CommandBuilder;
import app.band.protocol.PacketBuilder;
import app.band.util.DateUtils;
import app.band.util.HexUtils;
import app.band.util.LanguageUtil;
import app.band.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.ConnectRequest;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.DisconnectRequest;
import no.nordicsemi.android.ble.MtuRequest;
import no.nordicsemi.android.ble.ReadRequest;
import no.nordicsemi.android.ble.RequestQueue;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.MtuCallback;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Both constructors are private, so instances come from the getInstance overloads; the class is at
 * once the BleManager for the link and the BleController that the rest of the app calls.
 */
public class BleConnectionManager extends BleManager implements BleCallback, BleController {
    private static final String TAG = "BleConnectionManager";
    /**
     * Volatile so the double-checked locking in both getInstance overloads sees a fully built
     * instance; typed as the interface, so callers reach the manager through BleController.
     */
    private static volatile BleController instance = null;
    /**
     * Set only by the context constructor, from the application context; the no-arg constructor
     * hands this value to BleManager, so it is null there unless an instance was built with a
     * context first.
     */
    private static Context appContext;
    /**
     * Holds the last result of isRequiredServiceSupported: true when both characteristics exist
     * and the write one allows acknowledged writes.
     */
    private boolean servicesReady;
    /**
     * Found in isRequiredServiceSupported and cleared in onServicesInvalidated. A null value is
     * the not-connected test used by writePacket, writeWithResponse and writeFile.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Target of enableNotifications and setNotificationCallback in initialize; band notifications
     * arrive through it.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Copy-on-write so a listener can add or remove listeners while a callback loop is iterating;
     * addListener keeps it free of duplicates.
     */
    private List<BleEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Static, so it keeps counting across instances. Methods read it for the header and increment
     * it afterwards, so the first packet on this counter carries 0.
     */
    private static int frameSequence;
    /**
     * A second, per-instance counter. close, requestBattery, findDevice, setLanguageAndTimeFormat,
     * enterDfuMode, setUserInfo and setRaiseHand number their headers from this one. The two
     * counters advance on their own, so keep each command on the counter it uses now.
     */
    private int commandSequence = 0;

    /**
     * Column list for a phone query on the contacts provider: display name, number, photo id and
     * contact id.
     */
    private final static String[] projection = new String[] {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    /**
     * Counts timeout reports arriving as handler message 6. It goes back to 0 when a recognised
     * reply arrives and when the second report triggers requestDisconnect.
     */
    private int retryCount;
    /**
     * Receives scan matches; set by startScan and cleared by stopScan, and the scan callbacks
     * report nothing while it is null.
     */
    private DeviceStateCallback scanListener;

    /**
     * Attached to the initial read, to writeWithResponse and to the direct writes in startFlash
     * and writeFile; its onDataSent override logs the bytes as hex.
     */
    private final AbstractBleDataCallback dataSentCallback = new AbstractBleDataCallback() {
        @Override
        public void onDataSent(BluetoothDevice device, final Data data) {
            super.onDataSent(device, data);
            Logger.info(TAG, "onDataSent = " + HexUtils.toHex(data.getValue()));
        }
    };

    /**
     * Handles the notifications routed here in initialize. It ignores values of 11 bytes or fewer,
     * which also keeps indexes 8 and 10 in range. Frames marked at those two indexes go to
     * listeners as they are; any other frame is offered to ResponseThread, and a match there marks
     * the pending write as acknowledged.
     */
    private final AbstractBleCallback dataReceivedCallback = new AbstractBleCallback() {
        @Override
        public void onDataReceived(BluetoothDevice device, Data data) {
            super.onDataReceived(device, data);
            Logger.info(TAG, "onDataReceived = " + HexUtils.toHex(data.getValue()));
            if (data.getValue() != null && data.getValue().length > 11) {
                byte[] value = data.getValue();
                // Example: a 12-byte frame with 0A at index 8 and AC at index 10 goes to the
                // listeners and is not checked as a reply, so it cannot clear the timeout.
                if (value[8] == 0x0a && value[10] == (byte) 0xac) {
                    if (listeners.size() > 0) {
                        for (BleEventListener onEventListener : listeners) {
                            onEventListener.onDataReceived(value);
                        }
                    }
                } else {
                    // A recognised reply removes the 5-second timeout armed by handler message 5,
                    // so PollingTask does not run for this packet, and resets the count used by
                    // message 6.
                    if (responseThread.isExpectedResponse(data.getValue())) {
                        if (timeoutTask != null) {
                            handler.removeCallbacks(timeoutTask);
                        }
                        if (writeThread != null) {
                            writeThread.setAcknowledged(true);
                        }
                        retryCount = 0;
                    }
                }
            }
        }
    };

    /**
     * Logs the MTU agreed after requestMtu(247) in initialize; getMtuSize reads the same value
     * later.
     */
    private MtuCallback mtuCallback = (device, mtu) -> Logger.info(TAG, "onMtuChanged = "+device.getName() + " ; " + "mtu = " + mtu);

    /**
     * Only the disconnecting and disconnected events act; connect progress reaches listeners
     * through the callbacks set in connectDevice.
     */
    private class ConnectionObserver implements no.nordicsemi.android.ble.observer.ConnectionObserver {
        @Override
        public void onDeviceConnecting(BluetoothDevice device) {
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
        }

        @Override
        public void onDeviceFailedToConnect(BluetoothDevice device, int reason) {
        }

        @Override
        public void onDeviceReady(BluetoothDevice device) {
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device, int reason) {
            Logger.info(TAG, "onDeviceDisconnected = "+device.getAddress() + " ; " + device.getName());
            // BleConnectionManager.super.close() reaches BleManager.close and releases the GATT;
            // calling close() here would run this class's override, which queues the 02/2E query
            // instead.
            BleConnectionManager.super.close();
            if (listeners.size() > 0) {
                for (BleEventListener listener : listeners) {
                    listener.onDeviceDisconnected(device);
                }
            }
        }

        /**
         * Listeners hear onConnectFailed at this stage, the same call requestDisconnect makes
         * before it runs; the thread and timeout shutdown below matches stopThreads.
         */
        @Override
        public void onDeviceDisconnecting(BluetoothDevice device) {
            Logger.info(TAG, "onDeviceDisconnecting = "+device.getAddress() + " ; " + device.getName());
            if (listeners.size() > 0) {
                for (BleEventListener listener : listeners) {
                    listener.onConnectFailed(device);
                }
            }
            if (writeThread != null) {
                writeThread.stopThread();
            }
            if (responseThread != null) {
                responseThread.stopThread();
            }
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
        }
    }

    /**
     * Connection-setup hooks that BleManager calls: the service check, then initialize, and
     * onServicesInvalidated when the services go away.
     */
    private class GattCallback extends BleManager.BleManagerGattCallback {

        /**
         * Looks up the characteristics and reports whether the device is supported. Example: a
         * write characteristic whose properties have WRITE_NO_RESPONSE (0x04) but not
         * PROPERTY_WRITE (0x08) makes rxProperties & 0x08 zero, so the check returns false.
         */
        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {

            final BluetoothGattService service = gatt.getService(BleUuids.SERVICE_UUID);
            // Both lookups need the service; without it neither field is set here.
            if (service != null) {
                notifyCharacteristic = service.getCharacteristic(BleUuids.NOTIFY_UUID);
                writeCharacteristic  = service.getCharacteristic(BleUuids.WRITE_UUID);
            }

            // Stays 0 when the write characteristic is missing, so the PROPERTY_WRITE test below
            // fails too.
            int rxProperties = 0;
            if (writeCharacteristic != null) {
                rxProperties = writeCharacteristic.getProperties();
                // The write type lives on the shared characteristic object. writeWithResponse switches
                // it to WRITE_TYPE_DEFAULT and writeFile back to WRITE_TYPE_NO_RESPONSE, so each
                // path sets it just before it queues a write.
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }

            servicesReady = notifyCharacteristic != null
                    && writeCharacteristic != null
                    && (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;

            return servicesReady;
        }

        /**
         * Runs after the service check passes. MTU and notification setup go in one atomic queue
         * so no other request runs between them; the notification callback and a read of the write
         * characteristic follow outside it.
         */
        @Override
        protected void initialize() {
            super.initialize();
            final RequestQueue request = BleConnectionManager.this.beginAtomicRequestQueue();
            // 247 is the size requested; the band may agree to a smaller one, which mtuCallback
            // logs.
            MtuRequest mtuRequest = BleConnectionManager.this.requestMtu(247);
            mtuRequest.with(mtuCallback);
            request.add(mtuRequest);
            request.add(BleConnectionManager.this.enableNotifications(notifyCharacteristic));
            request.enqueue();

            // Routes each notification on notifyCharacteristic to dataReceivedCallback.
            BleConnectionManager.this.setNotificationCallback(notifyCharacteristic).with(dataReceivedCallback);

            // A one-off read of the write characteristic whose reply goes to dataSentCallback.
            ReadRequest readRequest = BleConnectionManager.this.readCharacteristic(writeCharacteristic);
            readRequest.with(dataSentCallback);
            readRequest.enqueue();
        }

        @Override
        protected void onServicesInvalidated() {
            // Clearing these makes writePacket and writeWithResponse log "not connected" and drop
            // packets until services are found again.
            writeCharacteristic = null;
            notifyCharacteristic = null;
        }

        /**
         * Left empty: listeners learn of the connection from the done callback in connectDevice.
         */
        @Override
        protected void onDeviceReady() {

        }
    }

    /**
     * BleManager asks for the callback object; a new GattCallback is returned on each call.
     */
    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        return new GattCallback();
    }

    /**
     * Returning true makes BleManager drop its cached services on disconnect, so the next
     * connection discovers them again and isRequiredServiceSupported runs on fresh data.
     */
    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        return true;
    }

    /**
     * Stores the application context for the no-arg constructor and registers the
     * ConnectionObserver. The no-arg constructor registers no observer, so the disconnect handling
     * above belongs to instances made here.
     */
    private BleConnectionManager(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        setConnectionObserver(new ConnectionObserver());
    }

    /**
     * Created and started in init. writePacket queues packets on it, and dataReceivedCallback
     * marks it acknowledged.
     */
    private WriteThread writeThread;
    /**
     * Created in init; decides whether an incoming frame is the awaited reply, and handler message
     * 3 cancels it.
     */
    private ResponseThread responseThread;
    /**
     * Posted on the handler with a 5-second delay by message 5, and removed on a recognised reply,
     * by message 4 and when the link goes down.
     */
    private PollingTask timeoutTask;

    /**
     * Stops both worker threads and disarms the reply timeout. It runs on every outcome of
     * requestDisconnect.
     */
    private void stopThreads() {
        if (writeThread != null) {
            writeThread.stopThread();
        }
        if (responseThread != null) {
            responseThread.stopThread();
        }
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * Double-checked lazy creation through the no-arg constructor, which takes the static
     * appContext; call getInstance(Context) first so that context is set.
     */
    public static BleController getInstance() {
        if (instance == null) {
            synchronized (BleConnectionManager.class) {
                if (instance == null) {
                    instance = new BleConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates and starts WriteThread and ResponseThread and builds PollingTask over them, all
     * sharing the main-looper handler. writePacket calls writeThread.addPacket, so init has to run
     * before a packet is queued.
     */
    @Override
    public void init() {
        new BleConnectionManager();

        writeThread = new WriteThread(handler);
        writeThread.start();
        responseThread = new ResponseThread(handler);
        responseThread.start();
        timeoutTask = new PollingTask(writeThread, responseThread, handler);
    }

    /**
     * Passes on BleManager's connection state value unchanged.
     */
    @Override
    public int getState() {
        return getConnectionState();
    }

    private BleConnectionManager() {
        super(appContext);
    }

    @Override
    public void releaseContext(Context context) {
    }

    /**
     * Closes any earlier GATT, then queues a direct connection (autoConnect off) that BleManager
     * retries 3 times 3000 ms apart within a 15000 ms timeout. Listeners get onServicesDiscovered
     * in the before step, onDeviceConnected when it is done, and onDeviceDisconnected after the
     * GATT is closed on failure.
     */
    @Override
    public void connectDevice(BluetoothDevice device) {
        Logger.verbose(TAG, "start connectDevice");
        // BleManager.close, not the override in this class, which would send a command instead.
        super.close();
        ConnectRequest request = connect(device);
        request.retry(3, 3000);
        request.timeout(15000L);
        request.useAutoConnect(false);
        request.before(bluetoothDevice -> {
            Logger.info(TAG, "connect before = "+bluetoothDevice.getName() + " : " + bluetoothDevice.getAddress());
            if (listeners.size() > 0) {
                for (BleEventListener listener : listeners) {
                    listener.onServicesDiscovered(bluetoothDevice);
                }
            }
        });
        request.done(bluetoothDevice -> {
            Logger.info(TAG, "connect done = " + bluetoothDevice.getName() + " : " + bluetoothDevice.getAddress());
            // The workers stopped by the last disconnect start again for this link.
            writeThread.start();
            responseThread.start();
            if (listeners.size() > 0) {
                for (BleEventListener listener : listeners) {
                    listener.onDeviceConnected(bluetoothDevice);
                }
            }
        });
        request.fail((bluetoothDevice, i) -> {
            Logger.info(TAG, "connect fail = " + bluetoothDevice.getName());
            // super inside the lambda still refers to BleManager, because a lambda shares the
            // enclosing this.
            super.close();
            if (listeners.size() > 0) {
                for (BleEventListener listener : listeners) {
                    listener.onDeviceDisconnected(bluetoothDevice);
                }
            }
        });
        request.enqueue();
    }

    /**
     * Closes the GATT at once without queuing a DisconnectRequest; unlike requestDisconnect it
     * neither notifies listeners nor calls stopThreads.
     */
    @Override
    public void disconnectDevice() {
        super.close();
    }

    /**
     * The settings query 02/2E. It takes the name of BleManager.close(), which closes the GATT and
     * is called here as super.close().
     */
    @Override
    public void close() {
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte) 0x02, (byte) 0x2E, null);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(commandSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        getInstance().writePacket(realPacket);
        commandSequence++;
    }

    /**
     * Command 04/42 with no payload. It goes straight to writeWithResponse as an acknowledged
     * write and skips the WriteThread queue that writePacket uses.
     */
    @Override
    public void unbindDevice() {
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte) 0x04, (byte) 0x42, null);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, value);
        writeWithResponse(LanguageUtil.concat(packet, value));
        frameSequence++;
    }

    /**
     * Command 04/40 with no payload, numbered from commandSequence.
     */
    @Override
    public void requestBattery() {
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte) 0x04, (byte) 0x40, null);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(commandSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        getInstance().writePacket(realPacket);
        commandSequence++;
    }

    /**
     * BleManager's current MTU; 23, the BLE default, until the exchange queued in initialize
     * completes.
     */
    @Override
    public int getMtuSize() {
        return getMtu();
    }

    /**
     * Priority value 2 is BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER, which asks for longer
     * connection intervals.
     */
    @Override
    public void requestLowPowerPriority() {
        requestConnectionPriority(2).enqueue();
    }

    /**
     * Command 04/46 with payload 01; exitCameraMode sends 04/48 with 00.
     */
    @Override
    public void enterCameraMode() {
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte) 0x04, (byte) 0x46, new byte[]{0x01});
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }

    /**
     * Sends the 0A/A0 history command with selector 0x04, numbered from frameSequence. Example: a
     * clock reading of 14:05:09 gives the last three payload bytes 0E 05 09.
     */
    @Override
    public void clear() {
        final Calendar calendar = Calendar.getInstance();
        // Same layout as requestStepData, but the whole timestamp is now. The year is offset by
        // 2000, so 2025 is sent as 25.
        byte[] currentTime = new byte[]{
                (byte) 0x04,
                (byte) (calendar.get(Calendar.YEAR) - 2000),
                (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) (calendar.get(Calendar.DAY_OF_MONTH)),
                (byte) (calendar.get(Calendar.HOUR_OF_DAY)),
                (byte) (calendar.get(Calendar.MINUTE)),
                (byte) (calendar.get(Calendar.SECOND))
        };
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte)0x0A, (byte)0xA0, currentTime);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }

    /**
     * The first call's context wins: once an instance exists, a later context is ignored and the
     * same instance is returned.
     */
    public static BleController getInstance(Context context) {
        if (instance == null) {
            synchronized (BleConnectionManager.class) {
                if (instance == null) {
                    instance = new BleConnectionManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * contains uses equals, so a listener already present is not added twice.
     */
    @Override
    public void addListener(BleEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Forwards BleManager's own log lines to Logger at debug level, whatever their priority.
     */
    @Override
    public void log(int error, String message) {
        super.log(error, message);
        Logger.debug(TAG, message);
    }

    /**
     * Queues a graceful disconnect with a 15000 ms timeout; handler message 6 also calls it after
     * two timeouts. Listeners get onConnectFailed before it runs; on done and on failure alike
     * they get onDeviceDisconnected, after which the workers stop and the GATT closes.
     */
    @Override
    public void requestDisconnect() {
        DisconnectRequest request = disconnect();
        request.timeout(15000L);
        request.before(bluetoothDevice -> {
            Logger.info(TAG, "disconnect before = " + bluetoothDevice.getName());
            if (listeners.size() > 0) {
                for (BleEventListener listener : listeners) {
                    listener.onConnectFailed(bluetoothDevice);
                }
            }
        });
        request.done(bluetoothDevice -> {
            Logger.info(TAG, "disconnect done = " + bluetoothDevice.getName());
            if (listeners.size() > 0) {
                for (BleEventListener listener : listeners) {
                    listener.onDeviceDisconnected(bluetoothDevice);
                }
            }
            // Listeners are told first, then the workers and timeout stop, then BleManager.close
            // releases the GATT.
            stopThreads();
            super.close();
        });
        request.fail((bluetoothDevice, i) -> {
            Logger.info(TAG, "disconnect fail = " + bluetoothDevice.getName());
            if (listeners.size() > 0) {
                for (BleEventListener listener : listeners) {
                    listener.onDeviceDisconnected(bluetoothDevice);
                }
            }
            stopThreads();
            super.close();
        });
        request.enqueue();
    }

    /**
     * Command 01/12 with no payload, numbered from frameSequence.
     */
    @Override
    public void requestDeviceInfo() {
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte)0x01, (byte)0x12, null);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }

    /**
     * Command 05/50 with no payload, numbered from commandSequence.
     */
    @Override
    public void findDevice() {
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte)0x05, (byte)0x50, null);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(commandSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        getInstance().writePacket(realPacket);
        commandSequence++;
    }

    /**
     * Removing a listener that is not registered leaves the list unchanged.
     */
    @Override
    public void removeListener(BleEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public BluetoothDevice getDevice() {
        return getBluetoothDevice();
    }

    /**
     * The common exit for most commands. With no write characteristic the packet is logged and
     * dropped while the caller's counter still advances; otherwise WriteThread takes it. Handler
     * message 1 passes its byte array on to writeWithResponse.
     */
    @Override
    public void writePacket(byte[] buffer) {
        if (writeCharacteristic == null) {
            Logger.debug(TAG, "the bluetooth is not connected");
            return;
        }
        writeThread.addPacket(buffer);
    }

    /**
     * If a scan is running, the old listener gets onReady and that scan stops before a new one
     * starts for this listener. The scan uses no filters, low-latency mode and a 300 ms report
     * delay with hardware batching off; with a nonzero delay Android delivers matches through
     * onBatchScanResults.
     */
    @Override
    public void startScan(DeviceStateCallback listener) {
        if (scanning) {
            Logger.debug(TAG, "The bluetooth is already scan");
            listener.onReady();
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        }
        scanListener = listener;
        scanning = true;
        final ScanSettings.Builder builder = new ScanSettings.Builder();
        final int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
        final long reportDelay = 300; // 报告延迟
        final boolean newList = false;
        builder.setScanMode(scanMode);
        builder.setReportDelay(reportDelay);
        builder.setUseHardwareBatchingIfSupported(newList);
        final ScanSettings settings = builder.build();
        // The empty filter list lets every advertiser through; matching on SCAN_SERVICE_UUID
        // happens in the callbacks.
        BluetoothLeScannerCompat.getScanner().startScan(new ArrayList<>(), settings, scanCallback);
    }

    /**
     * Stops the scan and drops the listener, after which the scan callbacks report nothing.
     */
    @Override
    public void stopScan() {
        scanning = false;
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        scanListener = null;
    }

    /**
     * True from startScan until stopScan; onScanFailed leaves it set.
     */
    private boolean scanning;

    private final no.nordicsemi.android.support.v18.scanner.ScanCallback scanCallback = new no.nordicsemi.android.support.v18.scanner.ScanCallback() {

        // A device is reported once for each advertised UUID that equals SCAN_SERVICE_UUID,
        // compared as strings; records without service UUIDs are skipped.
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            Logger.debug(TAG, "onScanResult = "+result.toString());
            if (scanListener != null) {
                // 客户端可以选择与给定设备服务中包含的特定服务 ID 匹配的设备。
                if (result.getScanRecord() != null) {
                    List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
                    if (serviceUuids != null && serviceUuids.size() > 0) {
                        for (ParcelUuid pUuid : serviceUuids) {
                            if (pUuid != null && pUuid.getUuid() != null
                                    && BleUuids.SCAN_SERVICE_UUID.toString().equals(pUuid.getUuid().toString())) {
                                scanListener.onDeviceReady(result.getDevice());
                            }
                        }
                    }
                }
            }
        }

        // Same matching as onScanResult for each result in the batch, so a device seen in several
        // batches is reported each time.
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result : results) {
                if (scanListener != null) {
                    // 客户端可以选择与给定设备服务中包含的特定服务 ID 匹配的设备。
                    if (result.getScanRecord() != null) {
                        List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
                        if (serviceUuids != null && serviceUuids.size() > 0) {
                            for (ParcelUuid pUuid : serviceUuids) {
                                if (pUuid != null && pUuid.getUuid() != null
                                        && BleUuids.SCAN_SERVICE_UUID.toString().equals(pUuid.getUuid().toString())) {
                                    scanListener.onDeviceReady(result.getDevice());
                                }
                            }
                        }
                    }
                }
            }
        }

        // The error code is logged and the listener hears onConnectionLost.
        @Override
        public void onScanFailed(final int errorCode) {
            super.onScanFailed(errorCode);
            Logger.error(TAG, "onScanFailed = " + errorCode);
            if (scanListener != null) {
                scanListener.onConnectionLost();
            }
        }
    };

    /**
     * Runs on the main looper and is handed to WriteThread, ResponseThread and PollingTask. Codes:
     * 1 writes msg.obj with response, 2 passes msg.obj to listeners, 3 cancels ResponseThread, 4
     * disarms the timeout, 5 arms it, 6 counts a timeout. Other codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // For codes 1 and 2 msg.obj has to hold a byte array, since it is cast to one.
            if (msg.what == 1) {
                byte[] result = (byte[]) msg.obj;
                writeWithResponse(result);
            } else if (msg.what == 2) {
                byte[] result = (byte[]) msg.obj;
                if (listeners.size() > 0) {
                    for (BleEventListener onEventListener : listeners) {
                        onEventListener.onDataReceived(result);
                    }
                }
            } else if (msg.what == 3) {
                if (responseThread != null) {
                    responseThread.cancel();
                }
            } else if (msg.what == 4) {
                // 取消回调
                if (timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                }
            } else if (msg.what == 5) {
                if (timeoutTask != null) {
                    // Arms the reply timeout: unless a recognised reply or message 4 removes it
                    // first, timeoutTask runs 5000 ms later.
                    handler.postDelayed(timeoutTask, 5000);
                }
            } else if (msg.what == 6) {
                // Example: the first message 6 leaves retryCount at 1; a second before any
                // recognised reply makes it 2, which triggers requestDisconnect and resets it to
                // 0.
                retryCount++;
                if (retryCount >= 2) {
                    requestDisconnect();
                    retryCount = 0;
                }
            }
        }
    };

    /**
     * Command 02/20 with seven bytes: year mod 100, month 1 to 12, day, hour, minute, second and
     * the 12/24 flag, numbered from frameSequence. Example: year 2025 gives 25, and Calendar.MONTH
     * 0 becomes 1.
     */
    @Override
    public void setDeviceTime(Context context) {
        final Calendar calendar = Calendar.getInstance();
        final int y = calendar.get(Calendar.YEAR);
        final int m = calendar.get(Calendar.MONTH) + 1;
        final int d = calendar.get(Calendar.DATE);
        final int h = calendar.get(Calendar.HOUR_OF_DAY);
        final int M = calendar.get(Calendar.MINUTE);
        final int s = calendar.get(Calendar.SECOND);
        final byte[] array = new byte[7];
        array[0] = (byte) (y % 100);
        array[1] = (byte) m;
        array[2] = (byte) d;
        array[3] = (byte) h;
        array[4] = (byte) M;
        array[5] = (byte) s;
        // The system setting holds 12, 24 or nothing; a null or empty value is read as 24-hour
        // below.
        final String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // 12小时制，为1（0x01）。24小时制，为0(0x00)。
        final boolean isHour24 = "24".equals(timeFormat) || TextUtils.isEmpty(timeFormat);
        if (isHour24) {
            array[6] = 0;
        } else {
            array[6] = 1;
        }
        final CommandBuilder pk = new CommandBuilder();
        byte[] value = pk.build((byte) 0x02, (byte) 0x20, array);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }

    /**
     * Command 02/27 with four bytes: a language code, the 12/24 flag (1 for 12-hour), then 60 and
     * 0, numbered from commandSequence. The code is 14 for the TW, HK and MO regions whatever the
     * language; otherwise the language switch picks it.
     */
    @Override
    public void setLanguageAndTimeFormat(Context context) {
        final String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        final String localLanguage = LanguageUtil.getLanguage();
        final String localCountry = LanguageUtil.getCountry();
        int is12or24 = 0;
        // An empty setting counts as 24-hour format
        boolean isHour12 = (TextUtils.isEmpty(timeFormat) ? "24" : timeFormat).equals("12");

        if (isHour12) {
            is12or24 = 1;
        }

        int system = 0;
        // Country is checked before language, so zh with TW gives 14 while zh with other countries
        // gives 0.
        if (localCountry.equalsIgnoreCase("TW")
                || localCountry.equalsIgnoreCase("HK")
                || localCountry.equalsIgnoreCase("MO")) {
            system = 14;
        } else {
            // Unlisted languages fall to default and share code 1 with en; mm and my both give 33.
            // Example: fa gives 1, ko gives 28.
            switch (localLanguage) {
                case "zh":
                    system = 0;
                    break;
                case "en":
                default:
                    system = 1;
                    break;
                case "ru":
                    system = 2;
                    break;
                case "es":
                    system = 3;
                    break;
                case "de":
                    system = 4;
                    break;
                case "it":
                    system = 5;
                    break;
                case "fr":
                    system = 6;
                    break;
                case "pt":
                    system = 7;
                    break;
                case "pl":
                    system = 8;
                    break;
                case "nl":
                    system = 9;
                    break;
                case "el":
                    system = 10;
                    break;
                case "tr":
                    system = 11;
                    break;
                case "ro":
                    system = 12;
                    break;
                case "ja":
                    system = 13;
                    break;
                case "he":
                    system = 15;
                    break;
                case "da":
                    system = 16;
                    break;
                case "sr":
                    system = 17;
                    break;
                case "sv":
                    system = 18;
                    break;
                case "cs":
                    system = 19;
                    break;
                case "sk":
                    system = 20;
                    break;
                case "hu":
                    system = 21;
                    break;
                case "ar":
                    system = 22;
                    break;
                case "bg":
                    system = 23;
                    break;
                case "th":
                    system = 24;
                    break;
                case "uk":
                    system = 25;
                    break;
                case "fi":
                    system = 26;
                    break;
                case "no":
                    system = 27;
                    break;
                case "ko":
                    system = 28;
                    break;
                case "id":
                    system = 29;
                    break;
                case "lv":
                    system = 30;
                    break;
                case "lt":
                    system = 31;
                    break;
                case "et":
                    system = 32;
                    break;
                case "mm":
                case "my":
                    system = 33;
                    break;
                case "vi":
                    system = 34;
                    break;

            }
        }
        final byte[] array = new byte[4];
        array[0] = (byte) system;
        array[1] = (byte) is12or24;
        array[2] = 60;
        array[3] = 0x00;
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte)0x02, (byte)0x27, array);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(commandSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        getInstance().writePacket(realPacket);
        commandSequence++;
    }

    /**
     * Acknowledged write used by handler message 1 and unbindDevice. It drops the value when not
     * connected; split() lets BleManager cut a value longer than one MTU allows into several
     * writes. The before, done and fail steps only log.
     */
    private void writeWithResponse(byte[] value) {
        if (writeCharacteristic == null) {
            Logger.debug(TAG, "the bluetooth is not connected");
            return;
        }

        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        WriteRequest request = writeCharacteristic(writeCharacteristic, value);
        request.with(dataSentCallback);
        request.split();
        request.before(dataBeforeRequest -> Logger.debug(TAG, "write before = "+ HexUtils.toHex(value)));
        request.done(dataRequest -> Logger.debug(TAG, "write done = "+ HexUtils.toHex(value)));
        request.fail((bluetoothDevice, i) -> Logger.debug(TAG, "write fail = "+ HexUtils.toHex(value)));
        request.enqueue();
    }

    /**
     * Command 06/60 carrying the caller's bytes as payload, numbered from frameSequence.
     */
    @Override
    public void pushNotification(byte[] value) {
        final CommandBuilder builder = new CommandBuilder();
        byte[] current = builder.build((byte) 0x06, (byte) 0x60, value);
        final PacketBuilder pb = new PacketBuilder();
        byte[] complete = pb.buildHeader(frameSequence, current);
        final byte[] realPacket = LanguageUtil.concat(complete, current);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }

    /**
     * Command 04/48 with payload 00, numbered from frameSequence.
     */
    @Override
    public void exitCameraMode() {
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte) 0x04, (byte) 0x48, new byte[]{(byte) 0x00});
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }

    @Override
    public void requestStepData(long date) {
        // The date comes from the argument, but hour, minute and second come from the current
        // clock. The seconds byte is epoch seconds mod 60. The leading byte 0x02 tells this apart
        // from requestSleepData (0x01), requestHeartData (0x03) and clear (0x04), which share
        // command 0x0A/0xA0.
        byte[] payload = new byte[]{
                (byte) 0x02,
                (byte) (DateUtils.getYear(date) - 2000),
                (byte) DateUtils.getMonth(date),
                (byte) DateUtils.getDay(date),
                (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                (byte) Calendar.getInstance().get(Calendar.MINUTE),
                (byte) (System.currentTimeMillis() / 1000 % 60)
        };
        final CommandBuilder builder = new CommandBuilder();
        byte[] current = builder.build((byte) 0x0A, (byte) 0xA0, payload);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, current);
        final byte[] realPacket = LanguageUtil.concat(packet, current);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }

    @Override
    public void requestSleepData(long date) {
        // Leading byte 0x01. Otherwise laid out like requestStepData.
        byte[] payload = new byte[]{
                (byte) 0x01,
                (byte) (DateUtils.getYear(date) - 2000),
                (byte) DateUtils.getMonth(date),
                (byte) DateUtils.getDay(date),
                (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                (byte) Calendar.getInstance().get(Calendar.MINUTE),
                (byte) (System.currentTimeMillis() / 1000 % 60)
        };
        final CommandBuilder builder = new CommandBuilder();
        byte[] current = builder.build((byte) 0x0A, (byte) 0xA0, payload);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, current);
        final byte[] realPacket = LanguageUtil.concat(packet, current);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }

    /**
     * Command 01/10 carrying the caller's bytes, numbered from commandSequence.
     */
    @Override
    public void enterDfuMode(byte[] value) {
        final CommandBuilder builder = new CommandBuilder();
        byte[] builderValue = builder.build((byte) 0x01, (byte) 0x10, value);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(commandSequence, builderValue);
        final byte[] realPacket = LanguageUtil.concat(packet, builderValue);
        getInstance().writePacket(realPacket);
        commandSequence++;
    }

    /**
     * Command 02/23; the payload is the sex flag (1 for male), age, height, weight, then the step
     * goal, numbered from commandSequence.
     */
    @Override
    public void setUserInfo(int weight, int height, boolean isMale, int age, int stepGoal) {
        // stepGoal goes out as four bytes, least significant first: 0x12345678 becomes 78 56 34 12.
        // The other values keep only their low byte, so a height of 300 is sent as 44.
        byte[] builderValue = new byte[]{
                (byte) (isMale? 0x01 : 0x00),
                (byte) (age),
                (byte) (height),
                (byte) (weight),
                (byte) (stepGoal),
                (byte) (stepGoal >> 8),
                (byte) (stepGoal >> 16),
                (byte) (stepGoal >> 24)
        };
        final CommandBuilder builder = new CommandBuilder();
        byte[] current = builder.build((byte) 0x02, (byte) 0x23, builderValue);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(commandSequence, current);
        final byte[] realPacket = LanguageUtil.concat(packet, current);
        getInstance().writePacket(realPacket);
        commandSequence++;
    }

    /**
     * Command 04/4A with three bytes: 00, then the enabled flag twice. Example: true sends 00 01
     * 01, false sends 00 00 00.
     */
    @Override
    public void setRaiseHand(boolean enabled) {
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte) 0x04, (byte) 0x4A, new byte[]{
                0x00,
                (byte) (enabled ? 0x01 : 0x00),
                (byte) (enabled ? 0x01 : 0x00)
        });
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(commandSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        getInstance().writePacket(realPacket);
        commandSequence++;
    }

    /**
     * Shorthand for sendCommand with 0x02 as the first command byte.
     */
    @Override
    public void sendData(byte id, byte[] values) {
        sendCommand((byte) 0x02, id, values);
    }

    /**
     * Generic command: sid and id are the two command bytes and values the payload, numbered from
     * frameSequence and queued through writePacket.
     */
    @Override
    public void sendCommand(byte sid, byte id, byte[] values) {
        final CommandBuilder builder = new CommandBuilder();
        byte[] command = builder.build(sid, id, values);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, command);
        final byte[] realPacket = LanguageUtil.concat(packet, command);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }

    @Override
    public void requestHeartData(long date) {
        // Leading byte 0x03. Otherwise laid out like requestStepData.
        byte[] payload = new byte[]{
                (byte) 0x03,
                (byte) (DateUtils.getYear(date) - 2000),
                (byte) DateUtils.getMonth(date),
                (byte) DateUtils.getDay(date),
                (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                (byte) Calendar.getInstance().get(Calendar.MINUTE),
                (byte) (System.currentTimeMillis() / 1000 % 60)
        };
        final CommandBuilder builder = new CommandBuilder();
        byte[] current = builder.build((byte) 0x0A, (byte) 0xA0, payload);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, current);
        final byte[] realPacket = LanguageUtil.concat(packet, current);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }

    /**
     * Command 04/44 with thirteen bytes: six zeros, six address bytes, then the low byte of
     * binding. Colons are stripped so the twelve hex digits become six bytes in order; if
     * HexUtils.fromHex returns null those six bytes are sent as zeros.
     */
    @Override
    public void bindDevice(String address, int binding) {
        final String macAddress = address.replace(":", "");
        final byte[] valueAddress = HexUtils.fromHex(macAddress);
        byte[] syncBind = new byte[]{
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                valueAddress == null ? 0x00 : valueAddress[0],
                valueAddress == null ? 0x00 : valueAddress[1],
                valueAddress == null ? 0x00 : valueAddress[2],
                valueAddress == null ? 0x00 : valueAddress[3],
                valueAddress == null ? 0x00 : valueAddress[4],
                valueAddress == null ? 0x00 : valueAddress[5],
                (byte) (binding),
        };
        final CommandBuilder builder = new CommandBuilder();
        byte[] command = builder.build((byte) 0x04, (byte) 0x44, syncBind);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, command);
        final byte[] realPacket = LanguageUtil.concat(packet, command);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }

    /**
     * Command 14/01, written to the characteristic directly with split() rather than through
     * writePacket, using whichever write type the characteristic last had.
     */
    @Override
    public void startFlash(int flashType, int flashVersion, int fileLength, int def) {
        // flashType, then flashVersion, fileLength and def as 32-bit values, least significant
        // byte first: 13 bytes in all. A flashVersion of 1000 becomes E8 03 00 00.
        final byte[] array = new byte[13];
        array[0] = (byte) flashType;
        array[1] = (byte) (flashVersion);
        array[2] = (byte) (flashVersion >> 8);
        array[3] = (byte) (flashVersion >> 16);
        array[4] = (byte) (flashVersion >> 24);
        array[5] = (byte) (fileLength);
        array[6] = (byte) (fileLength >> 8);
        array[7] = (byte) (fileLength >> 16);
        array[8] = (byte) (fileLength >> 24);
        array[9] = (byte) (def);
        array[10] = (byte) (def >> 8);
        array[11] = (byte) (def >> 16);
        array[12] = (byte) (def >> 24);
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte) 0x14, (byte) 0x01, array);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        final WriteRequest request = writeCharacteristic(writeCharacteristic, realPacket);
        request.with(dataSentCallback);
        request.split();
        request.enqueue();
        frameSequence++;
    }

    /**
     * Command 14/03 carrying file data: an 8-byte header of fileId, type, data length and
     * checksum, each 16 bits with the low byte first, followed by the data. Only the low 16 bits
     * of each value fit, so 300 data bytes give a length field of 2C 01. The write bypasses
     * WriteThread, and callback and errorCallback report its outcome.
     */
    @Override
    public void writeFile(int fileId, int type, byte[] bytes, final no.nordicsemi.android.ble.callback.SuccessCallback callback, final no.nordicsemi.android.ble.callback.FailCallback errorCallback) {
        final byte[] array = new byte[8 + bytes.length];
        array[0] = (byte) fileId;
        array[1] = (byte) (fileId >> 8);
        array[2] = (byte) type;
        array[3] = (byte) (type >> 8);
        array[4] = (byte) bytes.length;
        array[5] = (byte) (bytes.length >> 8);
        // The checksum covers the data bytes only, not the header.
        final int checkSum = LanguageUtil.checksum(bytes);
        array[6] = (byte) checkSum;
        array[7] = (byte) (checkSum >> 8);
        System.arraycopy(bytes, 0, array, 8, bytes.length);
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte) 0x14, (byte) 0x03, array);
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        // The packet is built before this check, but the return comes before the increment, so a
        // dropped file write leaves frameSequence unchanged.
        if (writeCharacteristic == null) {
            Logger.debug(TAG, "the bluetooth is not connected");
            return;
        }
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        WriteRequest request = writeCharacteristic(writeCharacteristic, realPacket);
        request.with(dataSentCallback);
        request.split();
        // 设置回调，在写请求成功完成时被调用。
        request.done(callback);
        // 设置回调，写请求失败时调用。
        request.fail(errorCallback);
        request.enqueue();
        frameSequence++;
    }

    /**
     * Command 14/05 with one byte, the low 8 bits of mode, numbered from frameSequence.
     */
    @Override
    public void setMode(int mode) {
        final CommandBuilder builder = new CommandBuilder();
        byte[] value = builder.build((byte) 0x14, (byte) 0x05, new byte[]{(byte) mode});
        final PacketBuilder pb = new PacketBuilder();
        byte[] packet = pb.buildHeader(frameSequence, value);
        final byte[] realPacket = LanguageUtil.concat(packet, value);
        getInstance().writePacket(realPacket);
        frameSequence++;
    }
}
