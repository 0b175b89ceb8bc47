/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.vertico.starface.module.core.model;

/**
 * Editable copy of a module instance.
 */
public class ModuleInstanceProject extends ModuleInstance {

    public ModuleInstanceProject(ModuleInstance instance) {
        super(instance.getId(), instance.getModuleName());
        setDisabled(instance.getDisabled());
    }
}
