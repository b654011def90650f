/*
 * SQL Server dialect. Every date becomes a CONVERT to DATETIME, a null input becomes NULL, and no
 * vendor errors are decoded.
 */
package it.velreria.database.dbconnect;

import java.util.Calendar;
import java.util.Date;

class DBMS_SqlServer extends DBMS {

	@Override
	protected String toSQLDate(Date d) {
		if (d == null) return "NULL";
		// Style 121 reads the yyyy-mm-dd hh:mi:ss form, so both formatted strings convert. A
		// date-only value still becomes a DATETIME at midnight.
		return "CONVERT(DATETIME,'" + DATE_FORMAT.get().format(d) + "',121)";
	}

	@Override
	protected String toSQLDateTime(Date d) {
		if (d == null) return "NULL";
		return "CONVERT(DATETIME,'" + DATETIME_FORMAT.get().format(d) + "',121)";
	}
	
	@Override
	protected String toSQLDate(Calendar d) {
		if (d == null) return "NULL";
		return "CONVERT(DATETIME,'" + DATE_FORMAT.get().format(d.getTime()) + "',121)";
	}
	
	@Override
	protected String toSQLDateTime(Calendar d) {
		if (d == null) return "NULL";
		return "CONVERT(DATETIME,'" + DATETIME_FORMAT.get().format(d.getTime()) + "',121)";
	}
	
	@Override
	protected String funCurrentDate() {
		// GETDATE also returns the time, so both current-date helpers share it.
		return "GETDATE()";
	}

	@Override
	protected String funCurrentDateTime() {
		return "GETDATE()";
	}

	@Override
	protected DatabaseError decodeError(int errorCode) {
		return DatabaseError.UNHANDLED;
	}
}
