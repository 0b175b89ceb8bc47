/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.vertico.starface.module.core.model;

public class Variable {

    private final String name;
    private final boolean valueByReference;

    public Variable(String name, boolean valueByReference) {
        this.name = name;
        this.valueByReference = valueByReference;
    }

    public String getName() {
        return name;
    }

    public boolean getValueByReference() {
        return valueByReference;
    }
}
