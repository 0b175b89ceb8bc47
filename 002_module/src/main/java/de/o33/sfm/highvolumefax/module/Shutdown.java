package de.o33.sfm.highvolumefax.module;

import com.obmelix.starface.di.DIBaseExecutable;

import de.o33.sfm.highvolumefax.component.FaxJobComponent;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.annotations.Function;

import javax.inject.Inject;

import org.apache.commons.logging.Log;

/**
 * Detaches this instance from the fax job component and stops the component once no instance
 * remains.
 */
@Function(visibility = Visibility.Private)
public class Shutdown extends DIBaseExecutable {

    @Inject
    private FaxJobComponent component;

    @Inject
    private ModuleInstance instance;

    @Inject
    private Log log;

    @Override
    protected void execute() {
        // Removing this instance first keeps it out of the count, so the last instance to leave
        // shuts the component down.
        component.removeInstanceConfig(instance.getId());
        if (component.getActiveInstances() == 0) {
            log.debug("No remaining jobs. Shutting down component\n\n");
            component.shutdown();
        }
    }
}
