/*
 * XORs all bytes into a 0xFF seed, giving 0..255; empty input gives 255.
 */
package app.dial.encode;

public class XorChecksum {

    public static int compute(byte[] in) {
        byte sum = -1;

        for (byte b : in) {
            sum ^= b;
        }

        return sum & 0xFF;
    }

}
