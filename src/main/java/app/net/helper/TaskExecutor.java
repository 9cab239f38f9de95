/*
 * Chooses once, at class load, how submitted runnables run. On Android with a nonzero SDK_INT they
 * are posted to the main thread's message queue. Otherwise each call hands them to a new cached
 * thread pool.
 */
package app.net.helper;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static final TaskExecutor instance = createInstance();

    private static TaskExecutor createInstance() {
        try {
            // If android.os.Build can't be loaded, the exception is ignored and the thread-pool
            // version is used.
            Class.forName("android.os.Build");
            if (Build.VERSION.SDK_INT != 0) {
                return new MainThreadFactory();
            }

        } catch (ClassNotFoundException ignored) {
        }

        return new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        DebugLog.logError(instance.getClass().toString());
        return instance;
    }


    /**
     * Each call returns a new executor, so every execute call gets its own one.
     */
    public Executor newExecutor() {
        return Executors.newCachedThreadPool();
    }

    public void execute(Runnable runnable) {
        newExecutor().execute(runnable);
    }





    static class MainThreadFactory extends TaskExecutor {
        @Override
        public Executor newExecutor() {
            return new MainThreadExecutor();
        }

        static class MainThreadExecutor implements Executor {
            private final Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable command) {
                // The command runs later on the main thread, never inline on the caller's thread.
                mainHandler.post(command);
            }
        }
    }

}
