package app.band.protocol;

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
