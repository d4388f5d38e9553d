package app.band.protocol;

import app.band.util.LanguageUtil;

/**
 * Builds the 8-byte header that goes before each command:
 * <pre>
 * 0     MAGIC
 * 1     flags: 0 from the phone; the band sets FLAG_REPLY on the frame that answers a command
 * 2-3   length of the command part, most significant byte first
 * 4-5   LanguageUtil.checksum of the command part, most significant byte first
 * 6-7   sequence number, most significant byte first (a reply carries the number it answers)
 * </pre>
 * The command part follows from byte 8 (see CommandBuilder). The length lets the receiver join a
 * frame that arrives in several writes or notifications.
 */
public class PacketBuilder {

    public static final int HEADER_LENGTH = 8;
    public static final byte MAGIC = (byte) 0xAB;
    public static final byte FLAG_REPLY = 0x10;

    public byte[] buildHeader(int seq, byte[] command) {
        int length = command == null ? 0 : command.length;
        int checksum = LanguageUtil.checksum(command);
        return new byte[]{
                MAGIC,
                0x00,
                (byte) (length >> 8),
                (byte) length,
                (byte) (checksum >> 8),
                (byte) checksum,
                (byte) (seq >> 8),
                (byte) seq
        };
    }
}
