package it.velreria.database.caller;

import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.database.dbconnect.DBMS;
import it.velreria.database.dbconnect.deprecated.StandardConnectionManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The test database, from the system properties db.url, db.user and db.password; the defaults
 * point at the one that .ci/mariadb creates.
 */
final class Db {
	static final String DRIVER = "org.mariadb.jdbc.Driver";
	static final String URL = System.getProperty("db.url", "jdbc:mariadb://localhost:3306/backend_test");
	static final String USER = System.getProperty("db.user", "backend");
	static final String PASSWORD = System.getProperty("db.password", "backend");

	static ConnectionManager manager(DBMS dbms) throws ClassNotFoundException {
		return new StandardConnectionManager(dbms, DRIVER, URL, USER, PASSWORD);
	}

	/**
	 * Runs fixed statements (schema set-up) on a connection of its own.
	 */
	static void sql(String... statements) throws SQLException {
		try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement()) {
			for (String s : statements) st.execute(s);
		}
	}
}
