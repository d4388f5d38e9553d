/*
 * Keeps one process-wide stack of activities, created lazily on the first addActivity, with
 * lookups and bulk finishing over it. The singleton and the stack are static, so all callers share
 * one list in insertion order, and the last added entry counts as the top. Finishing an activity
 * here does not remove it; entries leave only through removeActivity or finishAllActivities.
 */
package com.welravex.app.base;

import android.app.Activity;

import com.welravex.app.WelraVexApp;
import com.welravex.app.util.LogHelper;

import java.util.Stack;

/**
 * Description: activity管理类
 */
public class ActivityStack {

    private static ActivityStack instance;
    /**
     * Null until the first addActivity call; methods that read it without a null check depend on
     * that call having happened.
     */
    private static Stack<Activity> activityStack;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 添加activity
     */
    public void addActivity(Activity activity) {
        LogHelper.info(ActivityStack.class.getSimpleName(), "addActivity = " + activity.getClass().getName());
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        // Duplicates are not checked, so adding the same activity twice gives it two entries.
        activityStack.add(activity);
    }

    /**
     * 结束当前（最上层）的activity
     */
    public void finishTopActivity() {
        // Needs a non-empty stack, because lastElement throws NoSuchElementException when it is
        // empty. The entry stays in the stack until removeActivity is called.
        Activity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * 移除指定的activity
     */
    public void removeActivity(Activity activity) {
        LogHelper.info(ActivityStack.class.getSimpleName(), "removeActivity = " + activity.getClass().getName());
        if (activity != null) {
            // Removes only the first matching entry.
            activityStack.remove(activity);
        }
    }

    /**
     * True while an activity other than OnePixelActivity is resumed (WelraVexApp counts them).
     */
    public boolean isAppInForeground() {
        return WelraVexApp.getInstance() != null && WelraVexApp.getInstance().getVisibleActivityCount() > 0;
    }

    public boolean hasActivities() {
        if (activityStack != null) {
            return !activityStack.isEmpty();
        } else {
            return false;
        }
    }

    public void finishActivity(Activity activity) {
        LogHelper.info(ActivityStack.class.getSimpleName(), "finishActivity = " + activity.getClass().getName());
        // Activities that are already finishing are skipped, so a repeated call does not finish
        // them again.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束所有activity
     */
    public void finishAllActivities() {
        LogHelper.info(ActivityStack.class.getSimpleName(), "finishAllActivity = " + activityStack.size());
        // size is read once before the loop. finishActivity does not change the stack, so the
        // indices stay valid, and the clear afterwards empties the stack in one step.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (activityStack.get(i) != null) {
                finishActivity(activityStack.get(i));
            }
        }
        activityStack.clear();
    }

    /**
     * 返回最上层的activity
     */
    public Activity getTopActivity() {
        // Returns the last added entry; for example, after adding A and then B it returns B.
        // Throws when the stack is empty.
        return activityStack.lastElement();
    }

    /**
     * Returns the first entry, oldest first, whose runtime class equals c exactly, so a subclass
     * of c does not match. Returns null when nothing matches or before any activity has been
     * added.
     */
    public Activity getActivity(Class<?> c) {
        if (null != activityStack) {
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(c)) {
                    return activity;
                }
            }
        }
        return null;
    }
}
