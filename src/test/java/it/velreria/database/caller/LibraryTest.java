/*
 * Exercises the dbconnect library against MariaDB through City, a caller-written UpdatableRow over
 * lib_city. The table is dropped and recreated before each test, so every test starts empty. One
 * ConnectionManager is shared by the whole class. The tests cover statements in a caller-owned
 * transaction and in the row's own, the SQL text Query builds, per-dialect date literals (also
 * under concurrent use), dialect lookup and error codes, reading rows into City, and the version
 * string.
 */
package it.velreria.database.caller;

import static org.junit.Assert.*;

import it.velreria.database.dbconnect.ConnectionManager;
import it.velreria.database.dbconnect.DBMS;
import it.velreria.database.dbconnect.DatabaseStatement;
import it.velreria.database.dbconnect.DatabaseStatementUnplugged;
import it.velreria.database.dbconnect.ListItem;
import it.velreria.database.dbconnect.NoRecordFoundException;
import it.velreria.database.dbconnect.Query;
import it.velreria.database.dbconnect.UpdatableRow;
import it.velreria.database.dbconnect.Version;

import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dbconnect library used from a caller's code against MariaDB.
 */
public class LibraryTest {

	/**
	 * A caller's row: reads lib_city and writes it back with Query.
	 */
	public static class City extends UpdatableRow {
		/**
		 * Public fields carry the row, read by readRow and written by updateRecord.
		 */
		public int cod;
		public String name;
		/**
		 * When set, updateRecord runs a statement on lib_missing after its write; that table is
		 * never created, so the statement throws.
		 */
		boolean failAfterWrite;

		public City() {
		}

		City(int cod, String name) {
			this.cod = cod;
			this.name = name;
		}

		/**
		 * Reads by column label, so every SELECT passed to readRow or getRows must name cod and
		 * name.
		 */
		@Override
		protected void readRow(ResultSet rs) throws SQLException {
			cod = rs.getInt("cod");
			name = rs.getString("name");
		}

		/**
		 * Builds the statement for the requested type. DELETE is written by hand; every other type
		 * goes through Query, which is in insert mode for all types except UPDATE.
		 */
		@Override
		public int updateRecord(UpdateType type, DatabaseStatement dbs) throws SQLException {
			// Query.toSQL quotes its text, so cod 5 becomes WHERE cod = '5'.
			if (type == DELETE) return dbs.execute("DELETE FROM lib_city WHERE cod = " + Query.toSQL(Integer.toString(cod)));
			Query q = new Query("lib_city", type != UPDATE);
			q.addKeyFieldValue("cod", cod);
			q.addFieldValue("name", name);
			String sql = q.getQuery();
			// Turns the INSERT into MariaDB's upsert: when the key already exists, the existing
			// row takes the name from the VALUES list.
			if (type == INSERT_OR_DUPLICATE_KEY_UPDATE) sql += " ON DUPLICATE KEY UPDATE name = VALUES(name)";
			int n = dbs.execute(sql);
			// The failing statement comes after the write, so the test can check that the row's
			// own transaction undoes an insert that already succeeded.
			if (failAfterWrite) dbs.execute("DELETE FROM lib_missing");
			return n;
		}

		/**
		 * With no matching row, readRow throws NoRecordFoundException, as
		 * emptyResultGivesNoRecordFoundOrNoRows shows.
		 */
		City load(ConnectionManager cm, int key) throws SQLException {
			readRow(cm, "SELECT cod, name FROM lib_city WHERE cod = " + Query.toSQL(Integer.toString(key)));
			return this;
		}

		static City[] all(ConnectionManager cm) throws SQLException {
			// getRows returns one City per row, in the order of the query, and an empty array when
			// there are no rows.
			return (City[]) new City().getRows(cm, "SELECT cod, name FROM lib_city ORDER BY cod");
		}

		static int count(ConnectionManager cm) throws SQLException {
			return getInt(cm, "SELECT COUNT(*) FROM lib_city");
		}
	}

	/**
	 * Set once in manager() and shared by every test.
	 */
	private static ConnectionManager cm;

	@BeforeClass
	public static void manager() throws Exception {
		cm = Db.manager(DBMS.MYSQL);
	}

	@Before
	public void table() throws SQLException {
		// The table is recreated on a connection of its own, so each test sees no rows and
		// getNewCod starts from 1.
		Db.sql("DROP TABLE IF EXISTS lib_city", "CREATE TABLE lib_city (cod INT PRIMARY KEY, name VARCHAR(40) NOT NULL)");
	}

