/*
 * Builds the text of a single-table INSERT or UPDATE from field and value pairs. It also offers
 * static helpers that turn strings, booleans and dates into SQL literals for a chosen or default
 * dialect. Each addFieldValue call appends to plain string buffers. For an insert, fields and
 * values grow in step. For an update, non-key pairs become field=value in the SET list and key
 * pairs are joined with AND in the WHERE clause. getQuery assembles the statement at the end. The
 * overloads without a DBMS argument need a default dialect, which the first ConnectionManager
 * sets.
 */
package it.velreria.database.dbconnect;

import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

public class Query {
	
	private boolean doInsert = false;
	
	private String table = null;
	private String fields = null;
	private String values = null;
	private String where = null;
	
	/**
	 * Wraps a dialect function's text so that addFieldValue inserts it unquoted, as an expression
	 * rather than a string literal.
	 */
	private static class DBFunction 
	{
		private String function;
		private DBFunction(String function) {
			this.function = function;
		}
	}
	
	/**
	 * A null argument yields Java null, not the SQL word NULL.
	 */
	public static final String toSQL (DBFunction dbfunction)
	{
		return (dbfunction != null) ? dbfunction.function : null;
	}
	public Query(String table, boolean doInsert) {
		super();
		this.doInsert = doInsert;
		this.table = table;
		this.fields = "";
		this.values = "";
		this.where = "";
	}

	/**
	 * The function text is fixed from the given dialect when the object is built.
	 */
	public static final DBFunction getFunCurrentDate(DBMS dbms)
	{
		return new DBFunction(dbms.funCurrentDate());
	}
	
	public static final DBFunction getFunCurrentDate()
	{
		return getFunCurrentDate(DBMS.getDefaultDBMS());
	}
	
	public static final DBFunction getFunCurrentDateTime(DBMS dbms)
	{
		return new DBFunction(dbms.funCurrentDateTime());
	}
	
	public static final DBFunction getFunCurrentDateTime()
	{
		return getFunCurrentDateTime(DBMS.getDefaultDBMS());
	}
	public static final String toSQLDate(DBMS dbms, Date d){
		return dbms.toSQLDate(d);
	}


	public static final String toSQLDateTime(DBMS dbms,Date d) {
		return dbms.toSQLDateTime(d);
	}
	
	public static final String toSQLDate(DBMS dbms, Calendar d){
		return dbms.toSQLDate(d);
	}

	public static final String toSQLDateTime(DBMS dbms,Calendar d) {
		return dbms.toSQLDateTime(d);
	}
	public static final String toSQLDate(Date d){
			return toSQLDate(DBMS.getDefaultDBMS(), d);
	}
	public static final String toSQLDateTime(Date d) {
		return toSQLDateTime(DBMS.getDefaultDBMS(), d);
	}
	
	public static final String toSQLDate(Calendar d){
		return toSQLDate(DBMS.getDefaultDBMS(), d);
	}

	public static final String toSQLDateTime(Calendar d) {
		return toSQLDateTime(DBMS.getDefaultDBMS(), d);
	}

	/**
	 * In an update, addKeyFieldValue("id", 7) then addFieldValue("name", "x") give fields name='x'
	 * and where id=7, hence UPDATE t SET name='x' WHERE id=7. In an insert the key flag is ignored
	 * and both pairs land in fields and values.
	 */
	private void addFieldValue(String field, String value, boolean isKey) {
		if (doInsert || !isKey) {
			if (!this.fields.equals("")) this.fields += ", ";
			this.fields += field;
		}
		
		if (doInsert) {
			if (!this.values.equals("")) this.values += ", ";
			this.values += value;
		}
		else {
			if (isKey) {
				if (!this.where.equals("")) this.where += " AND ";
				this.where += field + "=" + value;
			}
			else
				this.fields += "=" + value;
		}
	}
	
	
	final public void addFieldValue(String field, int value) {
		addFieldValue(field, value + "", false);
	}

	/**
	 * Goes through the String overload, so the stored value is the quoted literal 'Y' or 'N'.
	 */
	final public void addFieldValue(String field, boolean value) {
		addFieldValue(field, value ? "Y" : "N");
	}


	final public void addFieldNull(String field) {
		addFieldValue(field, "NULL", false);
	}

	
	final public void addFieldValue(String field, double value) {
		addFieldValue(field, value + "", false);
	}
	

	final public void addFieldValue(String field, String value) {
		addFieldValue(field, toSQL(value), false);
	}
	
	
	/**
	 * Dates always enter as datetime literals of the default dialect, so the time of day is kept.
	 */
	final public void addFieldValue(String field, Date value) {
		addFieldValue(field, toSQLDateTime(value), false);
	}
	
	
	final public void addFieldValue(String field, DBFunction value) {
		if (value == null)
			addFieldNull(field);
		else
			addFieldValue(field, value.function, false);
	}
	

	final public void addKeyFieldValue(String field, int value) {
		addFieldValue(field, value + "", true);
	}
	
	
	final public void addKeyFieldValue(String field, String value) {
		addFieldValue(field, toSQL(value), true);
	}
	
	
	final public void addKeyFieldValue(String field, Date value) {
		addFieldValue(field, toSQLDateTime(value), true);
	}
	

	/**
	 * An update needs at least one non-key and one key field, or the SET or WHERE text is empty.
	 */
	final public String getQuery() {
		if (this.doInsert) {
			return "INSERT INTO " + table + "(" + fields + ") VALUES (" + values + ")";
		}
		else
			return "UPDATE " + table + " SET " + fields + " WHERE " + where;
	}
	

	/**
	 * Doubles single quotes, and also doubles backslashes when the default dialect is MySQL, then
	 * trims. For example, it's becomes 'it''s', and leading or trailing spaces in the value are
	 * lost.
	 */
	final public static String toSQL(String value) {
		if (value == null) return "NULL";
		
		boolean escapeBackslash = usesBackslashEscapes();
		String n = "";
		for(int i=0; i<value.length(); i++) {
			String c = value.substring(i, i + 1);
			if (c.equals("'"))
				n += "''";
			else if (escapeBackslash && c.equals("\\"))
				n += "\\\\";
			else
				n += c;
		}
		return "'" + n.trim() + "'";
	}

	/**
	 * When no default dialect is set, getDefaultDBMS throws and backslashes are left unchanged.
	 */
	private static boolean usesBackslashEscapes() {
		try {
			return DBMS.getDefaultDBMS() == DBMS.MYSQL;
		} catch (RuntimeException e) {
			return false;
		}
	}

	
	final public static String toSQL(boolean value) {
		return value ? "'Y'" : "'N'";
	}

	
	/**
	 * month is 1-based, as in the yyyy-MM-dd pattern. The result is midnight of that day in the
	 * default time zone. The format is lenient, so month 13 rolls into the next year. Text it
	 * cannot parse makes parse return null, and getTime then throws.
	 */
	public static final Date getDate(int year, int month, int day) {
		String strdata = year + "-" + month + "-" + day;
		return new Date(DBMS.DATE_FORMAT.get().parse(strdata, new ParsePosition(0)).getTime());
	}

	
}
