package app.band.connect;

import android.os.Handler;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends the queued frames one at a time through the handler and waits for each to be answered.
 * For every frame it posts 3 (the reply to the frame before no longer counts), 4 (drop a pending
 * timeout), 1 (write the frame) and 5 (arm the reply timeout), then waits until
 * setAcknowledged(true) (its reply came) or setRunning(false) (the timeout fired). An unanswered
 * frame is posted as 6 (a failure) and dropped. stopThread ends the worker and drops what is
 * queued; start starts a new one.
 */
public class WriteThread implements Runnable {

    private final Handler handler;
    private final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
    private volatile Thread worker;
    private boolean acknowledged;
    private boolean running;

    public WriteThread(Handler handler) {
        this.handler = handler;
    }

    public synchronized void start() {
        if (worker == null) {
            worker = new Thread(this, "WriteThread");
            worker.start();
        }
    }

    public synchronized void stopThread() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        packets.clear();
    }

    public void addPacket(byte[] packet) {
        packets.offer(packet);
    }

    public synchronized void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
        notifyAll();
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
        notifyAll();
    }

    @Override
    public void run() {
        try {
            while (worker == Thread.currentThread()) {
                byte[] packet = packets.take();
                synchronized (this) {
                    acknowledged = false;
                    running = true;
                    handler.sendEmptyMessage(3);
                    handler.sendEmptyMessage(4);
                    handler.obtainMessage(1, packet).sendToTarget();
                    handler.sendEmptyMessage(5);
                    while (running && !acknowledged) {
                        wait();
                    }
                    if (!acknowledged) {
                        handler.sendEmptyMessage(6);
                    }
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
