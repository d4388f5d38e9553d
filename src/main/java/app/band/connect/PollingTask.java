package app.band.connect;

import android.os.Handler;

/**
 * Re-posts itself every 8 seconds while the connector is not ready, setting the target not running
 * each time; once ready it stops re-posting.
 */
public class PollingTask implements Runnable {

    private Handler handler;
    private WriteThread target;
    private ResponseThread connector;

    public PollingTask(WriteThread target, ResponseThread connector, Handler handler) {
        this.target = target;
        this.connector = connector;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A null connector throws here whenever target is set.
        if (target != null && !connector.getState().ready) {
            target.setRunning(false);
            handler.postDelayed(this, 8 * 1000);
        }
    }
}
