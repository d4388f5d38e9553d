/* STAND-IN for the WelraVex band, a device that cannot be had here; the class comment says how it works. */
package stub.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.band.protocol.BleUuids;
import app.band.protocol.CommandBuilder;
import app.band.protocol.PacketBuilder;
import app.band.util.LanguageUtil;

/**
 * STAND-IN for the WelraVex band, the device the app talks to, which cannot be had here. It runs
 * on Robolectric's Bluetooth shadows, so the real Nordic BLE and scanner libraries and the app's
 * BleConnectionManager run on top of it.
 * <ul>
 * <li>Radio: while switched on and not connected it advertises every 500 ms (flags, the
 * BleUuids.SCAN_SERVICE_UUID service and its name) to each running LE scan: the scans of
 * BluetoothLeScanner (ShadowBluetoothLeScanner) and the legacy startLeScan ones. A phone that has
 * seen it knows its name.</li>
 * <li>GATT: ShadowBluetoothDevice's connection interceptor hands it each connectGatt. It accepts
 * the link, exposes BleUuids.SERVICE_UUID with the write characteristic (write, write without
 * response) and the notify characteristic (with its CCCD), sees every write through the GATT
 * callback it puts in front of the app's, and notifies only once notifications are on. A GATT
 * the phone closes is a lost link; then it advertises again. A connect made while it is off waits
 * and gets the link once it is switched on, unless the phone closed it.</li>
 * <li>Protocol: it joins the written bytes into frames (PacketBuilder's header says the length),
 * drops frames that are not whole or whose checksum is wrong, and answers each command with one
 * frame marked PacketBuilder.FLAG_REPLY that carries the command's sequence number: data for the
 * queries (device info, battery, settings, bind, history, file transfer), the command itself
 * (empty) for the rest. Settings it is sent are kept and read back by 02/2E.</li>
 * <li>Data: history and live values come from the data file band.txt next to this class.</li>
 * <li>Files: 14/01 starts a file in a flash slot (0-9), 14/03 carries its chunks; received files
 * are kept. Slots go in pairs (0/1, 2/3, ...): the reply to a chunk says 1 received, 2 the pair's
 * second file complete (installed), 0 refused.</li>
 * <li>Firmware upgrade: after 01/10 the band's bootloader runs. It advertises as "DfuTarg" at the
 * band's address + 1 and speaks Nordic's Secure DFU: the init packet (the stand-in's own format:
 * the image's length, 32 bits LSB first) and the image come in objects that are created, written,
 * checked by CRC-32 and executed. Once the whole image is executed it keeps the image, starts it
 * (the link drops) and is the band again, reporting the version that the image names.</li>
 * <li>Buttons: find phone, camera shutter (while the camera is open), reject call (while a call
 * is shown).</li>
 * </ul>
 */
public class Band {

    public static final String DATA = "stub/band/band.txt";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL = 500;
    private static final long ANSWER_DELAY = 10;

    /** Settings blocks as the 02/2F dump lists them: service, command, length (-1: none sets it). */
    private static final int[][] SETTINGS = {
            {0x02, 0x21, 25}, {0x02, 0x25, 8}, {0x02, 0x23, 8}, {0x06, 0x65, 1}, {0x06, 0x64, 5},
            {0x09, 0x92, 6}, {0x02, 0x27, 4}, {0x02, 0x28, 8}, {-1, -1, 4}, {-1, -1, 2}, {0x04, 0x4A, 3}};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Map<String, List<String[]>> data = new HashMap<>();
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic writeCharacteristic;
    private final BluetoothGattCharacteristic notifyCharacteristic;

    private boolean on;
    private Link link;
    private int mtu = 23;
    private int sequence;
    private long sendAt;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final List<byte[]> commands = new ArrayList<>();
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private final List<byte[]> files = new ArrayList<>();
    private ByteArrayOutputStream file;
    private int fileIndex;
    private int fileLength;
    private byte[] boundPhone;
    private boolean cameraOpen;
    private boolean callShown;
    private boolean dfu;
    private boolean refuseFiles;
    private String notification;
    private BluetoothGatt waiting;

