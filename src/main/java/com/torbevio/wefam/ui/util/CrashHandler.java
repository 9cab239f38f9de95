/*
 * Catches uncaught exceptions, shows a toast, writes a crash report to the log directory and then
 * kills the process. uncaughtException calls handleException, which starts a toast thread, fills
 * extraInfo with version and device data, and has saveCrashLog write the text from
 * buildCrashReport to a timestamped file. The report reads extraInfo, so collectDeviceInfo must
 * run first. writeLog is separate: a class-synchronized appender to run.log that starts the file
 * over once it grows past 10 MB. Both paths share timeFormat.
 */
package com.torbevio.wefam.ui.util;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.util.PathConstants.StoragePaths;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 捕获异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * A timestamp pattern without colons or slashes, so it can form part of a name such as
     * crash-<date>_<millis>.log.
     */
    private static final DateFormat timeFormat;

    static {
        new CrashHandler();
        timeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.CHINA);
    }

    /** 系统默认的UncaughtException处理类 */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /** 用来存储设备信息 */
    private Map<String, String> extraInfo = new HashMap<>();
    /**
     * Captured when the instance is built; the toast uses it, so BaseApp.instance must already be
     * set by then.
     */
    private Context context = BaseApp.instance;

    private CrashHandler() { }

    /**
     * Null-safe close that swallows IOException; writeLog uses it in its finally block.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException ignored) {
        }
    }

    //构建报表信息
    private String buildCrashReport(String date, Throwable ex) {
        // The layout is a header line, the time, one key=value line per extraInfo entry in HashMap
        // order, then the full stack trace.
        StringBuilder report = new StringBuilder();
        report.append("==================程序异常=====================\n")
                .append("时间：")
                .append(date)
                .append("\n");
        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            report.append(key).append("=").append(value).append("\n");
        }
        //1、异常信息
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        // The stack trace is printed through a PrintWriter into a StringWriter so it can be
        // appended as text.
        ex.printStackTrace(printWriter);

        printWriter.close();
        String result = info.toString();
        report.append("错误原因信息：\n").append(result);

        return report.toString();
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称，写入失败时返回null
     */
    private String saveCrashLog(Throwable ex) {
        FileOutputStream fileOutputStream = null;
        try {
            // The same date string goes into both the name and the report header; the millisecond
            // timestamp keeps names apart within one second.
            final String date = timeFormat.format(new Date());
            Long timestamp = System.currentTimeMillis();
            String logName = "crash-" + date + "_" + timestamp + ".log";
            final String content = buildCrashReport(date, ex);
            String state = Environment.getExternalStorageState();
            // Writes only when external storage is mounted; otherwise it falls through and returns
            // null.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File directory = new File(StoragePaths.logDir);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                File file = new File(directory, logName);
                AppLog.logInfo("保存异常的文件路径" + file.getAbsolutePath());
                fileOutputStream = new FileOutputStream(file);
                // getBytes() encodes with the platform default charset.
                fileOutputStream.write(content.getBytes());
                return logName;
            }
        } catch (Exception e) {
            // Any failure is logged and null is returned; handleException ignores the result.
            Log.e("CrashHandler", "an error occured while writing file...", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns false only for a null throwable; every real exception counts as handled and leads to
     * the sleep-and-kill path.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // The toast is shown from a new thread that prepares its own Looper and loops on it until
        // the process is killed.
        new Thread() {
            public void run() {
                Looper.prepare();
                Toast.makeText(context, "Sorry, the app crashed and will exit soon", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();

        // Must run before saveCrashLog, because the report reads extraInfo.
        collectDeviceInfo();
        saveCrashLog(ex);

        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo() {
        extraInfo.put("versionName", SystemUtils.versionName);
        extraInfo.put("versionCode", "" +SystemUtils.versionCode);
        extraInfo.put("mobileInfo", SystemUtils.getDeviceInfo());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The default handler runs only when handleException returns false (a null throwable) and
        // a handler is set; every other case takes the else branch.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // Sleep一会后结束程序
            try {
                // Waiting 3000 ms gives the toast thread time to display before the process ends.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "error : ", e);
            }
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Appends one "date E/tag info" line plus an optional stack trace to logs/run.log; being
     * static synchronized, calls from different threads run one at a time.
     */
    public static synchronized void writeLog(String tag, String info, Throwable ex) {
        AppLog.logInfo(info);

        //1.创建日志文件
        File file = new File(StoragePaths.logDir + "run.log");
        boolean exists = file.exists();
        // 10 * 1024 * 1024 = 10485760 bytes; a larger file is deleted and recreated empty, so old
        // entries are dropped, not rotated.
        if (exists && file.length() > 10 * 1024 * 1024) {//10M
            if (file.delete()) {
                FileUtils.createFile(file, false);
            }
        } else if (!exists) {
            FileUtils.createFile(file, false);
        }

        String date = timeFormat.format(Calendar.getInstance().getTime());

        synchronized (file) {
            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;
            PrintWriter printWriter = null;
            try {
                fileWriter = new FileWriter(file, true);//追加日志
                bufferedWriter = new BufferedWriter(fileWriter);
                // Both writers wrap fileWriter; the buffered line is flushed before the trace is
                // printed, so the line comes first in the file.
                printWriter = new PrintWriter(fileWriter);

                bufferedWriter.append(date).append(" ").append("E")
                        .append('/')
                        .append(tag).append(" ")
                        .append(info)
                        .append('\n');
                bufferedWriter.flush();

                if (ex != null) {
                    ex.printStackTrace(printWriter);
                }
                printWriter.flush();
                //flush buffered chars to underlying stream
                fileWriter.flush();

            } catch (IOException e) {
            } finally {
                // Write and close errors are ignored, so a failed log write never throws to the
                // caller.
                closeQuietly(fileWriter);
                closeQuietly(bufferedWriter);
                closeQuietly(printWriter);
            }
        }
    }
}
