/*
 * Checks that SafeUtil evaluates a script with name and value pairs as its variables, returning
 * null when run quietly and failing, and rethrowing the failure otherwise.
 */
package jes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jes.tools.EasyMap;

import org.junit.Test;

public class SafeUtilTest {

	@Test
	public void evaluatesWithVariablesAndStringUtil() throws Exception {
		assertEquals("select 1", SafeUtil.executeQuietly("sql", "sql", "select 1"));
		assertEquals(Integer.valueOf(5), SafeUtil.executeOrignal("a + b", "a", 2, "b", 3));
		// Scripts can call StringUtil with the given variables.
		assertEquals("delete t where A=?", SafeUtil.executeQuietly("StringUtil.makeTruthString(delSql, putValue);", "delSql",
				"delete t where A=${ttId}", "putValue", new EasyMap<String, String>().putValue("ttId", "?")));
	}

	@Test(expected = NumberFormatException.class)
	public void failuresAreQuietOrThrownAsTheOriginal() throws Exception {
		// Quiet mode returns null; the same script run through executeOrignal then throws the
		// NumberFormatException this test expects.
		assertNull(SafeUtil.executeQuietly("Integer.parseInt(s)", "s", "x"));
		SafeUtil.executeOrignal("Integer.parseInt(s)", "s", "x");
	}
}
