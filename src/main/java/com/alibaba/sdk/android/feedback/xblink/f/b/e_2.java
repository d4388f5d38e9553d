/*
 * Receiver tied to a d_2 that passes a broadcast's sourceId, fromId and data to that d_2.
 */
package com.alibaba.sdk.android.feedback.xblink.f.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class e_2 extends BroadcastReceiver {
    final d_2 a;

    e_2(d_2 manager) {
        this.a = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String sourceId;
        String data;
        String fromId;
        if (intent != null) {
            sourceId = intent.getStringExtra("sourceId");
            data = intent.getStringExtra("data");
            fromId = intent.getStringExtra("fromId");
            // The broadcast is forwarded only when its action matches and its sourceId is already
            // in the d_2's f collection; anything else is dropped without a result.
            if ("com.alibaba.mobileim.ui.windvane.h5notify".equals(intent.getAction()) && this.a.f.contains(sourceId)) {
                d_2.access$3400(this.a, sourceId, fromId, data);
            }
        }
    }
}
