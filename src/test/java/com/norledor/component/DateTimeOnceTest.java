/*
 * Sets a combined date-time on DateTimeOnce, then replaces only the time and then only the date.
 * The getters are expected to return slashes even after a date given with dashes, and the time
 * must survive the date change.
 */
package com.norledor.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norledor.SwtTestSupport;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

class DateTimeOnceTest extends SwtTestSupport {

	@Test
	void setThenGetDateAndTime() {
		DateTimeOnce once = new DateTimeOnce(shell, SWT.NONE).setDateTime("2024/03/15 13:45:30");
		assertEquals("2024/03/15 13:45:30", once.getDateTimeString());
		once.setTime("08:05:09");
		assertEquals("2024/03/15 08:05:09", once.getDateTimeString());
		once.setDate("2023-12-31");
		assertEquals("2023/12/31", once.getDateString());
		assertEquals("08:05:09", once.getTimeString());
	}
}
