package it.velreria.database.dbconnect;

import java.sql.SQLException;

/**
 * A transactional DatabaseStatement owned by the caller, who commits or rolls back and closes it.
 */
public class DatabaseStatementUnplugged {

	private DatabaseStatement dbs;

	public DatabaseStatementUnplugged(final ConnectionManager cm) throws SQLException {
		this.dbs = new DatabaseStatement(cm, true);
	}

	public DatabaseStatement getDatabaseStatement() {
		return dbs;
	}

	public void commit() throws SQLException {
		dbs.commit();
	}

	public void rollback() throws SQLException {
		dbs.rollback();
	}

	public void close() {
		dbs.close();
	}
}
