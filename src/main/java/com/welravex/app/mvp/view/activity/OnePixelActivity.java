/*
 * Opens a one-pixel window in the top-left corner, in a new task, and closes it whenever it
 * resumes with the screen on. While alive, it handles KeyValue events by opening the find-phone or
 * camera screen or by finishing itself, but only when it is the top activity in ActivityStack.
 * EventBus register in onCreate is paired with unregister in onDestroy.
 */
package com.welravex.app.mvp.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.welravex.app.base.ActivityStack;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.event.KeyValue;
import com.welravex.app.util.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class OnePixelActivity extends Activity {

    private AlertDialogBuilder dialog;

    /**
     * NEW_TASK allows starting it from a context that is not an Activity, and SINGLE_TOP keeps a
     * second copy from being created when one is already on top.
     */
    public static void start(Context context) {
        Intent it = new Intent(context, OnePixelActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.info(OnePixelActivity.class.getSimpleName(), "OnePixelActivity onCreate");
        EventBus.getDefault().register(this);
        //将窗口设置为位于左上角的1像素大小
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams attr = window.getAttributes();
        // Origin 0,0 together with Gravity START|TOP places the 1x1 window in the top-left corner.
        attr.x = 0;
        attr.y = 0;
        attr.height = 1;
        attr.width = 1;
        window.setAttributes(attr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyValue event) {
        // Events are ignored unless this instance is the top activity, so nothing opens from here
        // while another screen is in front. Unknown keys are ignored as well.
        if (null != event && ActivityStack.getInstance().getTopActivity().equals(this)) {
            String key = event.getKey();
            if (key.equals("receive_find_phone")) {
                FindPhoneActivity.start(this);
            } else if (key.equals("open_camera")) {
                CameraActivity.start(this);
            } else if (key.equals("close_onePixel")) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            /**
             * 判断当前屏幕是否亮屏，亮屏则关闭
             */
            PowerManager mPowerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // If the screen is already on, the activity ends at once, so it remains only while the
            // screen is off. If the check throws, the activity stays open.
            boolean isScreenOn = mPowerManager.isScreenOn();
            if (isScreenOn) {
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
