package app.band.protocol;

import java.util.UUID;

/**
 * The band's Bluetooth identifiers: the service it advertises, and the GATT service with the
 * characteristic the phone writes frames to and the one the band notifies frames on.
 */
public class BleUuids {

    public static final UUID SCAN_SERVICE_UUID = UUID.fromString("0000fef0-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
}
