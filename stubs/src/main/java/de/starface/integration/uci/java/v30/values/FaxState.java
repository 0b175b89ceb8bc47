/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.starface.integration.uci.java.v30.values;

public enum FaxState {
    SENT,
    FAILED
}