	private static void insertAll(String... names) throws SQLException {
		// Codes follow argument order: insertAll("Roma", "Milano") gives 1 Roma and 2 Milano.
		for (int i = 0; i < names.length; i++) new City(i + 1, names[i]).insert(cm);
	}

	@Test
	public void managerSetsTheDefaultDbmsOnceAndSetDefaultServesTheSqlOnlyHelpers() throws Exception {
		// A later manager reports ORACLE, yet the helper without a dialect still writes MySQL's
		// CAST form, not Oracle's TO_DATE.
		ConnectionManager later = Db.manager(DBMS.ORACLE);
		assertSame(DBMS.ORACLE, later.getDBMS());
		assertEquals("CAST('2026-12-18' AS DATE)", Query.toSQLDate(Query.getDate(2026, 12, 18)));

		insertAll("Roma");
		// After setDefault, ListItem.getList works without a manager argument.
		ConnectionManager.setDefault(cm);
		ListItem[] list = ListItem.getList("SELECT cod, name FROM lib_city");
		assertEquals("1 - Roma", list[0].toString());
	}

	@Test
	public void unpluggedStatementRunsAndLogsSqlInTheCallersTransaction() throws Exception {
		Logger sqlLog = DatabaseStatement.getLoggerSQL();
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%p %m%n"), log);
		sqlLog.addAppender(appender);
		// At TRACE every statement is logged, as TRACE SQL: followed by its text.
		sqlLog.setLevel(Level.TRACE);
		DatabaseStatementUnplugged dbsu = new DatabaseStatementUnplugged(cm);
		try {
			DatabaseStatement dbs = dbsu.getDatabaseStatement();
			Query q = new Query("lib_city", true);
			q.addKeyFieldValue("cod", dbs.getNewCod("lib_city", "cod"));
			q.addFieldValue("name", "Roma");
			assertEquals(1, dbs.execute(q.getQuery()));
			assertEquals(1, dbs.getInt("SELECT COUNT(*) FROM lib_city"));
			ResultSet rs = dbs.getResultSet("SELECT name FROM lib_city");
			assertTrue(rs.next());
			assertEquals("Roma", rs.getString(1));
			// The catalog is the database named in the URL, backend_test with the default URL.
			assertEquals("backend_test", dbs.getCatalog());
			assertTrue(dbs.getMetaData().getTables(dbs.getCatalog(), null, "lib_city", null).next());
			// below trace level a failing query is logged with its error
			sqlLog.setLevel(Level.INFO);
			try {
				dbs.getResultSet("SELECT * FROM lib_missing");
				fail();
			} catch (SQLException e) {
				// MariaDB's missing-table error, code 1146, maps to NO_SUCH_TABLE.
				assertTrue(dbs.checkError(e, DBMS.DatabaseError.NO_SUCH_TABLE));
			}
			// The failed SELECT does not stop the commit; the inserted row is counted afterwards.
			dbsu.commit();
		} finally {
			dbsu.close();
			sqlLog.removeAppender(appender);
			// A null level makes the logger inherit from its parent again.
			sqlLog.setLevel(null);
		}
		assertEquals(1, City.count(cm));
		assertTrue(log.toString(), log.toString().contains("TRACE SQL: INSERT INTO lib_city(cod, name) VALUES (1, 'Roma')"));
		assertTrue(log.toString(), log.toString().contains("ERROR SQL: SELECT * FROM lib_missing"));
	}

	@Test
	public void rollbackDiscardsWhatCommitKeeps() throws Exception {
		// Rollback runs first. The table is not recreated between passes, so committing first
		// would make the second insert of cod 1 a duplicate.
		for (boolean commit : new boolean[] {false, true}) {
			DatabaseStatementUnplugged dbsu = new DatabaseStatementUnplugged(cm);
			new City(1, "Roma").insert(dbsu);
			if (commit) dbsu.commit();
			else dbsu.rollback();
			dbsu.close();
			assertEquals(commit ? 1 : 0, City.count(cm));
		}
	}

	@Test
	public void newCodFillsTheFirstGap() throws Exception {
		// With codes 1, 2 and 4 taken, getNewCod gives 3, the first gap, not 5.
		for (int cod : new int[] {1, 2, 4}) new City(cod, "c" + cod).insert(cm);
		DatabaseStatementUnplugged dbsu = new DatabaseStatementUnplugged(cm);
		try {
			assertEquals(3, dbsu.getDatabaseStatement().getNewCod("lib_city", "cod"));
		} finally {
			dbsu.close();
		}
	}

