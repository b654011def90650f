/*
 * MySQL dialect. Dates become a CAST of a formatted string literal, a null input becomes the SQL
 * keyword NULL, and two vendor error numbers are recognised.
 */
package it.velreria.database.dbconnect;

import java.util.Calendar;
import java.util.Date;

class DBMS_MySql extends DBMS {

	@Override
	protected String toSQLDate(Date d) {
		if (d == null) return "NULL";
		// The result has the form CAST('yyyy-MM-dd' AS DATE). The date-only pattern drops any time
		// of day carried by the Date.
		return "CAST('" + DATE_FORMAT.get().format(d) + "' AS DATE)";
	}

	@Override
	protected String toSQLDateTime(Date d) {
		if (d == null) return "NULL";
		return "CAST('" + DATETIME_FORMAT.get().format(d) + "' AS DATETIME)";
	}
	
	@Override
	protected String funCurrentDate() {
		return "CURDATE()";
	}
	
	@Override
	protected String funCurrentDateTime() {
		return "NOW()";
	}
	
	@Override
	protected String toSQLDate(Calendar d) {
		if (d == null) return "NULL";
		return "CAST('" + DATE_FORMAT.get().format(d.getTime()) + "' AS DATE)";
	}
	
	@Override
	protected String toSQLDateTime(Calendar d) {
		if (d == null) return "NULL";
		return "CAST('" + DATETIME_FORMAT.get().format(d.getTime()) + "' AS DATETIME)";
	}

	@Override
	protected DatabaseError decodeError(int errorCode) {
		// Only 1062 and 1146 are decoded, so checkError can match DUPLICATE_ENTRY or NO_SUCH_TABLE
		// only on this dialect.
		if (errorCode == 1062) 
			return DatabaseError.DUPLICATE_ENTRY;
		
		if (errorCode == 1146) 
			return DatabaseError.NO_SUCH_TABLE;

		return DatabaseError.UNHANDLED;
	}
}
