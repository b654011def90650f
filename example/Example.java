/*
 * Connects with the system properties db.url, db.user and db.password, falling back to a local
 * MariaDB. It empties example_city and refills it through a caller-owned transaction that is
 * committed or rolled back, then prints its rows.
 */
import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.database.dbconnect.DBMS;
import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.database.dbconnect.DatabaseStatementUnplugged;
import it.velreria.database.dbconnect.ListItem;
import it.velreria.database.dbconnect.Query;
import it.velreria.database.dbconnect.deprecated.StandardConnectionManager;

import java.sql.SQLException;

/**
 * Writes three cities in one transaction, then reads them back with ListItem.
 * Run: java -cp "target/classes:target/dependency/*" example/Example.java
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ConnectionManager cm = new StandardConnectionManager(DBMS.MYSQL, "org.mariadb.jdbc.Driver",
				System.getProperty("db.url", "jdbc:mariadb://localhost:3306/backend_test"),
				System.getProperty("db.user", "backend"), System.getProperty("db.password", "backend"));

		DatabaseStatementUnplugged dbsu = new DatabaseStatementUnplugged(cm);
		try {
			DatabaseStatement dbs = dbsu.getDatabaseStatement();
			dbs.execute("CREATE TABLE IF NOT EXISTS example_city (cod INT PRIMARY KEY, name VARCHAR(40) NOT NULL)");
			dbs.execute("DELETE FROM example_city");
			for (String name : new String[] {"Roma", "Milano", "L'Aquila"}) {
				Query q = new Query("example_city", true);
				// On the emptied table the first free code is 1, then 2, then 3, because each
				// insert runs in the same transaction before getNewCod is called again.
				q.addKeyFieldValue("cod", dbs.getNewCod("example_city", "cod"));
				q.addFieldValue("name", name);
				dbs.execute(q.getQuery());
			}
			dbsu.commit();
		} catch (SQLException e) {
			// Rollback comes before the rethrow so that no partial set of inserts is kept. The
			// finally block closes the statement on every path.
			dbsu.rollback();
			throw e;
		} finally {
			dbsu.close();
		}

		// Runs after close, through the connection manager rather than the closed statement. Each
		// line prints as cod - name, such as 1 - Roma.
		for (ListItem item : ListItem.getList(cm, "SELECT cod, name FROM example_city ORDER BY cod")) {
			System.out.println(item);
		}
	}
}
