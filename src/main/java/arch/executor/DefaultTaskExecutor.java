/*
 * Posts tasks to a Handler on the main looper, created lazily under mLock, and detects the main
 * thread by comparing against the main looper's thread. It also owns a four-thread pool whose
 * threads are named arch_disk_io_0, arch_disk_io_1 and so on.
 */
package arch.executor;

import android.os.Handler;
import android.os.Looper;

import arch.task.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 默认的任务调度器
 */
public class DefaultTaskExecutor extends TaskExecutor{

    public final Object mLock = new Object();

    /** Handler on the main looper, created on the first post under mLock. */
    public volatile Handler mMainHandler;

    public final ExecutorService mDiskIO = Executors.newFixedThreadPool(4, new ThreadFactory() {
        public final AtomicInteger mThreadCount = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            final Thread thread = new Thread(r);
            thread.setName(String.format("arch_disk_io_%d", mThreadCount.getAndIncrement()));
            return thread;
        }
    });

    public DefaultTaskExecutor() {
        super(0);
    }

    @Override
    public void postToMainThread(Task task) {
        // Checked again inside the lock, so only one Handler is built even when first posts happen
        // concurrently.
        if (mMainHandler == null) {
            synchronized (mLock) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        // Handler.post takes the Task as a Runnable and runs it on the main thread.
        mMainHandler.post(task);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
