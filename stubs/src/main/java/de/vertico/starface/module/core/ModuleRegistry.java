/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.vertico.starface.module.core;

import de.starface.core.component.StarfaceComponent;
import de.vertico.starface.module.core.model.ErrorneousModuleException;
import de.vertico.starface.module.core.model.ModuleException;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.model.ModuleInstanceProject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the module instances it is given; changes are made on an editable copy and written back.
 */
public class ModuleRegistry extends StarfaceComponent {

    private final Map<String, ModuleInstance> instances = new ConcurrentHashMap<>();

    public void addModuleInstance(ModuleInstance instance) {
        instances.put(instance.getId(), instance);
    }

    public ModuleInstanceProject getInstance4Edit(String id) throws ErrorneousModuleException {
        ModuleInstance instance = instances.get(id);
        if (instance == null) {
            throw new ErrorneousModuleException("Unknown module instance " + id);
        }
        return new ModuleInstanceProject(instance);
    }

    public void activateModuleInstance(ModuleInstanceProject project, boolean active) {
        project.setDisabled(!active);
    }

    public void updateModuleInstance(ModuleInstanceProject project) throws ModuleException {
        ModuleInstance instance = instances.get(project.getId());
        if (instance == null) {
            throw new ModuleException("Unknown module instance " + project.getId());
        }
        instance.setDisabled(project.getDisabled());
    }

    @Override
    protected void startComponent() {
    }

    @Override
    protected boolean startupCondition() {
        return true;
    }

    @Override
    protected void shutdownComponent() {
    }
}