	@Test
	public void queryBuildsInsertAndUpdateText() {
		// Columns follow the order in which they were added. A boolean is written as 'Y', a date
		// as a DATETIME cast, and the current-time function unquoted as NOW().
		Query insert = new Query("t", true);
		insert.addKeyFieldValue("id", 5);
		insert.addFieldValue("name", "x");
		insert.addFieldNull("note");
		insert.addFieldValue("ok", true);
		insert.addFieldValue("d", Query.getDate(2026, 1, 5));
		insert.addFieldValue("at", Query.getFunCurrentDateTime(DBMS.MYSQL));
		assertEquals("INSERT INTO t(id, name, note, ok, d, at) VALUES (5, 'x', NULL, 'Y', CAST('2026-01-05 00:00:00' AS DATETIME), NOW())",
				insert.getQuery());

		// With false the Query builds an UPDATE. Key fields go into WHERE joined by AND in the
		// order they were added, even when added after the SET fields.
		Query update = new Query("t", false);
		update.addKeyFieldValue("id", 5);
		update.addFieldValue("name", "x");
		update.addFieldValue("qty", 2);
		update.addKeyFieldValue("code", "A");
		assertEquals("UPDATE t SET name='x', qty=2 WHERE id=5 AND code='A'", update.getQuery());

		// The quote is doubled and the trailing space dropped. The backslash of c:\x is doubled,
		// and a null becomes an unquoted NULL.
		assertEquals("'a''b'", Query.toSQL("a'b "));
		assertEquals("'c:\\\\x'", Query.toSQL("c:\\x"));
		assertEquals("NULL", Query.toSQL((String) null));
		assertEquals("CURDATE()", Query.toSQL(Query.getFunCurrentDate()));
	}

	@Test
	public void dialectsWriteTheirDateLiterals() throws Exception {
		// Calendar months count from 0, so DECEMBER writes as 12.
		Calendar c = new GregorianCalendar(2026, Calendar.DECEMBER, 18, 10, 15, 30);
		Date d = c.getTime();
		assertEquals("CAST('2026-12-18' AS DATE)", Query.toSQLDate(DBMS.MYSQL, d));
		assertEquals("CAST('2026-12-18 10:15:30' AS DATETIME)", Query.toSQLDateTime(DBMS.MYSQL, c));
		assertEquals("TO_DATE('2026-12-18', 'YYYY-MM-DD')", Query.toSQLDate(DBMS.ORACLE, c));
		assertEquals("TO_DATE('2026-12-18 10:15:30', 'YYYY-MM-DD HH24:MI:SS')", Query.toSQLDateTime(DBMS.ORACLE, d));
		assertEquals("TO_DATE('2026-12-18 10:15:30', 'YYYY-MM-DD HH24:MI:SS')", Query.toSQLDateTime(DBMS.ORACLE, c));
		// SQL Server's CONVERT uses style 121 for the yyyy-mm-dd hh:mi:ss text.
		assertEquals("CONVERT(DATETIME,'2026-12-18 10:15:30',121)", Query.toSQLDateTime(DBMS.SQLSERVER, d));
		assertEquals("NULL", Query.toSQLDateTime(DBMS.SQLSERVER, (Date) null));
		assertEquals("SYSDATE", Query.toSQL(Query.getFunCurrentDateTime(DBMS.ORACLE)));

		// the dialects are shared, so threads write literals at the same time
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		// Eight tasks on four threads each format their own day 20000 times. A false from any task
		// means a literal came out with another task's date.
		for (int day = 1; day <= 8; day++) {
			Date other = new GregorianCalendar(2026, Calendar.DECEMBER, day, 10, 15, 30).getTime();
			// Days 1 to 8 are single digits, so the "0" prefix gives 01 to 08.
			String expected = "CAST('2026-12-0" + day + " 10:15:30' AS DATETIME)";
			results.add(threads.submit(() -> {
				for (int i = 0; i < 20000; i++) if (!expected.equals(Query.toSQLDateTime(DBMS.MYSQL, other))) return false;
				return true;
			}));
		}
		threads.shutdown();
		for (Future<Boolean> r : results) assertTrue(r.get());
	}