    /** A band with the data of the file DATA, switched on. */
    public Band(Context context) {
        this(context, DATA);
    }

    public Band(Context context, String dataResource) {
        read(dataResource);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(value("address"));
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        service = new BluetoothGattService(BleUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writeCharacteristic = new BluetoothGattCharacteristic(BleUuids.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(BleUuids.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writeCharacteristic);
        service.addCharacteristic(notifyCharacteristic);
        switchOn();
    }

    // ---- what the host sees and does ----

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isConnected() {
        return link != null;
    }

    /** The whole frames the phone wrote, in order. */
    public List<byte[]> getCommands() {
        return commands;
    }

    /** The files received by 14/01 and 14/03, by file index. */
    public List<byte[]> getFiles() {
        return files;
    }

    public String getNotification() {
        return notification;
    }

    public boolean isInDfu() {
        return dfu;
    }

    /** On again: a phone's connect still waiting for the band gets the link. */
    public void switchOn() {
        if (!on) {
            on = true;
            handler.postDelayed(this::tick, ADVERTISING_INTERVAL);
            BluetoothGatt gatt = waiting;
            waiting = null;
            if (gatt != null && !Shadow.<ShadowBluetoothGatt>extract(gatt).isClosed()) {
                onNewGattConnection(gatt);
            }
        }
    }

    /** The radio goes off: a connected phone loses the link (status 8, timeout). */
    public void switchOff() {
        on = false;
        handler.removeCallbacksAndMessages(null);
        if (link != null) {
            Link lost = link;
            link = null;
            lost.app.onConnectionStateChange(lost.gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    public void pressFindPhone() {
        send(frame(0x05, 0x51, null, -1));
    }

    public void pressCameraShutter() {
        if (cameraOpen) {
            send(frame(0x04, 0x47, null, -1));
        }
    }

    public void pressRejectCall() {
        if (callShown) {
            callShown = false;
            send(frame(0x0D, 0x02, null, -1));
        }
    }

    // ---- radio ----

    private void tick() {
        if (link != null && Shadow.<ShadowBluetoothGatt>extract(link.gatt).isClosed()) {
            link = null;
        }
        if (link == null && adapter.isEnabled()) {
            if (dfu) {
                advertiseBootloader();
            } else {
                advertise();
            }
        }
        handler.postDelayed(this::tick, ADVERTISING_INTERVAL);
    }

    private void advertise() {
        byte[] name = value("name").getBytes(StandardCharsets.UTF_8);
        UUID uuid = BleUuids.SCAN_SERVICE_UUID;
        int shortUuid = (int) (uuid.getMostSignificantBits() >>> 32) & 0xFFFF;
        ByteBuffer adv = ByteBuffer.allocate(7 + 2 + name.length);
        adv.put(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) shortUuid, (byte) (shortUuid >> 8)});
        adv.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        byte[] record = adv.array();
        int rssi = -60;
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            shadowOf(device).setName(value("name"));
            callback.onLeScan(device, rssi, record);
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(device,
                ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(((ShadowBluetoothLeScanner) Shadow.extract(scanner)).getActiveScans())) {
            if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                shadowOf(device).setName(value("name"));
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, android.bluetooth.le.ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    private void onNewGattConnection(BluetoothGatt gatt) {
        if (!on && !dfu) {
            // the phone's direct connect waits for the band until the phone gives it up
            waiting = gatt;
        }
        if (!on || link != null || dfu || !adapter.isEnabled()) {
            return;
        }
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Link accepted = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(accepted);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        notifyCharacteristic.getDescriptor(CCCD).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        link = accepted;
        mtu = 23;
        incoming.reset();
        // The link comes up: the shadow's connect() marks the GATT connected and reports it.
        handler.postDelayed(() -> {
            if (link == accepted) {
                gatt.connect();
            }
        }, 50);
    }

    /**
     * Stands between the GATT and the app's callback: it reads what the phone writes and hands
     * every event on later on the main looper, as the Bluetooth stack does from its own thread.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
                link = null;
            }
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue().clone();
            handler.post(() -> app.onCharacteristicWrite(g, c, status));
            if (link == this) {
                receive(written);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            handler.post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> app.onDescriptorRead(g, d, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            mtu = Math.min(newMtu, 247);
            handler.post(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            handler.post(() -> app.onConnectionUpdated(g, interval, latency, timeout, status));
        }
    }

    // ---- frames ----

    private void receive(byte[] bytes) {
        incoming.write(bytes, 0, bytes.length);
        byte[] buffer = incoming.toByteArray();
        if (buffer[0] != PacketBuilder.MAGIC) {
            incoming.reset();
            return;
        }
        if (buffer.length < PacketBuilder.HEADER_LENGTH) {
            return;
        }
        int length = (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
        int total = PacketBuilder.HEADER_LENGTH + length;
        if (buffer.length < total) {
            return;
        }
        incoming.reset();
        byte[] frame = Arrays.copyOf(buffer, total);
        byte[] command = Arrays.copyOfRange(frame, PacketBuilder.HEADER_LENGTH, total);
        int checksum = (frame[4] & 0xFF) << 8 | frame[5] & 0xFF;
        if (length >= 5 && checksum == LanguageUtil.checksum(command)) {
            commands.add(frame);
            answer(frame, command);
        }
    }

    private void answer(byte[] frame, byte[] command) {
        int seq = (frame[6] & 0xFF) << 8 | frame[7] & 0xFF;
        int sid = command[0] & 0xFF;
        int id = command[2] & 0xFF;
        byte[] payload = Arrays.copyOfRange(command, 5, command.length);
        int key = sid << 8 | id;
        switch (key) {
            case 0x0110: // enter firmware upgrade
                dfu = true;
                enterBootloader();
                send(frame(0x01, 0x11, null, seq));
                break;
            case 0x0112: // device information
                String[] version = value("firmware").split("\\.");
                String[] address = value("address").split(":");
                int channel = Integer.parseInt(value("channel"));
                send(frame(0x01, 0x13, new byte[]{
                        (byte) Integer.parseInt(version[0]), (byte) Integer.parseInt(version[1]),
                        (byte) Integer.parseInt(version[2]), (byte) Integer.parseInt(value("platform")),
                        (byte) Integer.parseInt(address[3], 16), (byte) Integer.parseInt(address[4], 16),
                        (byte) Integer.parseInt(address[5], 16), setting(0x0227)[0],
                        (byte) (channel >> 8), (byte) channel}, seq));
                break;
            case 0x022E: // settings read back
                ByteArrayOutputStream dump = new ByteArrayOutputStream();
                for (int[] block : SETTINGS) {
                    dump.write(block[0] < 0 ? new byte[block[2]] : setting(block[0] << 8 | block[1]), 0, block[2]);
                }
                send(frame(0x02, 0x2F, dump.toByteArray(), seq));
                break;
            case 0x0440: // battery
                send(frame(0x04, 0x41, new byte[]{(byte) Integer.parseInt(value("battery")), 0}, seq));
                break;
            case 0x0442: // unbind
                boundPhone = null;
                send(frame(sid, id, null, seq));
                break;
            case 0x0444: // bind: 6 zero bytes, the phone's address, the mode
                byte[] phone = Arrays.copyOfRange(payload, 6, 12);
                int status = boundPhone == null || Arrays.equals(boundPhone, phone) ? 0 : 1;
                if (status == 0) {
                    boundPhone = phone;
                }
                send(frame(0x04, 0x45, new byte[]{(byte) status}, seq));
                break;
            case 0x0446:
            case 0x0448:
                cameraOpen = id == 0x46;
                send(frame(sid, id, null, seq));
                break;
            case 0x0550: // find the band
                send(frame(sid, id, null, seq));
                break;
            case 0x0660: // message: type, then UTF-16LE text; type 0 is a ringing call
                if (payload.length > 0 && (payload[0] == 0x00 || payload[0] == 0x0F || payload[0] == 0x10)) {
                    callShown = payload[0] == 0x00;
                }
                notification = new String(payload, 1, Math.max(payload.length - 1, 0), StandardCharsets.UTF_16LE);
                send(frame(sid, id, null, seq));
                break;
            case 0x0AA0: // history: sub-type, yy, MM, dd (, HH, mm, ss)
                history(payload, seq);
                break;
            case 0x1401: // file start: index, version, length, 0 (32 bits each, LSB first)
                ByteBuffer start = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                fileIndex = payload[0] & 0xFF;
                int fileVersion = start.getInt(1);
                fileLength = start.getInt(5);
                file = new ByteArrayOutputStream();
                while (files.size() <= fileIndex) {
                    files.add(new byte[0]);
                }
                send(frame(0x14, 0x02, ByteBuffer.allocate(6).put((byte) fileIndex).putInt(fileVersion).put((byte) 1).array(), seq));
                break;
            case 0x1403: // chunk: total, index, length, checksum (16 bits, LSB first), data
                ByteBuffer chunk = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                byte[] bytes = Arrays.copyOfRange(payload, 8, 8 + (chunk.getShort(4) & 0xFFFF));
                int result = 0;
                if (file != null && (chunk.getShort(6) & 0xFFFF) == LanguageUtil.checksum(bytes)) {
                    file.write(bytes, 0, bytes.length);
                    files.set(fileIndex, file.toByteArray());
                    result = chunkStatus();
                }
                send(frame(0x14, 0x04, new byte[]{payload[0], payload[1], payload[2], payload[3], (byte) result}, seq));
                break;
            case 0x1405: // transfer mode: answered with the flash version
                send(frame(0x14, 0x06, ByteBuffer.allocate(5).put(payload.length > 0 ? payload[0] : 0)
                        .putInt(Integer.parseInt(value("flash"))).array(), seq));
                break;
            default:
                for (int[] block : SETTINGS) {
                    if (key == (block[0] << 8 | block[1])) {
                        settings.put(key, Arrays.copyOf(payload, block[2]));
                    }
                }
                send(frame(sid, id, null, seq));
        }
    }

    /** From now on the band's flash refuses the chunks it is sent (status 0). */
    public void refuseFiles() {
        refuseFiles = true;
    }

    private int chunkStatus() {
        if (refuseFiles) {
            return 0;
        }
        return fileIndex % 2 == 1 && file.size() >= fileLength ? 2 : 1;
    }

    private byte[] setting(int key) {
        for (int[] block : SETTINGS) {
            if (key == (block[0] << 8 | block[1])) {
                return settings.containsKey(key) ? settings.get(key) : new byte[block[2]];
            }
        }
        return new byte[0];
    }

    /** Sub-type 1 sleep of the night starting that day (A2), 2 steps (A3), 3 heart rates (A4), 4 now. */
    private void history(byte[] payload, int seq) {
        int type = payload[0];
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2000 + payload[1], payload[2] - 1, payload[3]);
        Calendar today = Calendar.getInstance();
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        String back = String.valueOf(Math.round((midnight.getTimeInMillis() - day.getTimeInMillis()) / 86400000.0));
        byte[] date = {payload[1], payload[2], payload[3]};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int room = mtu - 3 - PacketBuilder.HEADER_LENGTH - 5;
        if (type == 1) {
            String[] night = line("sleep", back);
            if (night != null) {
                out.write(date, 0, 3);
                for (int i = 2; i < night.length && out.size() + 3 <= room; i++) {
                    String[] part = night[i].split("[@:]");
                    out.write(Integer.parseInt(part[0]));
                    out.write(Integer.parseInt(part[1]));
                    out.write(Integer.parseInt(part[2]));
                }
            }
            send(frame(0x0A, 0xA2, out.toByteArray(), seq));
        } else if (type == 2) {
            String[] steps = line("steps", back);
            if (steps != null) {
                ByteBuffer hours = ByteBuffer.allocate(100).put(date).put((byte) (steps.length - 3));
                int sum = 0;
                for (int hour = 0; hour < 24; hour++) {
                    sum += hour + 2 < steps.length ? Integer.parseInt(steps[hour + 2]) : 0;
                    hours.putInt(sum);
                }
                out.write(hours.array(), 0, 100);
            }
            send(frame(0x0A, 0xA3, out.toByteArray(), seq));
        } else if (type == 3) {
            String[] rates = line("heart", back);
            for (int i = 2; rates != null && i < rates.length && out.size() + 7 <= room; i++) {
                String[] part = rates[i].split("[=:]");
                out.write(date, 0, 3);
                out.write(Integer.parseInt(part[0]));
                out.write(Integer.parseInt(part[1]));
                out.write(0);
                out.write(Integer.parseInt(part[2]));
            }
            send(frame(0x0A, 0xA4, out.toByteArray(), seq));
        } else {
            live(seq);
        }
    }

    /** The values of now: oxygen answers; steps, blood pressure, temperature and sports follow. */
    private void live(int seq) {
        send(frame(0x0A, 0xA5, new byte[]{(byte) Integer.parseInt(value("oxygen"))}, seq));
        String[] steps = line("steps", "0");
        int today = 0;
        for (int i = 2; steps != null && i < steps.length; i++) {
            today += Integer.parseInt(steps[i]);
        }
        String[] activity = value("activity").split(" ");
        send(frame(0x0A, 0xAB, ByteBuffer.allocate(12).putInt(today).putFloat(Float.parseFloat(activity[0]))
                .putFloat(Float.parseFloat(activity[1])).array(), -1));
        String[] blood = value("blood").split(" ");
        send(frame(0x0A, 0xB1, new byte[]{(byte) Integer.parseInt(blood[0]), (byte) Integer.parseInt(blood[1])}, -1));
        String[] temperature = value("temperature").split(" ");
        send(frame(0x12, 0x03, ByteBuffer.allocate(8).putFloat(Float.parseFloat(temperature[0]))
                .putFloat(Float.parseFloat(temperature[1])).array(), -1));
        ByteArrayOutputStream sports = new ByteArrayOutputStream();
        int room = mtu - 3 - PacketBuilder.HEADER_LENGTH - 5;
        for (String[] sport : data.getOrDefault("sport", new ArrayList<>())) {
            if (sports.size() + 16 > room) {
                break;
            }
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(sport[1]));
            String[] start = sport[2].split(":");
            String[] end = sport[3].split(":");
            ByteBuffer record = ByteBuffer.allocate(16).put(new byte[]{
                    (byte) (day.get(Calendar.YEAR) - 2000), (byte) (day.get(Calendar.MONTH) + 1),
                    (byte) day.get(Calendar.DAY_OF_MONTH), (byte) Integer.parseInt(start[0]),
                    (byte) Integer.parseInt(start[1]), (byte) Integer.parseInt(end[0]),
                    (byte) Integer.parseInt(end[1]), (byte) Integer.parseInt(sport[4])})
                    .putInt(Integer.parseInt(sport[5]));
            record.order(ByteOrder.LITTLE_ENDIAN).putFloat(Float.parseFloat(sport[6]));
            sports.write(record.array(), 0, 16);
        }
        send(frame(0x0A, 0xAC, sports.toByteArray(), -1));
    }

    /** A frame of the band's: a reply to sequence number seq, or one of its own when seq is -1. */
    private byte[] frame(int sid, int id, byte[] payload, int seq) {
        byte[] command = new CommandBuilder().build((byte) sid, (byte) id, payload);
        byte[] header = new PacketBuilder().buildHeader(seq < 0 ? sequence++ : seq, command);
        header[1] = seq < 0 ? 0 : PacketBuilder.FLAG_REPLY;
        return LanguageUtil.concat(header, command);
    }

    /** Notifies the frame after the ones before it, if the phone has notifications on. */
    private void send(byte[] frame) {
        Link target = link;
        sendAt = Math.max(sendAt, SystemClock.uptimeMillis()) + ANSWER_DELAY;
        handler.postAtTime(() -> {
            if (target != null && link == target && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                    notifyCharacteristic.getDescriptor(CCCD).getValue())) {
                notifyCharacteristic.setValue(frame);
                target.app.onCharacteristicChanged(target.gatt, notifyCharacteristic, frame);
            }
        }, sendAt);
    }

    // ---- firmware upgrade: the bootloader (Nordic Secure DFU) ----

    private static final UUID DFU_SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    private static final UUID DFU_CONTROL_POINT = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    private static final UUID DFU_PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private static final int[] DFU_MAX_OBJECT_SIZE = {0, 256, 4096};
    /** From the answer to the last execute to the reset that drops the link. */
    private static final long DFU_RESET_TIME = 500;
    private static final int DFU_SUCCESS = 1, DFU_NOT_SUPPORTED = 2, DFU_INVALID_OBJECT = 5;

    private BluetoothDevice bootloader;
    private BootloaderLink bootloaderLink;
    private BluetoothGattCharacteristic controlPoint;
    /** The init packet (object type 1) and the image (type 2) received; executed: the image's bytes executed. */
    private final ByteArrayOutputStream[] dfuObjects = {null, new ByteArrayOutputStream(), new ByteArrayOutputStream()};
    private int dfuType = 1;
    private int executed;
    private int imageLength = -1;
    private int receiptEvery;
    private int packets;
    private byte[] firmware;

    /** The image the band runs since its last upgrade, or null. */
    public byte[] getFirmware() {
        return firmware;
    }

    /** The bootloader shows up at the band's address + 1 and waits for its link. */
    private void enterBootloader() {
        if (bootloader == null) {
            String address = value("address");
            int last = (Integer.parseInt(address.substring(address.length() - 2), 16) + 1) & 0xFF;
            bootloader = adapter.getRemoteDevice(address.substring(0, address.length() - 2) + String.format("%02X", last));
            shadowOf(bootloader).setGattConnectionInterceptor(this::onBootloaderConnection);
        }
        shadowOf(bootloader).setName("DfuTarg");
    }

    private void advertiseBootloader() {
        if (bootloaderLink != null) {
            return;
        }
        byte[] name = "DfuTarg".getBytes(StandardCharsets.UTF_8);
        ByteBuffer adv = ByteBuffer.allocate(7 + 2 + name.length);
        adv.put(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x59, (byte) 0xFE});
        adv.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(bootloader, -60, adv.array());
        }
    }

