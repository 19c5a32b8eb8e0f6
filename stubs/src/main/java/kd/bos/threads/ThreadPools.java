package kd.bos.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for the platform's kd.bos.threads.ThreadPools: creates named pools of daemon threads. */
public final class ThreadPools {

    private ThreadPools() {
    }

    public static ThreadPool newFixedThreadPool(String poolName, int threadCount) {
        AtomicInteger count = new AtomicInteger();
        return new ThreadPool(Executors.newFixedThreadPool(threadCount, task -> {
            Thread t = new Thread(task, poolName + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }));
    }
}
