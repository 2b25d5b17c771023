package arch.task;

/**
 * A piece of work that a TaskExecutor runs, e.g. on the main thread.
 */
public interface Task extends Runnable {
}
