/*
 * Reads a resource file line by line in the chosen encoding and splits each line on a separator,
 * returning one field list per line. On an I/O error it logs the error and returns the lines read
 * so far, which may be an empty list.
 */
package de.o33.sfm.highvolumefax.util;

import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CSVReader {

	public static List<List<String>> read(IRuntimeEnvironment context, String csvFile, String cvsSeperator, CodePage codePage) {
		List<List<String>> result = new ArrayList<>();
		BufferedReader br = null;

		try {
			FileInputStream fis = new FileInputStream(context.findResourceFile(csvFile));
			InputStreamReader isr = new InputStreamReader(fis, codePage.getValue());
			br = new BufferedReader(isr);

			String line;
			while ((line = br.readLine()) != null) {
				// String.split uses the separator as a regex and drops trailing empty fields, so
				// "a,b,," with "," gives [a, b].
				String[] fields = line.split(cvsSeperator);
				result.add(Arrays.asList(fields));
			}

		} catch (IOException e) {
			context.getLog().error(e);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				context.getLog().error(e);
			}
		}

		return result;
	}

	public enum CodePage {
		UTF8("UTF-8"),
		UTF16("UTF-16"),
		WINDOWS("Windows-1252");

		private final String value;

		CodePage(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
