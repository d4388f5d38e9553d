package app.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.band.connect.AutoConnector;
import app.band.connect.HealthSyncManager;
import app.band.connect.ResponseThread;
import app.band.connect.WriteThread;
import stub.band.Band;

/**
 * Test rig: the phone's Bluetooth on, the band stand-in switched on, fresh app singletons, the
 * link's events and data recorded, and time driven on the main looper while the link's worker
 * threads catch up at every step.
 */
public class BandRig implements BleEventListener {

    public final Context context = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter;
    public final Band band;
    public final BleController ble;
    public final List<String> events = new ArrayList<>();
    public final List<byte[]> frames = new ArrayList<>();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    public BandRig() {
        try {
            Object old = field(BleConnectionManager.class, "instance").get(null);
            if (old != null) {
                ((WriteThread) field(BleConnectionManager.class, "writeThread").get(old)).stopThread();
                ((ResponseThread) field(BleConnectionManager.class, "responseThread").get(old)).stopThread();
            }
            for (Class<?> single : new Class<?>[]{BleConnectionManager.class, AutoConnector.class, HealthSyncManager.class}) {
                field(single, "instance").set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        band = new Band(context);
        ble = BleConnectionManager.getInstance(context);
        ble.init();
        ble.addListener(this);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public void connect() {
        ble.connectDevice(band.getDevice());
        run(3000);
        assertEquals(BluetoothProfile.STATE_CONNECTED, ble.getState());
    }

    /** Runs the main looper for ms of simulated time, task by task. */
    public void run(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        settle();
        while (SystemClock.uptimeMillis() < end) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            long to = next > SystemClock.uptimeMillis() && next <= end ? next : end;
            looper.idleFor(Duration.ofMillis(to - SystemClock.uptimeMillis()));
            settle();
        }
    }

    /** Until the worker threads wait for the main thread and the main looper has nothing due. */
    private void settle() {
        long deadline = System.currentTimeMillis() + 10_000;
        looper.idle();
        while (!(workersWaiting() && looper.isIdle())) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the link's threads did not settle");
            }
            Thread.yield();
            looper.idle();
        }
    }

    /**
     * The write worker waits for a frame with none queued, or for the answer to the frame in
     * flight with neither the answer nor the timeout given; the response worker waits for a frame
     * with none queued.
     */
    private boolean workersWaiting() {
        try {
            Object write = field(BleConnectionManager.class, "writeThread").get(ble);
            Object response = field(BleConnectionManager.class, "responseThread").get(ble);
            synchronized (write) {
                Thread worker = (Thread) field(WriteThread.class, "worker").get(write);
                boolean awaiting = field(WriteThread.class, "running").getBoolean(write)
                        && !field(WriteThread.class, "acknowledged").getBoolean(write);
                if (worker != null && !(waitingIn(worker, "take") ? empty(write, WriteThread.class, "packets")
                        : waitingIn(worker, "wait") && awaiting)) {
                    return false;
                }
            }
            Thread worker = (Thread) field(ResponseThread.class, "worker").get(response);
            return worker == null || waitingIn(worker, "take") && empty(response, ResponseThread.class, "frames");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean waitingIn(Thread thread, String method) {
        if (thread.getState() != Thread.State.WAITING) {
            return false;
        }
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getMethodName().equals(method)) {
                return thread.getState() == Thread.State.WAITING;
            }
        }
        return false;
    }

    private static boolean empty(Object owner, Class<?> type, String queue) throws ReflectiveOperationException {
        return ((Collection<?>) field(type, queue).get(owner)).isEmpty();
    }

    /** "sid/id" of each frame the band got, in order. */
    public List<String> commands() {
        List<String> keys = new ArrayList<>();
        for (byte[] frame : band.getCommands()) {
            keys.add(key(frame));
        }
        return keys;
    }

    /** The frames handed to the listeners whose command is sid/id. */
    public List<byte[]> received(String key) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] frame : frames) {
            if (key(frame).equals(key)) {
                found.add(frame);
            }
        }
        return found;
    }

    static String key(byte[] frame) {
        return String.format("%02X/%02X", frame[8], frame[10]);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        events.add("connected");
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        events.add("disconnected");
    }

    @Override
    public void onConnectFailed(BluetoothDevice device) {
        events.add("disconnecting");
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device) {
        events.add("connecting");
    }

    @Override
    public void onDataReceived(byte[] data) {
        frames.add(data);
    }
}
