/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.vertico.starface.module.core.runtime.functions.callHandling.call;

import de.starface.integration.uci.java.v30.values.FaxState;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.io.File;

/**
 * Plays the PBX sending a fax: it succeeds when the resource is found and the target is a
 * dialable number (digits with an optional leading +).
 */
public class SendFax implements IBaseExecutable {

    public int accountId;
    public String extention;
    public String resource;

    public boolean success;
    public FaxState exitStatus;

    @Override
    public void execute(IRuntimeEnvironment context) {
        File file = context.findResourceFile(resource);
        success = file != null && file.isFile() && extention != null && extention.matches("\\+?\\d+");
        exitStatus = success ? FaxState.SENT : FaxState.FAILED;
        context.getLog().info("SendFax from account " + accountId + " to " + extention + ": " + exitStatus);
    }
}
