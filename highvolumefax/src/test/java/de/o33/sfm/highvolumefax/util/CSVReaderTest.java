/*
 * Checks that CSVReader.read resolves a name through the context's resource files and returns rows
 * as lists of fields. The separator is applied as a regular expression, and a missing file is
 * logged and gives an empty list instead of throwing.
 */
package de.o33.sfm.highvolumefax.util;

import de.o33.sfm.highvolumefax.TestHost;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CSVReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theSeparatorIsARegularExpression() throws Exception {
        TestHost host = new TestHost(folder.getRoot());
        host.write("rows.csv", "a | b|c\nd|e\n");

        // The pattern swallows spaces around each bar, so "a | b|c" splits into a, b, c. Rows may
        // differ in length.
        assertEquals(Arrays.asList(Arrays.asList("a", "b", "c"), Arrays.asList("d", "e")),
                CSVReader.read(host.context("1"), "rows.csv", "\\s*\\|\\s*", CSVReader.CodePage.UTF8));
    }

    @Test
    public void anUnreadableFileIsLoggedAndGivesNoRows() {
        TestHost host = new TestHost(folder.getRoot());

        assertEquals(Collections.emptyList(),
                CSVReader.read(host.context("1"), "missing.csv", ",", CSVReader.CodePage.UTF8));
        // The logged text starts with the exception's class name.
        assertTrue(host.messages.stream().anyMatch(m -> m.startsWith("java.io.FileNotFoundException")));
    }
}
