/*
 * Runs one batch of fax jobs per sendFaxes call. It registers the instance config, drains any
 * scheduler left from an earlier batch, then creates a FaxJobScheduler sized to the instance's
 * concurrency limit. Each job goes through an AsyncRetryExecutor that retries on
 * FaxJobFailedException, and the calling thread polls the scheduler's task counters until every
 * submitted task, retries included, has completed. Afterwards the jobs that did not end SENT are
 * logged, the scheduler is shut down, the instance is removed, and the component shuts itself down
 * once no instance remains.
 */
package de.o33.sfm.highvolumefax.component;

import com.nurkiewicz.asyncretry.AsyncRetryExecutor;

import de.o33.sfm.highvolumefax.model.InstanceConfig;
import de.starface.core.component.StarfaceComponent;
import de.starface.integration.uci.java.v30.values.FaxState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

/**
 * Runs the fax jobs of all module instances through one shared scheduler.
 * A new queue waits until the currently running queue has finished.
 */
public class FaxJobComponent extends StarfaceComponent {

    private final Map<String, InstanceConfig> instanceConfigurations = new ConcurrentHashMap<>();
    private FaxJobScheduler scheduler;

    private void addInstanceConfig(InstanceConfig instanceConfig) {
        instanceConfigurations.remove(instanceConfig.getInstanceId());
        instanceConfigurations.put(instanceConfig.getInstanceId(), instanceConfig);
    }

    private void removeInstanceConfig(InstanceConfig config) {
        instanceConfigurations.remove(config.getInstanceId());
    }

    public void removeInstanceConfig(String instanceId) {
        instanceConfigurations.remove(instanceId);
    }

    public int getActiveInstances() {
        return instanceConfigurations.size();
    }

    /**
     * Synchronized, so a second caller blocks here until the running batch has fully completed and
     * its scheduler is cleared.
     */
    public synchronized void sendFaxes(InstanceConfig instanceConfig) {
        // mark this instance as active and let a previous queue finish first
        addInstanceConfig(instanceConfig);
        logAndShutdown(instanceConfig);

        Log log = instanceConfig.getLog();
        List<FaxJob> jobs = instanceConfig.getJobs();

        int maxConcurrent = instanceConfig.getMaxConcurrent();
        int maxRetries = instanceConfig.getMaxRetries();

        // get values in milliseconds
        long backOffMillis = instanceConfig.getBackOffSecs() * 1000;
        long maxDelayMillis = instanceConfig.getMaxDelaySecs() * 1000;
        logThreadpoolConfiguration(instanceConfig);

        // Kept in a field rather than a local so that shutdownScheduler and shutdownComponent can
        // reach and drain it.
        this.scheduler = new FaxJobScheduler(maxConcurrent, log);
        AsyncRetryExecutor executor = new AsyncRetryExecutor(this.scheduler).
                retryOn(FaxJobFailedException.class).
                withExponentialBackoff(backOffMillis, 2). // retries every (backOff * 2^(retriesSoFar))ms
                withMaxDelay(maxDelayMillis).
                withUniformJitter().
                withMaxRetries(maxRetries);

        // Collects every job that did not end SENT; after exhausted retries faxState is null, so
        // those land here too. Jobs end on several pool threads at once, so the list is
        // synchronized.
        List<FaxJob> givenUp = Collections.synchronizedList(new ArrayList<>());

        // whenComplete passes the original outcome on, so thenAccept logs only jobs that completed
        // normally; jobs whose retries ran out appear only in givenUp.
        jobs.forEach(job -> executor.
                getWithRetry(job).
                whenComplete((faxState, throwable) -> {
                    if (faxState != FaxState.SENT) {
                        givenUp.add(job);
                    }
                }).
                thenAccept(faxState ->
                        log.debug("Job " + job.getTargetNumber() + " finished with FaxState: " + faxState)
                ));

        // wait for all jobs to be finished
        long completed = this.scheduler.getCompletedTaskCount();
        // The task count grows as retries are scheduled, so the loop keeps waiting while retry
        // tasks are pending; progress is logged only when the completed count changed since the
        // last check.
        while (this.scheduler != null && this.scheduler.getCompletedTaskCount() < this.scheduler.getTaskCount()) {
            try {
                if (this.scheduler.getCompletedTaskCount() != completed) {
                    log.debug("Finished " +
                            this.scheduler.getCompletedTaskCount() + "/" + this.scheduler.getTaskCount() + " jobs (incl. retry-jobs)");
                    completed = this.scheduler.getCompletedTaskCount();
                }
                //noinspection BusyWait
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
        }

        if (this.scheduler != null) log.debug("Finished " +
                this.scheduler.getCompletedTaskCount() + "/" + this.scheduler.getTaskCount() + " jobs");

        log.debug(" ");
        givenUp.forEach(job -> log.debug("Given up on job with target: " + job.getTargetNumber()));

        // Clearing the scheduler here is what lets the next caller's logAndShutdown skip its wait.
        shutdownScheduler();
        removeInstanceConfig(instanceConfig);
        // The component shuts itself down only when no other instance config remains registered.
        if (getActiveInstances() == 0) shutdown();
    }

    /**
     * If the scheduler is running and a new job is being queued, it will
     * finish all currently running jobs, before executing the new queue.
     * Otherwise duplicate queues might get built.
     */
    private void logAndShutdown(InstanceConfig instanceConfig) {
        // A non-null scheduler means an earlier batch still holds it; shutdownScheduler blocks
        // until its queued tasks finish.
        if (this.scheduler != null) {
            Log log = instanceConfig.getLog();
            log.debug(" ");
            log.debug("Not all jobs within the current queue have finished. Wait to finish them first");
            shutdownScheduler();
            log.debug("All previous jobs have been finished");
            log.debug(" ");
        }
    }

    private void logThreadpoolConfiguration(InstanceConfig instanceConfig) {
        Log log = instanceConfig.getLog();
        // print threadpool configuration
        log.debug(" ");
        log.debug("Creating new queue");
        log.debug("Max concurrent jobs: " + instanceConfig.getMaxConcurrent());
        log.debug("Max retry attempts: " + instanceConfig.getMaxRetries());
        log.debug("Exponential backoff: " + instanceConfig.getBackOffSecs() + "s (power: 2)");
        log.debug("Max delay: " + instanceConfig.getMaxDelaySecs() + "s");
        log.debug("Jitter: uniform");
        log.debug("Adding " + instanceConfig.getJobs().size() + " new fax jobs to queue");
        log.debug(" ");
    }

    private void shutdownScheduler() {
        if (this.scheduler == null) return;
        this.scheduler.shutdown();
        try {
            // shutdown lets queued tasks run, and the Long.MAX_VALUE wait is in effect unbounded,
            // so shutdownNow is reached only if the wait returns false or the thread is
            // interrupted.
            if (!this.scheduler.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)) this.scheduler.shutdownNow();
        } catch (InterruptedException e) {
            this.scheduler.shutdownNow();
        }
        // Null marks that no batch is running; the wait loop and logAndShutdown both test for it.
        this.scheduler = null;
    }

    @Override
    protected void startComponent() {
        this.log.debug(this.getClass().getSimpleName() + " started");
    }

    @Override
    protected boolean startupCondition() {
        return true;
    }

    @Override
    protected void shutdownComponent() {
        shutdownScheduler();
        this.instanceConfigurations.clear();
        this.log.debug(this.getClass().getSimpleName() + " shut down");
    }
}
