/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.vertico.starface.module.core.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleInstance {

    private final String id;
    private final String moduleName;
    private final Map<String, Object> inputValues = new ConcurrentHashMap<>();
    private volatile boolean disabled;

    public ModuleInstance(String id, String moduleName) {
        this.id = id;
        this.moduleName = moduleName;
    }

    public String getId() {
        return id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setInputValue(String name, Object value, boolean byReference) {
        inputValues.put(name, value);
    }

    public Object getInputValue(String name) {
        return inputValues.get(name);
    }
}
