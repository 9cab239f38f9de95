/*
 * Periodic job, id 1, every 15 minutes with any network, that restarts the IM service when needed.
 * Each run ends the schedule if no user is logged in; otherwise, with network available, the app
 * in the background and IMPushService not running, it sends a check-state request through
 * MsgSender. onStopJob asks to be rescheduled only while a user is logged in.
 */
package com.torbevio.wefam.mina.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.NetworkUtil;
import com.torbevio.wefam.ui.util.SystemUtils;

/**
 * 轮询Service<br>
 * 用于保持IM通信的即时性。定时发送通知，唤醒IMPushService
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobWakeUpService extends JobService {

    /**
     * Cancels the whole periodic schedule, then ends the current run without rescheduling when
     * parameters exist.
     */
    private void finishJob(JobParameters jobParameters) {
        AppLog.logInfo("取消 轮询任务");
        cancelPolling(this);
        if (jobParameters != null) {
            jobFinished(jobParameters, false);
        }
    }

    /**
     * 启动轮询任务的Service
     *
     * @param context Context
     */
    public static void schedulePolling(Context context) {
        AppLog.logInfo("开始执行 JobService");
        // Id 1 is shared with cancelPolling; scheduling again replaces the job with that id.
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, JobWakeUpService.class));
        // 1000 * 60 * 15 = 900000 ms, the platform's minimum periodic interval.
        builder.setPeriodic(1000 * 60 * 15);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(builder.build());
        }
    }

    public static void cancelPolling(Context context) {
        AppLog.logInfo("关闭 JobService");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(1);
        }
    }

    @Override
    public void onDestroy() {
        AppLog.logInfo("轮询 关闭");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*没登录就取消轮询任务*/
        if (User.getUser().isEmpty()) {
            // Called with null because no job parameters exist here; only the schedule is
            // cancelled.
            finishJob(null);
            return Service.START_NOT_STICKY;
        }
        return Service.START_STICKY;
    }

    /**
     * 开始任务，发送通知唤醒ImPushService
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        AppLog.logInfo("轮询任务： 检测 IMPushService 是否运行中");
        if (User.getUser().isEmpty()) {
            finishJob(jobParameters);
            return false;
        }
        // The check is skipped while the app is in the foreground or the IM service is already
        // running.
        if (NetworkUtil.isNetworkAvailable(this) && !BaseApp.instance.isAppInForeground()
                && !SystemUtils.isServiceRunning(this, IMPushService.class)) {
            AppLog.logInfo("轮询任务： 重新运行 IM Service");
            MsgSender.sendCheckState(this);
        }
        // False marks the work as done for this run; the periodic job runs again at the next interval.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        AppLog.logInfo("onStopJob");
        /*返回false时不再重新调度该任务*/
        return !User.getUser().isEmpty();
    }
}
