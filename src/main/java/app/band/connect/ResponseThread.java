package app.band.connect;

import android.os.Handler;

import app.band.protocol.PacketBuilder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Takes the frames the band notifies. isExpectedResponse tells whether a frame is the reply to the
 * frame in flight: a whole frame whose header carries PacketBuilder.FLAG_REPLY, while a reply is
 * awaited (cancel() starts the wait, a match ends it). Every frame, reply or not, is handed on to
 * the listeners by the worker through handler code 2. stopThread ends the worker; start starts a
 * new one.
 */
public class ResponseThread implements Runnable {

    /** ready: the reply to the frame in flight has come (true while nothing is awaited). */
    public static class State {
        public volatile boolean ready = true;
    }

    private final Handler handler;
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final State state = new State();
    private volatile Thread worker;

    public ResponseThread(Handler handler) {
        this.handler = handler;
    }

    public synchronized void start() {
        if (worker == null) {
            worker = new Thread(this, "ResponseThread");
            worker.start();
        }
    }

    public synchronized void stopThread() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        frames.clear();
    }

    public State getState() {
        return state;
    }

    public void cancel() {
        state.ready = false;
    }

    public boolean isExpectedResponse(byte[] frame) {
        if (worker != null) {
            frames.offer(frame);
        }
        int length = (frame[2] & 0xFF) << 8 | frame[3] & 0xFF;
        boolean reply = frame[0] == PacketBuilder.MAGIC
                && (frame[1] & PacketBuilder.FLAG_REPLY) != 0
                && frame.length == PacketBuilder.HEADER_LENGTH + length;
        if (reply && !state.ready) {
            state.ready = true;
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        try {
            while (worker == Thread.currentThread()) {
                handler.obtainMessage(2, frames.take()).sendToTarget();
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
