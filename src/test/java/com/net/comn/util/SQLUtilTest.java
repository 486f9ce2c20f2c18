/*
 * Checks the SQL date-range fragments: a bare start day is padded to midnight, a slashed day is
 * rewritten with dashes, an unparsable end is dropped, and a null start with an empty end yields
 * an empty string.
 */
package com.net.comn.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SQLUtilTest {

	@Test
	void dateFragments() {
		assertEquals(" and t.created between '2024-01-01 00:00:00' and '2024-01-31 23:59:59'",
				SQLUtil.dateQueryStr("2024-01-01", "2024-01-31 23:59:59", "t.created"));
		assertEquals(" and convert(varchar(10),t.created,120) >= '2024-01-01 00:00:00'", SQLUtil.dateQueryAsDayStr("2024/01/01", "not a date", "t.created"));
		assertEquals("", SQLUtil.dateQueryStr(null, "", "t.created"));
	}
}