	@Test
	public void dialectsByNameAndErrorCodes() {
		// Lookup is by exact constant name: "mysql" in lower case and the unknown "DB2" both give
		// null.
		assertSame(DBMS.MYSQL, DBMS.getDBMS("MYSQL"));
		assertSame(DBMS.ORACLE, DBMS.getDBMS("ORACLE"));
		assertSame(DBMS.SQLSERVER, DBMS.getDBMS("SQLSERVER"));
		assertNull(DBMS.getDBMS("mysql"));
		assertNull(DBMS.getDBMS("DB2"));
		// On MySQL, code 1062 is DUPLICATE_ENTRY and 1064, which is not mapped, is UNHANDLED.
		// Oracle does not treat 1062 as a duplicate, and SQL Server reports it as UNHANDLED.
		assertTrue(DBMS.MYSQL.checkError(1062, DBMS.DatabaseError.DUPLICATE_ENTRY));
		assertTrue(DBMS.MYSQL.checkError(1146, DBMS.DatabaseError.NO_SUCH_TABLE));
		assertTrue(DBMS.MYSQL.checkError(1064, DBMS.DatabaseError.UNHANDLED));
		assertFalse(DBMS.ORACLE.checkError(1062, DBMS.DatabaseError.DUPLICATE_ENTRY));
		assertTrue(DBMS.SQLSERVER.checkError(1062, DBMS.DatabaseError.UNHANDLED));
	}

	@Test
	public void rowsAreReadIntoTheSubclass() throws Exception {
		insertAll("Roma", "Milano", "Napoli");
		// insertAll numbered Milano as 2.
		assertEquals("Milano", new City().load(cm, 2).name);
		City[] all = City.all(cm);
		assertEquals(3, all.length);
		assertEquals("Napoli", all[2].name);
		assertEquals(3, City.count(cm));
		// ListItem prints as cod - name.
		assertEquals("1 - Roma", ListItem.getList(cm, "SELECT cod, name FROM lib_city ORDER BY cod")[0].toString());
	}

	@Test
	public void emptyResultGivesNoRecordFoundOrNoRows() throws Exception {
		try {
			// Loading a single row that is absent throws, while listing all rows on an empty table
			// gives an empty array.
			new City().load(cm, 99);
			fail();
		} catch (NoRecordFoundException e) {
			// expected
		}
		assertEquals(0, City.all(cm).length);
	}

	@Test
	public void rowsAreWrittenInTheirOwnOrTheCallersTransaction() throws Exception {
		City roma = new City(1, "Roma");
		// Calls that take the manager run each write in the row's own transaction.
		assertEquals(1, roma.insert(cm));
		roma.name = "Rome";
		assertEquals(1, roma.update(cm));
		assertEquals("Rome", new City().load(cm, 1).name);
		// The upsert finds cod 1 and puts the name back to Roma.
		new City(1, "Roma").insertOrDuplicateKeyUpdate(cm);
		assertEquals("Roma", new City().load(cm, 1).name);

		DatabaseStatementUnplugged dbsu = new DatabaseStatementUnplugged(cm);
		// These writes share one transaction. After the commit, cod 1 is deleted, cod 2 reads
		// Milan and cod 3 Napoli, so two rows remain.
		new City(2, "Milano").insert(dbsu);
		new City(2, "Milan").update(dbsu);
		new City(3, "Napoli").insertOrDuplicateKeyUpdate(dbsu);
		roma.delete(dbsu);
		dbsu.commit();
		dbsu.close();
		City[] all = City.all(cm);
		assertEquals(2, all.length);
		assertEquals("Milan", all[0].name);

		// Deleting Napoli, the second row, leaves one.
		assertEquals(1, all[1].delete(cm));
		assertEquals(1, City.count(cm));
	}

	@Test
	public void ownTransactionRollsBackOnError() throws Exception {
		City roma = new City(1, "Roma");
		roma.failAfterWrite = true;
		try {
			// The insert succeeds, the lib_missing statement throws, and the own transaction is
			// rolled back, so no row remains.
			roma.insert(cm);
			fail();
		} catch (SQLException e) {
			assertEquals(0, City.count(cm));
		}
	}

	@Test
	public void insertOrUpdateTurnsADuplicateKeyIntoAnUpdate() throws Exception {
		insertAll("Roma", "Milano");
		// Cod 1 already exists, so the insert becomes an update of one row.
		assertEquals(1, new City(1, "Rome").insertOrUpdate(cm));
		DatabaseStatementUnplugged dbsu = new DatabaseStatementUnplugged(cm);
		// In a caller transaction, the existing cod 2 is updated and the new cod 3 is inserted.
		new City(2, "Milan").insertOrUpdate(dbsu);
		new City(3, "Napoli").insertOrUpdate(dbsu);
		dbsu.commit();
		dbsu.close();
		City[] all = City.all(cm);
		assertEquals(3, all.length);
		assertEquals("Rome", all[0].name);
		assertEquals("Milan", all[1].name);
	}

	@Test
	public void versionNamesThePackageVersion() {
		// The version text starts with three dot-separated numbers, such as 1.4.0, with anything
		// allowed after.
		assertTrue(new Version().toString().matches("\\d+\\.\\d+\\.\\d+.*"));
	}
}
