/*
 * Checks that Shutdown stops the shared FaxJobComponent only when no other module instance is
 * active on it. The component is fetched from the same provider the contexts use, so Shutdown acts
 * on this very object.
 */
package de.o33.sfm.highvolumefax.module;

import de.o33.sfm.highvolumefax.TestHost;
import de.o33.sfm.highvolumefax.component.FaxJobComponent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShutdownTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestHost host;
    private FaxJobComponent component;

    @Before
    public void setUp() {
        host = new TestHost(folder.getRoot());
        component = host.provider.fetch(FaxJobComponent.class);
    }

    @Test
    public void stopsTheComponentWhenItsInstanceWasTheLast() throws Exception {
        // No SendFaxes has run, so the component is started by hand to give Shutdown something to
        // stop.
        component.startup();

        new Shutdown().execute(host.context("1"));

        assertFalse(component.isRunning());
    }

    @Test(timeout = 20000)
    public void leavesTheComponentRunningWhileAnotherInstanceIsActive() throws Exception {
        host.write("fax.pdf", "fax");
        host.write("targets.csv", "Archive;not-a-number\n");
        TestHost.HostContext other = host.context("2");
        // Instance "2" sends to one undialable target on its own thread, which keeps it active
        // while Shutdown runs for instance "1".
        Thread otherQueue = new Thread(() -> {
            try {
                TestHost.sendFaxes(7, "fax.pdf", "targets.csv").execute(other);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        otherQueue.start();
        // Waits until the component counts that instance as active; the test timeout ends the wait
        // if it never does.
        while (component.getActiveInstances() == 0) {
            Thread.sleep(10);
        }

        new Shutdown().execute(host.context("1"));

        assertTrue(component.isRunning());
        // Once the other run has finished, the component is expected to be stopped.
        otherQueue.join();
        assertFalse(component.isRunning());
    }
}
