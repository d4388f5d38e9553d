/*
 * Receives either both finished bin images or a numeric error code and message.
 */
package app.dial.encode;

public interface EncodeCallback {
    void onSuccess(byte[] data1, byte[] data2);

    void onError(int code, String msg);
}
