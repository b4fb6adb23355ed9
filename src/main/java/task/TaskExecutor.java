/*
 * Contract for running plain Runnables and starting xUtils AbsTask instances.
 */
package task;

import org.xutils.common.task.AbsTask;

public interface TaskExecutor {
    void execute(Runnable runnable);

    AbsTask startTask(AbsTask task);
}
