package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;

/**
 * Stand-in for the platform's kd.bos.threads.ThreadPool: runs tasks on an ExecutorService; each
 * task runs with the RequestContext of the thread that submitted it.
 */
public class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        RequestContext rc = RequestContext.get();
        executor.execute(() -> {
            RequestContext.set(rc);
            try {
                task.run();
            } finally {
                RequestContext.set(null);
            }
        });
    }
}
