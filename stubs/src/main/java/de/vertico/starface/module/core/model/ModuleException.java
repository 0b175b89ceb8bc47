/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.vertico.starface.module.core.model;

public class ModuleException extends Exception {

    public ModuleException(String message) {
        super(message);
    }
}
