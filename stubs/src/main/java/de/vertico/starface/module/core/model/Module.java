/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.vertico.starface.module.core.model;

import java.util.HashMap;
import java.util.Map;

public class Module {

    private final Map<String, Variable> inputVars = new HashMap<>();

    public Module(Variable... inputVars) {
        for (Variable variable : inputVars) {
            this.inputVars.put(variable.getName(), variable);
        }
    }

    public Variable getInputVar(String name) {
        return inputVars.get(name);
    }
}
