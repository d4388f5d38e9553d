package app.band.connect;

/**
 * Plain holder of a packet's integer code and raw bytes.
 */
public class SyncPacket {

    public int code;
    public byte[] data;
}
