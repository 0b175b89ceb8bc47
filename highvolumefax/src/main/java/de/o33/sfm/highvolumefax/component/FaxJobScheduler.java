/*
 * Limits how many tasks are handed to the thread pool. Each execute call first takes a semaphore
 * permit, blocking until one is free, and gives the permit back only if the pool rejects the task.
 * The pool's core size and the permit count are set from the same limit.
 */
package de.o33.sfm.highvolumefax.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;

import org.apache.commons.logging.Log;

/**
 * ScheduledThreadPoolExecutor that guards {@link #execute(Runnable)} with a semaphore
 * sized to the number of concurrent jobs.
 */
public class FaxJobScheduler extends ScheduledThreadPoolExecutor {

    private final Semaphore semaphore;
    private final Map<Runnable, Integer> retries;
    private final Log log;

    public FaxJobScheduler(int maxConcurrentJobs, Log log) {
        super(maxConcurrentJobs);
        this.semaphore = new Semaphore(maxConcurrentJobs);
        this.retries = new ConcurrentHashMap<>();
        this.log = log;
    }

    @Override
    public void execute(Runnable command) {
        boolean acquired = false;
        // Interrupts are ignored and the acquire is tried again, so execute goes on only once a
        // permit is held.
        do {
            try {
                semaphore.acquire();
                acquired = true;
            } catch (InterruptedException ignored) {
            }
        } while (!acquired);

        try {
            super.execute(command);
        } catch (RejectedExecutionException e) {
            semaphore.release();
            throw e;
        }
    }
}
