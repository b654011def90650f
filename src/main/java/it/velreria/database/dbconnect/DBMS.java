/*
 * Abstract SQL dialect. Each subclass writes Java dates as SQL literals, names the current-date
 * functions and maps vendor error codes onto a small enum. Three singleton dialects are built
 * here, and one becomes the static default that Query's helpers use when no dialect is passed. The
 * date formats are thread-local and shared by all subclasses, so every dialect formats the same
 * text before wrapping it.
 */
package it.velreria.database.dbconnect;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DBMS {
	public static enum DatabaseError {
		NO_SUCH_TABLE,
		DUPLICATE_ENTRY,
		UNHANDLED;
	}
		
	public static final DBMS MYSQL = new DBMS_MySql();
	public static final DBMS ORACLE = new DBMS_Oracle();
	public static final DBMS SQLSERVER = new DBMS_SqlServer();

	/**
	 * Only the exact upper-case names match. Any other string, including null or a lower-case
	 * name, yields null rather than an exception.
	 */
	final public static DBMS getDBMS(String dbms_type)
	{
		DBMS dbms = null;
		
		if ("MYSQL".equals(dbms_type))
			dbms = DBMS.MYSQL;
		else
			if ("ORACLE".equals(dbms_type))
				dbms = DBMS.ORACLE;
			else
				if ("SQLSERVER".equals(dbms_type))
					dbms = DBMS.SQLSERVER;
		
		return dbms;
	}


	/**
	 * Shared by every dialect, one per thread, since SimpleDateFormat is not thread-safe. HH gives
	 * a 24-hour clock in the generated literals.
	 */
	protected static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
	protected static final ThreadLocal<SimpleDateFormat> DATETIME_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	
	DBMS() {
	}
	
	protected abstract String toSQLDate(Date d);
	protected abstract String toSQLDateTime(Calendar d);
	
	protected abstract String toSQLDate(Calendar d);
	protected abstract String toSQLDateTime(Date d);
	protected abstract String funCurrentDate();
	protected abstract String funCurrentDateTime();
	
	/**
	 * Set through setDefaultDBMS, which the first ConnectionManager constructor calls.
	 * getDefaultDBMS throws until then.
	 */
	private static DBMS defaultDBMS = null;
	
	static final void setDefaultDBMS(final DBMS dbms) {
		if (dbms == null) throw new IllegalArgumentException("L'argomento DBMS non pu\u00f2 essere null");
		defaultDBMS = dbms;		
	}


	static final DBMS getDefaultDBMS() {
		if (defaultDBMS == null) throw new RuntimeException("DBMS di default non impostato");
		return defaultDBMS;		
	}


	protected abstract DatabaseError decodeError(int errorCode);
	
	/**
	 * The code is decoded through this dialect first. On a dialect whose decodeError always
	 * returns UNHANDLED, a check for UNHANDLED is true for any code and every other check is
	 * false. check must not be null.
	 */
	public boolean checkError(int errorCode, DatabaseError check) {
		DatabaseError err = decodeError(errorCode);
		return check.equals(err);
	}
}
