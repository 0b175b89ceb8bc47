/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.vertico.starface.module.core.runtime;

import de.starface.core.component.StarfaceComponentProvider;

import java.io.File;

import org.apache.commons.logging.Log;

public interface IRuntimeEnvironment {

    StarfaceComponentProvider provider();

    Log getLog();

    File findResourceFile(String name);

    InvocationInfo getInvocationInfo();
}