    private void onBootloaderConnection(BluetoothGatt gatt) {
        if (!on || !dfu || bootloaderLink != null || !adapter.isEnabled()) {
            return;
        }
        BluetoothGattService dfuService = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        controlPoint = new BluetoothGattCharacteristic(DFU_CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        controlPoint.getDescriptor(CCCD).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        dfuService.addCharacteristic(controlPoint);
        dfuService.addCharacteristic(new BluetoothGattCharacteristic(DFU_PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BootloaderLink accepted = new BootloaderLink(gatt, shadow.getGattCallback());
        shadow.setGattCallback(accepted);
        shadow.addDiscoverableService(dfuService);
        shadow.allowCharacteristicNotification(controlPoint);
        bootloaderLink = accepted;
        handler.postDelayed(() -> {
            if (bootloaderLink == accepted) {
                gatt.connect();
            }
        }, 50);
    }

    /** The bootloader's side of the DFU link: events go on to the phone later, on the main looper. */
    private class BootloaderLink extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        BootloaderLink(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && bootloaderLink == this) {
                bootloaderLink = null;
            }
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            handler.post(() -> app.onMtuChanged(g, Math.min(newMtu, 247), status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue().clone();
            handler.post(() -> app.onCharacteristicWrite(g, c, status));
            if (bootloaderLink == this) {
                if (DFU_PACKET.equals(c.getUuid())) {
                    onDfuPacket(written);
                } else {
                    onDfuCommand(written);
                }
            }
        }
    }

    private synchronized void onDfuPacket(byte[] bytes) {
        dfuObjects[dfuType].write(bytes, 0, bytes.length);
        if (receiptEvery > 0 && ++packets % receiptEvery == 0) {
            dfuAnswer(3, DFU_SUCCESS, checksum());
        }
    }

    /** Control point: 01 create (type, size), 02 receipts every n packets, 03 checksum, 04 execute, 06 select (type). */
    private synchronized void onDfuCommand(byte[] command) {
        ByteBuffer in = ByteBuffer.wrap(command).order(ByteOrder.LITTLE_ENDIAN);
        switch (command[0]) {
            case 0x01:
                dfuType = command[1];
                if (dfuType == 1) {
                    dfuObjects[1].reset();
                    dfuObjects[2].reset();
                    executed = 0;
                } else {
                    byte[] kept = Arrays.copyOf(dfuObjects[2].toByteArray(), executed);
                    dfuObjects[2].reset();
                    dfuObjects[2].write(kept, 0, kept.length);
                }
                dfuAnswer(1, DFU_SUCCESS, new byte[0]);
                break;
            case 0x02:
                receiptEvery = in.getShort(1) & 0xFFFF;
                packets = 0;
                dfuAnswer(2, DFU_SUCCESS, new byte[0]);
                break;
            case 0x03:
                dfuAnswer(3, DFU_SUCCESS, checksum());
                break;
            case 0x04:
                byte[] init = dfuObjects[1].toByteArray();
                if (dfuType == 1) {
                    imageLength = init.length >= 4 ? ByteBuffer.wrap(init).order(ByteOrder.LITTLE_ENDIAN).getInt() : -1;
                    dfuAnswer(4, imageLength > 0 ? DFU_SUCCESS : DFU_INVALID_OBJECT, new byte[0]);
                } else {
                    executed = dfuObjects[2].size();
                    dfuAnswer(4, DFU_SUCCESS, new byte[0]);
                    if (executed >= imageLength) {
                        startFirmware(dfuObjects[2].toByteArray());
                    }
                }
                break;
            case 0x06:
                dfuType = command[1];
                dfuAnswer(6, DFU_SUCCESS, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(DFU_MAX_OBJECT_SIZE[dfuType]).array(), checksum());
                break;
            default:
                dfuAnswer(command[0], DFU_NOT_SUPPORTED, new byte[0]);
        }
    }

    /** The offset and the CRC-32 of what was received of the current object type, 32 bits each, LSB first. */
    private byte[] checksum() {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] received = dfuObjects[dfuType].toByteArray();
        crc.update(received);
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(received.length).putInt((int) crc.getValue()).array();
    }

    /** Notifies the answer 60, opcode, result, values, if the phone has notifications on. */
    private void dfuAnswer(int opcode, int result, byte[]... values) {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(0x60);
        answer.write(opcode);
        answer.write(result);
        for (byte[] value : values) {
            answer.write(value, 0, value.length);
        }
        BootloaderLink target = bootloaderLink;
        BluetoothGattCharacteristic point = controlPoint;
        handler.post(() -> {
            if (target != null && bootloaderLink == target && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                    point.getDescriptor(CCCD).getValue())) {
                point.setValue(answer.toByteArray());
                target.app.onCharacteristicChanged(target.gatt, point, answer.toByteArray());
            }
        });
    }

    /** Keeps the image and resets into it, after its answer has gone out: the DFU link drops and the band runs the version the image names. */
    private void startFirmware(byte[] image) {
        firmware = image;
        java.util.regex.Matcher version = java.util.regex.Pattern.compile("firmware (\\d+\\.\\d+\\.\\d+)")
                .matcher(new String(image, StandardCharsets.ISO_8859_1));
        if (version.find()) {
            data.put("firmware", new ArrayList<>(Arrays.asList(new String[][]{{"firmware", version.group(1)}})));
        }
        dfu = false;
        BootloaderLink done = bootloaderLink;
        handler.postDelayed(() -> {
            bootloaderLink = null;
            done.app.onConnectionStateChange(done.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }, DFU_RESET_TIME);
    }

    // ---- data file ----

    private void read(String resource) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Band.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8))) {
            String text;
            while ((text = reader.readLine()) != null) {
                text = text.replaceAll("#.*", "").trim();
                if (!text.isEmpty()) {
                    String[] words = text.split("\\s+");
                    data.computeIfAbsent(words[0], k -> new ArrayList<>()).add(words);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String value(String key) {
        String[] words = data.get(key).get(0);
        return String.join(" ", Arrays.copyOfRange(words, 1, words.length));
    }

    private String[] line(String key, String day) {
        for (String[] words : data.getOrDefault(key, new ArrayList<>())) {
            if (words[1].equals(day)) {
                return words;
            }
        }
        return null;
    }
}
