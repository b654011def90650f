/*
 * Stand-in for the maker's kahuna library (not available anywhere): only the members that the
 * project and the generated classes call.
 */
package it.velreria.kahuna.util.calendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class EnterpriseCalendar extends GregorianCalendar {

	public static EnterpriseCalendar today() {
		return new EnterpriseCalendar();
	}

	public static EnterpriseCalendar newInstance(Date date) {
		if (date == null) return null;
		EnterpriseCalendar c = new EnterpriseCalendar();
		c.setTime(date);
		return c;
	}

	/**
	 * UTC text such as 2026-12-18T10:15:30Z.
	 */
	public String formatISO8601zulu() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(getTime());
	}
}
