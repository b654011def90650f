/*
 * Loads the configured JDBC driver and connects. It walks the catalog's tables and views through
 * DatabaseMetaData, and hands each name the filters keep, with its TableInfo and these settings,
 * to ClazzTable to write under the store root.
 */
package it.velreria.database.reverser;

import it.velreria.database.reverser.util.TableInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The Ant task: reads each table and view of the database and writes its four classes.
 * Ant runs it through its public execute(), so no Ant class is needed here.
 */
public class Reverser extends ArgumentsAnt {

	public void execute() {
		try {
			Log4Configurator.configure();
			Class.forName(getDbDriver());
			try (Connection con = DriverManager.getConnection(getDbUrl(), getDbUser(), getDbPassword())) {
				// Flush removes the whole package folder before any class is written, for example
				// root/it/example/db for the package it.example.db.
				if (isFlush()) delete(new File(getStoreRoot(), getStorePackage().replace('.', '/')));
				DatabaseMetaData meta = con.getMetaData();
				String catalog = con.getCatalog();
				try (ResultSet rs = meta.getTables(catalog, null, "%", new String[] {"TABLE", "VIEW"})) {
					while (rs.next()) {
						String name = rs.getString("TABLE_NAME");
						// matches needs the whole name to match. A name that passes include but
						// matches exclude, such as rev_skip against rev_.*, is skipped.
						if (getTableIncludeFilter() != null && !name.matches(getTableIncludeFilter())) continue;
						if (getTableExcludeFilter() != null && name.matches(getTableExcludeFilter())) continue;
						TableInfo info = new TableInfo(meta, catalog, name, "VIEW".equals(rs.getString("TABLE_TYPE")));
						new ClazzTable(this, name, info).write(getStoreRoot());
					}
				}
			}
		} catch (ReverseException | SQLException | ClassNotFoundException e) {
			// The message is kept so that Ant reports the cause, such as the driver's
			// access-denied text.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) delete(child);
		}
		file.delete();
	}
}
