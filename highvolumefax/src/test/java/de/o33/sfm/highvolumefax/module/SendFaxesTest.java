/*
 * Runs SendFaxes against a TestHost whose folder holds a fax file and a three-row target list, one
 * row of which cannot be dialed. Outcomes are checked through the host's log lines and the module
 * instance: per-target SendFax results, retries, give-ups, disabling of the instance, clearing of
 * the start variable, and whether FaxJobComponent still runs afterwards.
 */
package de.o33.sfm.highvolumefax.module;

import de.o33.sfm.highvolumefax.TestHost;
import de.o33.sfm.highvolumefax.component.FaxJobComponent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SendFaxesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost(folder.getRoot());
        host.write("fax.pdf", "fax");
        // Targets sit in the second column. "not-a-number" fails SendFax's rule of digits with an
        // optional leading plus.
        host.write("targets.csv", "Office;+4930123456\nArchive;not-a-number\nStore;0891234567\n");
    }

    @Test
    public void sendsEachRowRetriesTheUndialableOneAndDisablesTheInstance() throws Exception {
        TestHost.HostContext context = host.context("1");

        TestHost.sendFaxes(7, "fax.pdf", "targets.csv").execute(context);

        assertEquals(1, host.count("SendFax from account 7 to +4930123456: SENT"));
        assertEquals(1, host.count("SendFax from account 7 to 0891234567: SENT"));
        // With maxRetries 1, the undialable target gets one first try plus one retry, hence two
        // FAILED lines and a single give-up.
        assertEquals(2, host.count("SendFax from account 7 to not-a-number: FAILED"));
        assertEquals(1, host.messages.stream().filter(m -> m.startsWith("Given up on job")).count());
        assertEquals(1, host.count("Given up on job with target: not-a-number"));
        assertTrue(context.instance.getDisabled());
        // The variable named by variableName ("start") is emptied once the run ends.
        assertEquals("", context.instance.getInputValue("start"));
        assertFalse(host.provider.fetch(FaxJobComponent.class).isRunning());
    }

    @Test
    public void aBrokenConstraintStopsBeforeAnythingIsSent() {
        TestHost.HostContext context = host.context("1");
        try {
            // accountId 0 breaks validation, so the run stops before any fax and the start value
            // stays "true".
            TestHost.sendFaxes(0, "fax.pdf", "targets.csv").execute(context);
            fail("accountId 0 passed validation");
        } catch (Exception e) {
            assertEquals("Validation failed! Cannot execute module function", e.getMessage());
        }
        assertEquals(1, host.count("SendFaxes::accountId No fax user provided. Deactivating module instance."));
        assertFalse(host.messages.stream().anyMatch(m -> m.startsWith("SendFax from")));
        assertEquals("true", context.instance.getInputValue("start"));
    }

    @Test
    public void aMissingFaxOrCsvFileDisablesTheInstanceAndSendsNothing() throws Exception {
        // Separate ids give each run its own instance, so each disable can be checked on its own.
        TestHost.HostContext noFax = host.context("1");
        TestHost.sendFaxes(7, "missing.pdf", "targets.csv").execute(noFax);
        TestHost.HostContext noCsv = host.context("2");
        TestHost.sendFaxes(7, "fax.pdf", "missing.csv").execute(noCsv);

        assertTrue(noFax.instance.getDisabled());
        assertTrue(noCsv.instance.getDisabled());
        assertFalse(host.messages.stream().anyMatch(m -> m.startsWith("SendFax from")));
        assertFalse(host.provider.fetch(FaxJobComponent.class).isRunning());
    }

    @Test
    public void everyTargetOfALongListThatFailsIsReportedAsGivenUp() throws Exception {
        StringBuilder csv = new StringBuilder();
        // Builds 5000 rows with targets "x0" to "x4999", none dialable. With no retries and 32
        // concurrent sends, each target must still produce exactly one give-up.
        for (int row = 0; row < 5000; row++) {
            csv.append("Row;x").append(row).append('\n');
        }
        host.write("targets.csv", csv.toString());
        SendFaxes sendFaxes = TestHost.sendFaxes(7, "fax.pdf", "targets.csv");
        sendFaxes.maxRetries = 0;
        sendFaxes.maxConcurrent = 32;

        sendFaxes.execute(host.context("1"));

        assertEquals(5000, host.messages.stream().filter(m -> m.startsWith("Given up on job")).count());
    }
}
