package it.velreria.database.dbconnect.deprecated;

import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.database.dbconnect.DBMS;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Classe di utilità per generare una Connection al database utilizzando gli
 * usuali driver JDBC.
 */
public class StandardConnectionManager extends ConnectionManager {
	/**
	 * Kept as given and passed to DriverManager on every connection request.
	 */
	private String url, user, password;

	/**
	 * Chiama <code>Class.forName(driverName)</code> per controllare che il
	 * driver sia installato.
	 * <p>
	 * <br>
	 * @param dbms 
	 * @param driverName
	 *            il nome del driver della <code>Connection</code>.
	 * @param url
	 *            il parametro <code>URL</code> passato al driver.
	 * @param user
	 *            il parametro <code>user</code> passato al driver.
	 * @param password
	 *            il parametro <code>password</code> passato al driver.
	 * @throws ClassNotFoundException 
	 */
    public StandardConnectionManager(DBMS dbms, String driverName, String url, String user, String password) throws ClassNotFoundException {
        super(dbms);
        this.url = url;
        this.user = user;
        this.password = password;
        // Loading the driver class lets older JDBC drivers register themselves with DriverManager.
        // A missing driver is reported on stderr and then rethrown, so the manager is never built
        // without its driver.
        try {
			Class.forName(driverName);
		} catch (ClassNotFoundException e) {
			System.err.println("StandardConnectionManager:\n   Driver \"" + driverName + "\" non trovato");
			throw e;
		}
    }

	@Override
	protected final Connection getConnection() throws SQLException {
		// Each call opens a new physical connection; nothing is pooled or reused here.
		return DriverManager.getConnection(url, user, password);
	}

	@Override
	protected final void closeConnection(Connection con) throws SQLException {
		// Closing here ends the physical connection opened above.
		con.close();
	}

}
