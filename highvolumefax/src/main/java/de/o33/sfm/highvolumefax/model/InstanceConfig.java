/*
 * Holds the settings for one batch of fax jobs from a single module instance: the runtime context,
 * its log and instance id, the job list, and the retry values that FaxJobComponent reads. The log
 * and instance id are taken from the context once, at construction, so the context must already
 * carry invocation info with a module instance. Equality and hash code use the derived log and id
 * plus the jobs and numeric settings, not the context itself.
 */
package de.o33.sfm.highvolumefax.model;

import de.o33.sfm.highvolumefax.component.FaxJob;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;

public class InstanceConfig {

    private IRuntimeEnvironment context;
    private Log log;
    private String instanceId;
    private List<FaxJob> jobs;
    private int maxConcurrent;
    private int maxRetries;
    /**
     * In seconds; FaxJobComponent multiplies this by 1000 to get the first backoff in
     * milliseconds.
     */
    private long backOffSecs;
    /**
     * In seconds; it is turned into milliseconds as the upper bound for any single retry delay.
     */
    private long maxDelaySecs;

    public InstanceConfig(IRuntimeEnvironment context,
                          List<FaxJob> jobs,
                          int maxConcurrent,
                          int maxRetries,
                          long backOffSecs,
                          long maxDelaySecs) {
        this.context = context;
        this.log = context.getLog();
        this.instanceId = context.getInvocationInfo().getModuleInstance().getId();
        // The list is stored as passed, so later changes by the caller show up in getJobs.
        this.jobs = jobs;
        this.maxConcurrent = maxConcurrent;
        this.maxRetries = maxRetries;
        this.backOffSecs = backOffSecs;
        this.maxDelaySecs = maxDelaySecs;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Log getLog() {
        return log;
    }

    public List<FaxJob> getJobs() {
        return jobs;
    }

    public int getMaxConcurrent() {
        return maxConcurrent;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public long getBackOffSecs() {
        return backOffSecs;
    }

    public long getMaxDelaySecs() {
        return maxDelaySecs;
    }

    public IRuntimeEnvironment getContext() {
        return context;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InstanceConfig)) return false;
        InstanceConfig that = (InstanceConfig) o;
        // Comparing jobs uses List equality, which calls FaxJob.equals on each element.
        return new EqualsBuilder().
                append(maxConcurrent, that.maxConcurrent).
                append(maxRetries, that.maxRetries).
                append(backOffSecs, that.backOffSecs).
                append(maxDelaySecs, that.maxDelaySecs).
                append(log, that.log).
                append(instanceId, that.instanceId).
                append(jobs, that.jobs).
                isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).
                append(log).
                append(instanceId).
                append(jobs).
                append(maxConcurrent).
                append(maxRetries).
                append(backOffSecs).
                append(maxDelaySecs).
                toHashCode();
    }
}
