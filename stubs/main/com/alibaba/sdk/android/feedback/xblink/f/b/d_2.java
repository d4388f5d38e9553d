/*
 * Plain stand-in for the Alibaba feedback SDK (not served): the hub for the notifications its
 * feedback web page broadcasts. It registers the receiver e_2 (in src/main/java) for the
 * "h5notify" broadcast and hands each message from a registered source to its listener.
 */
package com.alibaba.sdk.android.feedback.xblink.f.b;

import android.content.Context;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public class d_2 {

    public interface Listener {
        void onNotify(String sourceId, String fromId, String data);
    }

    /** The source ids whose broadcasts are handled; e_2 reads it. */
    final Set<String> f = new HashSet<>();

    private final Listener listener;

    public d_2(Context context, Listener listener) {
        this.listener = listener;
        context.registerReceiver(new e_2(this), new IntentFilter("com.alibaba.mobileim.ui.windvane.h5notify"));
    }

    public void addSource(String sourceId) {
        f.add(sourceId);
    }

    /** Called by e_2 for a broadcast from a registered source. */
    static void access$3400(d_2 manager, String sourceId, String fromId, String data) {
        manager.listener.onNotify(sourceId, fromId, data);
    }
}
