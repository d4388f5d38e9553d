/*
 * Replacement for RxPermissions (com.github.tbruyelle:rxpermissions is not served): asks for
 * runtime permissions through the activity, by a fragment without a view that it adds to the
 * activity once, and emits one Permission per name asked for.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits one Permission per name, in the order given, and completes once all are answered.
     * Names already granted are answered without asking; the others are asked for together when
     * the Observable is subscribed to, which must happen on the main thread.
     */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            Map<String, Permission> answers = new LinkedHashMap<>();
            List<String> ask = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                    answers.put(name, new Permission(name, true, false));
                } else {
                    answers.put(name, null);
                    ask.add(name);
                }
            }
            if (ask.isEmpty()) {
                for (Permission permission : answers.values()) {
                    emitter.onNext(permission);
                }
                emitter.onComplete();
                return;
            }
            requestFragment().ask(ask.toArray(new String[0]), (names, grants) -> {
                for (int i = 0; i < names.length; i++) {
                    boolean granted = grants[i] == PackageManager.PERMISSION_GRANTED;
                    answers.put(names[i], new Permission(names[i], granted,
                            !granted && activity.shouldShowRequestPermissionRationale(names[i])));
                }
                for (Map.Entry<String, Permission> answer : answers.entrySet()) {
                    // a name the system left out of the answer counts as denied
                    Permission permission = answer.getValue();
                    emitter.onNext(permission != null ? permission : new Permission(answer.getKey(), false, false));
                }
                emitter.onComplete();
            });
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }

    /** The fragment that asks and receives the answers; public so the activity can recreate it. */
    public static class RequestFragment extends Fragment {

        interface Answer {
            void onAnswer(String[] names, int[] grants);
        }

        private final SparseArray<Answer> pending = new SparseArray<>();
        private int lastCode;

        void ask(String[] names, Answer answer) {
            // fragment request codes must fit in 8 bits
            lastCode = lastCode % 255 + 1;
            pending.put(lastCode, answer);
            requestPermissions(names, lastCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grants) {
            Answer answer = pending.get(requestCode);
            if (answer != null) {
                pending.remove(requestCode);
                answer.onAnswer(names, grants);
            }
        }
    }
}
