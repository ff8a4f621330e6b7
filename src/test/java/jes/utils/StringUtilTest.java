/*
 * Checks that makeTruthString fills ${name} markers from a map and leaves unknown markers as they
 * are.
 */
package jes.utils;

import static org.junit.Assert.assertEquals;

import jes.tools.EasyMap;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void makeTruthStringReplacesKnownNamesOnly() {
		EasyMap<String, Object> values = new EasyMap<String, Object>().putValue("ttId", "?").putValue("DATA_DATE.SQ_M", "2025-12-31")
				.putValue("n", 3).putValue("none", null);
		// A null value prints as null, and a bare $x is not treated as a marker.
		assertEquals("delete x where TT_ID=? and D='2025-12-31' and N=3 and Z=null and ${other} $x",
				StringUtil.makeTruthString("delete x where TT_ID=${ttId} and D='${DATA_DATE.SQ_M}' and N=${n} and Z=${none} and ${other} $x", values));
		// Backslashes and $1 in a value are inserted literally, not read as a replacement pattern.
		assertEquals("a\\b$1", StringUtil.makeTruthString("${v}", new EasyMap<String, String>().putValue("v", "a\\b$1")));
	}
}
