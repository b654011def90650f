package it.velreria.database.dbconnect;

import it.velreria.kahuna.sql.QueryFormatter;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Basic class of objects representing table rows. Every object extending this
 * class is responsible of the set of method to read data within a row.<br>
 * <br>
 * <br>
 * if you are looking for an easy way to provide this functionality please take
 * a look at {@link it.velreria.database.reverser ReverseEngeneering tool}.
 *
 */

public abstract class Row {

	Logger log = Logger.getLogger(Row.class);
	static Logger logSQL = DatabaseStatement.getLoggerSQL();


	/**
	 * Builds one new object per result row from the runtime class of the prototype row, so every
	 * subclass needs a public no-argument constructor; without one, reading fails with a
	 * RuntimeException.
	 */
	private static class Reader extends ResultSetReader {

		private Row row;

		/**
		 * Replaced with a fresh list at the start of each getRows call, so rows from an earlier
		 * call never leak into the next one.
		 */
		private List<Row> rows;

		Reader(Row row) {
			this.row = row;
		}

		private RuntimeException getRuntimeException(Throwable e) {
			return new RuntimeException("Impossibile creare nuove istanze della classe " + row.getClass().getName() +
					": la classe e il suo costruttore senza argomenti devono essere public.", e);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void read(ResultSet res) throws SQLException {
			try {
				while (res.next()) {
					// The prototype passed to the constructor is never filled; each row gets its
					// own new instance.
					Row r = row.getClass().newInstance();
					r.readRow(res);
					rows.add(r);
				}
			}
			catch (IllegalAccessException e) {
				throw getRuntimeException(e);
			}
			catch (InstantiationException e) {
				throw getRuntimeException(e);
			}
		}

		final Row[] getRows(ConnectionManager cm, String sql) throws SQLException {
			rows = new ArrayList<Row>();
			read(cm, sql);
			// The array is created with the subclass type so callers can cast it to that subclass
			// array; for example, three rows give a length-3 array of the subclass. An empty
			// result gives a zero-length array, not null.
			Row[] righe = (Row[]) Array.newInstance(row.getClass(), rows.size());
			for (int i = 0; i < rows.size(); i++) {
				righe[i] = rows.get(i);
			}
			return righe;
		}

		final Row[] getRows(DatabaseStatement dbs, String sql) throws SQLException {
			rows = new ArrayList<Row>();
			read(dbs, sql);
			Row[] righe = (Row[]) Array.newInstance(row.getClass(), rows.size());
			for (int i = 0; i < rows.size(); i++) {
				righe[i] = rows.get(i);
			}
			return righe;
		}
	}


	/**
	 * Reads data.
	 *
	 * @param set
	 *            the ResultSet
	 * @throws SQLException
	 *             in case of errors while reading data
	 */
	protected abstract void readRow(java.sql.ResultSet set) throws java.sql.SQLException;

	/**
	 * Populates columns variables reading only first row. This is the starter
	 * code to implement
	 * {@link it.velreria.database.dbconnect.Row#readRow(java.sql.ResultSet) readRow(ResultSet)}
	 *
	 * @param cm
	 * @param sql
	 * @throws SQLException in case of errors while reading data
	 */

	protected final void readRow(ConnectionManager cm, String sql) throws SQLException {
		DatabaseStatement dbs = null;
		java.sql.ResultSet res = null;
		// Marks that the empty result was already logged, so the catch below skips its warning.
		boolean doublelog = false;

		try {
			dbs = new DatabaseStatement(cm, false);
			res = dbs.getResultSet(sql);
			// Only the first row is read; any further rows are ignored.
			if (res.next()) {
				readRow(res);
			}
			else {
				if (log.isDebugEnabled()) {
					log.debug("Nessuna riga estratta!");
					doublelog = true;
				}
				// An empty result is reported as an exception rather than leaving the fields
				// unset.
				throw new NoRecordFoundException();
			}
		}
		catch (SQLException e) {
			if (log.isDebugEnabled() && !doublelog)
				log.warn(e);
			throw e;
		}
		finally {
			// A failure to close the result set is only logged, so it cannot hide the original
			// exception and the statement below still gets closed.
			try {
				if (res != null) res.close();
			}
			catch (SQLException e) {
				log.warn(e);
			}
			if (dbs != null) dbs.close();
		}
	}

	/**
	 * Populates columns variables reading only first row. This is the starter
	 * code to implement
	 * {@link it.velreria.database.dbconnect.Row#readRow(java.sql.ResultSet) readRow(ResultSet)}
	 *
	 * @param sql
	 * @throws SQLException in case of errors while reading data
	 */

	protected final void readRow(String sql) throws SQLException {
		// Same as above, using the default connection manager.
		readRow(ConnectionManager.getDefaultConnectionManager(), sql);
	}

	/**
	 * Reads every row of the result set using one connection object from the
	 * connection manager. This is the starter code to implement
	 * {@link it.velreria.database.dbconnect.Row#readRow(java.sql.ResultSet) readRow(ResultSet)}
	 *
	 * @param cm
	 * @param sql
	 *            the query
	 * @return an array of rows
	 * @throws SQLException in case of errors while reading data
	 */

	protected final Row[] getRows(ConnectionManager cm, String sql) throws java.sql.SQLException {
		Reader r = new Reader(this);
		return r.getRows(cm, sql);
	}

	/**
	 * Reads every row of the result set.
	 *
	 * @param dbs
	 *            the DatabaseStatement object
	 * @param sql
	 *            the query
	 * @return an array of rows
	 * @throws SQLException in case of errors while reading data
	 */

	protected final Row[] getRows(DatabaseStatement dbs, String sql) throws java.sql.SQLException {
		Reader r = new Reader(this);
		return r.getRows(dbs, sql);
	}

	/**
	 * Reads every row of the result set. This is the starter code to implement
	 * {@link it.velreria.database.dbconnect.Row#readRow(java.sql.ResultSet) readRow(ResultSet)}
	 *
	 * @param sql
	 * @return an array of rows
	 * @throws SQLException in case of errors while reading data
	 */

	protected final Row[] getRows(String sql) throws SQLException {
		return getRows(ConnectionManager.getDefaultConnectionManager(), sql);
	}

	/**
	 * Reads first data of the query returning an int value.
	 *
	 * @param cm
	 * @param sql
	 * @return the int value
	 * @throws SQLException in case of errors while reading data
	 */

	protected final static int getInt(ConnectionManager cm, String sql) throws SQLException {
		// Created before the try, so if the constructor fails there is nothing to close.
		DatabaseStatement dbs = new DatabaseStatement(cm, false);
		try {
			if (logSQL.isTraceEnabled())
				QueryFormatter.logTrace(logSQL, sql);
			return dbs.getInt(sql);
		}
		finally {
			dbs.close();
		}
	}

	/**
	 * Reads first data of the query returning an int value.
	 * @param sql
	 * @return the int value
	 * @throws SQLException in case of errors while reading data
	 */

	protected final static int getInt(String sql) throws SQLException {
		return getInt(ConnectionManager.getDefaultConnectionManager(), sql);
	}

}
