package app.band.protocol;

/**
 * Builds the command part of a frame: service byte, a reserved 0, command byte, the payload length
 * (two bytes, most significant first), then the payload. A null payload has length 0.
 */
public class CommandBuilder {

    public byte[] build(byte sid, byte id, byte[] payload) {
        int length = payload == null ? 0 : payload.length;
        byte[] command = new byte[5 + length];
        command[0] = sid;
        command[1] = 0x00;
        command[2] = id;
        command[3] = (byte) (length >> 8);
        command[4] = (byte) length;
        if (length > 0) {
            System.arraycopy(payload, 0, command, 5, length);
        }
        return command;
    }
}
