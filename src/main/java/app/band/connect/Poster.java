package app.band.connect;

import android.os.Handler;

/**
 * Accepts a Handler but keeps nothing.
 */
public class Poster {

    public Poster(Handler handler) {
    }
}
