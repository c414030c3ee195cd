/*
 * Process-wide executor singleton that hands each Runnable to one ThreadPoolExecutor; App uses it
 * for startup disk and database work. The pool keeps three core threads, and because its
 * LinkedBlockingQueue has no capacity bound, extra tasks wait in the queue instead of starting
 * threads toward the maximum of five.
 */
package com.telteren.myk;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor implements Executor {
    private static final Executor instance = new BackgroundExecutor();
    private final ThreadPoolExecutor pool;

    private BackgroundExecutor() {
        this.pool = new ThreadPoolExecutor(3, 5, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory());
    }

    public static Executor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        this.pool.execute(command);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private int threadCount = 0;

        @Override
        public synchronized Thread newThread(Runnable r) {
            // Synchronized so that two threads created at the same time never get the same name;
            // names run android_0, android_1 and so on.
            return new Thread(r, "android_" + threadCount++);
        }
    }
}
