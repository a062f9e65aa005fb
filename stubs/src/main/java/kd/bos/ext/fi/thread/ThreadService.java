// Stand-in for the platform's ThreadService: runs work on a pool of this process.
package kd.bos.ext.fi.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadService {

    private static final AtomicInteger RUNNING = new AtomicInteger();

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "fi-thread");
        t.setDaemon(true);
        return t;
    });

    /** Runs {@code task} on the pool with the caller's request context. */
    public static <T> Future<T> submit(Callable<T> task, TaskType type) {
        RequestContext ctx = RequestContext.get();
        RUNNING.incrementAndGet();
        return POOL.submit(() -> {
            try {
                RequestContext.set(ctx);
                return task.call();
            } finally {
                RUNNING.decrementAndGet();
            }
        });
    }

    public static void execute(Runnable task, TaskType type) {
        submit(() -> {
            task.run();
            return null;
        }, type);
    }

    /** Waits until no submitted work runs (at most {@code timeoutMillis}); true if none does. */
    public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (RUNNING.get() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return RUNNING.get() == 0;
    }
}
