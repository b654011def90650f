/*
 * Marks a timeout while checking out a connection, keeping the underlying cause as the
 * SQLException's cause.
 */
package it.velreria.database.dbconnect;

import java.sql.SQLException;

public class SQLTimeoutException extends SQLException {
	
	public SQLTimeoutException(Throwable e) {
		super("An attempt by a client to checkout a Connection has timed out", e);
	}

}
