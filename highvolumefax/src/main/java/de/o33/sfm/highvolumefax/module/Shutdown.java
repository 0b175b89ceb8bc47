/*
 * Removes this instance's config from the shared FaxJobComponent by instance id. Once no instance
 * configs remain, it shuts the component down, so the next SendFaxes run has to start it again.
 */
package de.o33.sfm.highvolumefax.module;

import com.obmelix.starface.di.DIBaseExecutable;

import de.o33.sfm.highvolumefax.component.FaxJobComponent;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.annotations.Function;

import javax.inject.Inject;

import org.apache.commons.logging.Log;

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
		component.removeInstanceConfig(instance.getId());

		if (component.getActiveInstances() == 0) {
			log.debug("No remaining jobs. Shutting down component\n\n");
			component.shutdown();
		}
	}

}
