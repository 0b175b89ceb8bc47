/*
 * Sends one fax as a Callable that a retry executor can run again and again. Each call builds a
 * fresh SendFax action from the stored account, target number and file, runs it against the
 * runtime environment, and returns its resulting FaxState. Any failure, whether the action reports
 * no success or throws, comes out as FaxJobFailedException, which is the exception the retry setup
 * reacts to. Equality includes the module instance id, so identical faxes from different instances
 * stay distinct.
 */
package de.o33.sfm.highvolumefax.component;

import de.starface.integration.uci.java.v30.values.FaxState;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.functions.callHandling.call.SendFax;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;

public class FaxJob implements Callable<FaxState> {

    private final IRuntimeEnvironment context;
    private final int faxUserAccountId;
    private final String targetNumber;
    private final String faxFile;

    public FaxJob(IRuntimeEnvironment context,
            int faxUserAccountId,
            String targetNumber,
            String faxFile) {
        this.context = context;
        this.faxUserAccountId = faxUserAccountId;
        this.targetNumber = targetNumber;
        this.faxFile = faxFile;
    }

    @Override
    public FaxState call() {
        try {
            Log log = context.getLog();
            log.debug("Executing fax job " + targetNumber);
            // A new SendFax on every call means each retry starts from a fresh action object.
            SendFax sendFax = new SendFax();
            sendFax.accountId = faxUserAccountId;
            sendFax.extention = targetNumber;
            sendFax.resource = faxFile;
            sendFax.execute(context);
            if (!sendFax.success) {
                log.debug("Failed to send fax. FaxState: " + sendFax.exitStatus);
                throw new FaxJobFailedException();
            }

            return sendFax.exitStatus;
        } catch (Exception ignored) {
            // The catch also takes the exception thrown above and any error from execute, so
            // callers only ever see FaxJobFailedException, with no cause attached.
            throw new FaxJobFailedException();
        }
    }

    String getTargetNumber() {
        return targetNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FaxJob job = (FaxJob) o;

        // The instance id is read through the context on each comparison, so equals and hashCode
        // need a context whose invocation info and module instance are set.
        return new EqualsBuilder()
                .append(faxUserAccountId, job.faxUserAccountId)
                .append(context.getInvocationInfo().getModuleInstance().getId(), job.context.getInvocationInfo().getModuleInstance().getId())
                .append(targetNumber, job.targetNumber)
                .append(faxFile, job.faxFile)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(context.getInvocationInfo().getModuleInstance().getId())
                .append(faxUserAccountId)
                .append(targetNumber)
                .append(faxFile)
                .toHashCode();
    }
}
