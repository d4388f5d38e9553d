package app.band.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.band.connect.ResponseThread;
import app.band.util.LanguageUtil;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Test
    public void aFrameIsTheHeaderThenTheCommand() {
        byte[] command = new CommandBuilder().build((byte) 0x04, (byte) 0x44, new byte[]{1, 2});
        assertArrayEquals(new byte[]{0x04, 0, 0x44, 0, 2, 1, 2}, command);
        assertArrayEquals(new byte[]{0x02, 0, 0x2E, 0, 0}, new CommandBuilder().build((byte) 0x02, (byte) 0x2E, null));
        // magic, flags, command length, checksum of the command (4 + 0x44 + 2 + 1 + 2), sequence
        assertArrayEquals(new byte[]{(byte) 0xAB, 0, 0, 7, 0, 0x4D, 1, 2}, new PacketBuilder().buildHeader(0x0102, command));
    }

    @Test
    public void onlyTheReplyToTheFrameInFlightMatches() {
        ResponseThread responses = new ResponseThread(new Handler(Looper.getMainLooper()));
        byte[] command = new CommandBuilder().build((byte) 0x04, (byte) 0x41, new byte[]{80, 0});
        byte[] pushed = LanguageUtil.concat(new PacketBuilder().buildHeader(9, command), command);
        byte[] reply = pushed.clone();
        reply[1] = PacketBuilder.FLAG_REPLY;

        assertFalse(responses.isExpectedResponse(reply));
        responses.cancel();
        assertFalse(responses.isExpectedResponse(pushed));
        assertFalse(responses.isExpectedResponse(Arrays.copyOf(reply, reply.length - 1)));
        assertTrue(responses.isExpectedResponse(reply));
        assertFalse(responses.isExpectedResponse(reply));
    }
}
