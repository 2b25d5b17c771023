/*
 * Contract for running tasks on the main thread; the static sDelegate is shared by every subclass.
 */
package arch.executor;

import arch.task.Task;

/**
 * 任务调度器
 */
public abstract class TaskExecutor {
    public static TaskExecutor sDelegate;

    public TaskExecutor(int ignored){}

    /**
     * 在主线程上运行任务
     */
    public abstract void postToMainThread(Task task);

    /**
     * 是否是主线程
     * */
    public abstract boolean isMainThread();
}
