/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.vertico.starface.module.core.runtime.functions.io;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.io.File;

/**
 * Tells whether a resource file of the module exists.
 */
public class FileExists implements IBaseExecutable {

    public String file;

    public boolean exists;

    @Override
    public void execute(IRuntimeEnvironment context) {
        File resource = context.findResourceFile(file);
        exists = resource != null && resource.isFile();
    }
}
