/*
 * Applies WheelView actions posted as messages, chosen by the message's what code: 1000 redraws
 * the view, 2000 starts a smooth scroll in FLING mode, 3000 calls the view's c method, and any
 * other code is ignored.
 */
package app.wheel;

import android.os.Handler;
import android.os.Message;

import com.contrarywind.view.WheelView;

public final class WheelHandler extends Handler {
    private final WheelView wheelView;

    public WheelHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                wheelView.invalidate();
                break;
            case 2000:
                wheelView.smoothScroll(WheelView.ACTION.FLING);
                break;
            case 3000:
                wheelView.c();
                break;
            default:
                break;
        }
    }
}
