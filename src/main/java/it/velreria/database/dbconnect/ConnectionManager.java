/*
 * Base for objects that lend out and take back JDBC connections for one SQL dialect. The first
 * manager built also becomes the source of the default DBMS. A separate static slot holds the
 * default manager. setDefault must be called before getDefaultConnectionManager, which throws
 * otherwise.
 */
package it.velreria.database.dbconnect;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class ConnectionManager {
	
	private DBMS dbms;
	
	protected ConnectionManager(final DBMS dbms) {
		if (dbms == null) throw new IllegalArgumentException("L'argomento DBMS non pu\u00f2 essere null");
		this.dbms = dbms;
		
		// getDefaultDBMS throws while no default is set, and the catch turns that into null, so
		// only the first manager built fixes the default dialect and later ones leave it alone.
		DBMS defaultDBMS = null;
		try {
			defaultDBMS = DBMS.getDefaultDBMS();
		} catch(RuntimeException e) {
			defaultDBMS = null;
		}
		if (defaultDBMS == null) {
			DBMS.setDefaultDBMS(dbms);
		}
	}

	protected abstract Connection getConnection() throws SQLException;
	
	protected abstract void closeConnection(Connection connection) throws SQLException;
	
	
	public final DBMS getDBMS() {
		return this.dbms;
	}
	
	static private ConnectionManager defaultConnectionManager = null;
	public static final void setDefault(final ConnectionManager cm) {
		if (cm == null) throw new IllegalArgumentException("L'argomento ConnectionManager non pu\u00f2 essere null");
		defaultConnectionManager = cm;
	}
	
	static final ConnectionManager getDefaultConnectionManager() {
		if (defaultConnectionManager == null) throw new RuntimeException("ConnectionManager di default non impostato");
		return defaultConnectionManager;
	}


}
