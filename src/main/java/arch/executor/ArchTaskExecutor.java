/*
 * Process-wide singleton. It forwards main-thread posts to the static sDelegate when one is set
 * and otherwise to its own DefaultTaskExecutor. isMainThread always asks the default executor.
 */
package arch.executor;

import arch.task.Task;

public class ArchTaskExecutor extends TaskExecutor{
    public volatile static ArchTaskExecutor sInstance;

    public TaskExecutor mDefaultTaskExecutor;

    public ArchTaskExecutor() {
        super(0);
        mDefaultTaskExecutor = new DefaultTaskExecutor();
    }

    /**
     * Double-checked locking; the volatile field lets threads that skip the lock see the fully
     * built instance.
     */
    public static ArchTaskExecutor getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (ArchTaskExecutor.class) {
            if (sInstance == null) {
                sInstance = new ArchTaskExecutor();
            }
        }
        return sInstance;
    }

    @Override
    public void postToMainThread(Task task) {
        if (sDelegate == null) {
            mDefaultTaskExecutor.postToMainThread(task);
        } else {
            sDelegate.postToMainThread(task);
        }
    }

    @Override
    public boolean isMainThread() {
        return mDefaultTaskExecutor.isMainThread();
    }
}
