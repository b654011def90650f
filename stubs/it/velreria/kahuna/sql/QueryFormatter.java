/*
 * Stand-in for the maker's kahuna library (not available anywhere): only the members that the
 * project calls.
 */
package it.velreria.kahuna.sql;

import org.apache.log4j.Logger;

public class QueryFormatter {

	public static void logTrace(Logger log, String query) {
		log.trace("SQL: " + query);
	}

	public static void logError(Logger log, String query, Throwable e) {
		log.error("SQL: " + query, e);
	}
}
