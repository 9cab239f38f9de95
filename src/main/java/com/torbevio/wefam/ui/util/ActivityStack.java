/*
 * Keeps a process-wide list of activities in push order, so other code can get the top one, check
 * whether a class is present, and finish groups of them. Every method takes the same static lock,
 * so pushes, removals and scans from different threads do not interleave. Lookups compare exact
 * classes with ==, so a subclass instance does not match its parent class. Entries leave the list
 * only through remove or the two finish methods.
 */
package com.torbevio.wefam.ui.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Activity堆栈
 */
public class ActivityStack {

    private static final Object lock = new Object();
    private static ArrayList<Activity> activities = new ArrayList<>();

    /**
     * 添加Activity
     *
     * @param activity Activity
     */
    public static void push(Activity activity) {
        synchronized (lock) {
            activities.add(activity);
        }
    }

    /**
     * 查找Activity
     *
     * @param activityClass Activity类型
     * @return Activity实例
     */
    public static Activity findActivity(Class activityClass) {
        synchronized (lock) {
            if (activities.isEmpty()) {
                return null;
            }
            // Scans from the end, so when two instances of the same class are present, the most
            // recently pushed one is returned.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity.getClass() == activityClass) {
                    return activity;
                }
            }
            return null;
        }
    }

    /**
     * 获取栈顶Activity
     *
     * @return Activity实例
     */
    public static Activity getTopActivity() {
        synchronized (lock) {
            if (activities.isEmpty()) {
                return null;
            }
            // The top is the last pushed entry still in the list.
            return activities.get(activities.size() - 1);
        }
    }

    /**
     * 查找Activity
     *
     * @param activityClass Activity类型
     * @return 是否包含
     */
    public static boolean hasActivity(Class activityClass) {
        synchronized (lock) {
            if (activities.isEmpty()) {
                return false;
            }
            // Uses the same newest-first, exact-class scan as findActivity, reporting only whether
            // a match exists.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity.getClass() == activityClass) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 移除Activity
     *
     * @param activity Activity实例
     */
    public static void remove(Activity activity) {
        synchronized (lock) {
            if (activities.isEmpty()) return;
            // An activity that was never pushed, or was already removed, is ignored.
            if (!activities.contains(activity)) {
                return;
            }
            if (activity.isFinishing()) {
                activity.finish();
            }
            activities.remove(activity);
        }
    }

    /**
     * 保留指定类型Activity以外，其它全部在栈移除
     *
     * @param exceptClass 指定类型
     */
    public static void finishAllExcept(Class exceptClass) {
        synchronized (lock) {
            if (activities.isEmpty()) return;
            // Uses the iterator's own remove so entries can be dropped during the walk without
            // ConcurrentModificationException.
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                // Every instance of exceptClass stays, not just one. All other activities are
                // finished if not already finishing, and dropped from the list.
                if (activity.getClass() == exceptClass) {
                    continue;
                }
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                iterator.remove();
            }
        }
    }

    /**
     * 保留指定类型Activity以外，其它全部在栈移除
     *
     * @param exceptClasses 指定类型集合
     */
    public static void finishAllExceptClasses(Class... exceptClasses) {
        synchronized (lock) {
            if (activities.isEmpty()) return;
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                boolean isExcept = false;
                // Linear check against each listed class. With no classes passed, every activity
                // is finished and removed.
                for (Class exceptClass : exceptClasses) {
                    if (activity.getClass() == exceptClass) {
                        isExcept = true;
                        break;
                    }
                }
                if (!isExcept) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    iterator.remove();
                }
            }
        }
    }

}
