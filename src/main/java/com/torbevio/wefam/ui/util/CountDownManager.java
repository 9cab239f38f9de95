/*
 * Runs one seconds-based countdown per activity class and forwards its ticks to whichever page set
 * the current callback. Timers are keyed by getLocalClassName(), so a recreated activity of the
 * same class finds the running timer. setCallback points that timer's weak reference at the
 * callback's activity. Ticks and the finish event reach the callback only while that reference and
 * callback.getContext() are the same object. A finished timer removes its own map entry when its
 * activity is still reachable.
 */
package com.torbevio.wefam.ui.util;

import android.app.Activity;
import android.os.CountDownTimer;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 按Activity管理倒计时（先调用 setCallback() 通知绑定页面）。
 */
public class CountDownManager {

    private static CountDownManager instance;
    private CountDownCallback callback;
    private HashMap<String, ActivityCountDown> timers;

    public static CountDownManager getInstance() {
        if (instance == null) {
            instance = new CountDownManager();
        }
        return instance;
    }

    public void startCountDown(Activity activity, int duration) {
        if (timers == null) {
            timers = new HashMap<>();
        }
        String key = activity.getLocalClassName();
        ActivityCountDown countDown = timers.get(key);
        // A running timer for the same class is left alone and the new duration is ignored. Only a
        // missing or finished timer is replaced.
        if (countDown == null || countDown.finished) {
            countDown = new ActivityCountDown(activity, duration);
            timers.put(key, countDown);
            countDown.start();
        }
    }

    public void cancelCountDown(Activity activity) {
        if (timers == null) {
            return;
        }
        String key = activity.getLocalClassName();
        ActivityCountDown countDown = timers.get(key);
        if (countDown != null) {
            countDown.cancel();
        }
        timers.remove(key);
    }

    public void setCallback(CountDownCallback callback) {
        this.callback = callback;
        if (callback == null || timers == null) {
            return;
        }
        // Matches by class name, so a new instance of the activity that started the timer takes
        // over its ticks.
        ActivityCountDown countDown = timers.get(callback.getContext().getLocalClassName());
        if (countDown != null) {
            countDown.activityRef = new WeakReference<>(callback.getContext());
        }
    }

    public interface CountDownCallback {

        void onTick(int second);

        void onFinish();

        Activity getContext();
    }

    class ActivityCountDown extends CountDownTimer {

        private WeakReference<Activity> activityRef;
        private boolean finished;

        private ActivityCountDown(Activity activity, int duration) {
            // duration is in seconds: 60 gives a 60000 ms timer that ticks every 1000 ms.
            super(duration * 1000, 1000);
            this.activityRef = new WeakReference<>(activity);
            this.finished = false;
        }

        @Override
        public void onFinish() {
            AppLog.logInfo("任务结束");
            if (activityRef == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity != null) {
                if (callback != null && callback.getContext() != null && activity == callback.getContext()) {
                    callback.onFinish();
                }
                // If the activity was already collected, the entry stays in the map. finished is
                // still set, so startCountDown replaces it.
                timers.remove(activity.getLocalClassName());
            }
            finished = true;
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 2999 ms left reports 2 seconds.
            long second = millisUntilFinished / 1000;
            AppLog.logInfo("任务倒计时：" + second);
            if (activityRef == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity == null || callback == null || activity.isFinishing()) {
                return;
            }
            if (activity == callback.getContext()) {
                callback.onTick((int) second);
            }
        }
    }
}
