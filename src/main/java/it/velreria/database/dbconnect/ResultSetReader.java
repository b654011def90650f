package it.velreria.database.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs a query and hands its result set to read(ResultSet).
 */
public abstract class ResultSetReader {

	protected abstract void read(ResultSet rs) throws SQLException;

	/**
	 * Opens its own DatabaseStatement, and always closes it.
	 */
	protected final void read(ConnectionManager cm, String sql) throws SQLException {
		DatabaseStatement dbs = new DatabaseStatement(cm, false);
		try {
			read(dbs, sql);
		}
		finally {
			dbs.close();
		}
	}

	protected final void read(DatabaseStatement dbs, String sql) throws SQLException {
		read(dbs.getResultSet(sql));
	}
}
