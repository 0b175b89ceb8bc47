/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.starface.core.component;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A long-lived part of the host with a start and a stop.
 */
public abstract class StarfaceComponent {

    protected Log log = LogFactory.getLog(getClass());

    private volatile boolean running;

    public boolean isRunning() {
        return running;
    }

    public void startup() {
        if (startupCondition()) {
            startComponent();
            running = true;
        }
    }

    public void shutdown() {
        if (running) {
            running = false;
            shutdownComponent();
        }
    }

    protected abstract void startComponent();

    protected abstract boolean startupCondition();

    protected abstract void shutdownComponent();
}
