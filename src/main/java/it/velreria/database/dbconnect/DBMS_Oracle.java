/*
 * Oracle dialect. Dates become TO_DATE calls with an explicit mask, a null input becomes NULL, and
 * no vendor errors are decoded.
 */
package it.velreria.database.dbconnect;

import java.util.Calendar;
import java.util.Date;

class DBMS_Oracle extends DBMS {

	@Override
	protected String toSQLDate(Date d) {
		if (d == null) return "NULL";
		// The mask tells TO_DATE how to read the string. It must stay in step with DATE_FORMAT and
		// DATETIME_FORMAT, with HH24 matching the 24-hour HH.
		return "TO_DATE('" + DATE_FORMAT.get().format(d) + "', 'YYYY-MM-DD')";
	}

	@Override
	protected String toSQLDateTime(Date d) {
		if (d == null) return "NULL";
		return "TO_DATE('" + DATETIME_FORMAT.get().format(d) + "', 'YYYY-MM-DD HH24:MI:SS')";
	}
	
	@Override
	protected String toSQLDate(Calendar d) {
		if (d == null) return "NULL";
		return "TO_DATE('" + DATE_FORMAT.get().format(d.getTime()) + "', 'YYYY-MM-DD')";
	}
	
	@Override
	protected String toSQLDateTime(Calendar d) {
		if (d == null) return "NULL";
		return "TO_DATE('" + DATETIME_FORMAT.get().format(d.getTime()) + "', 'YYYY-MM-DD HH24:MI:SS')";
	}
	
	@Override
	protected String funCurrentDate() {
		// SYSDATE carries a time as well, so the date and datetime functions give the same
		// expression.
		return "SYSDATE";
	}

	@Override
	protected String funCurrentDateTime() {
		return "SYSDATE";
	}

	@Override
	protected DatabaseError decodeError(int errorCode) {
		// With no codes decoded, checkError matches only UNHANDLED here.
		return DatabaseError.UNHANDLED;
	}
}
