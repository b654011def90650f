/*
 * Holds one JDBC connection borrowed from a ConnectionManager for a run of queries and updates,
 * optionally inside a manual transaction. Each query gets its own Statement, and its ResultSet is
 * kept in a list. Updates share one reusable Statement. close releases all of these and hands the
 * connection back to the manager. Every SQL string passes through stampaSQL, which logs it at
 * trace level before it runs or at error level on failure, so a failing query is not logged twice
 * by the same call. commit or rollback must come before close, since close nulls the connection.
 */
package it.velreria.database.dbconnect;

import it.velreria.kahuna.sql.QueryFormatter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;


public class DatabaseStatement {
	static final String SQL_LOG_CATEGORY = "it.velreria.database.dbconnect.SQL";
	/**
	 * A separate logger category lets SQL text be traced on its own, apart from this class's debug
	 * output.
	 */
	static Logger logSQL = Logger.getLogger(SQL_LOG_CATEGORY);
	Logger log = Logger.getLogger(DatabaseStatement.class);
	
	/**
	 * A static switch shared by all instances. When true, each SQL string is lower-cased before
	 * logging and execution, quoted literals included.
	 */
	static boolean autoTO_LOWER = false;
	private boolean hideQueryTraceLog = false;
	private boolean hideQueryErrorLog = false;
	/**
	 * Holds the last failing query whose error log was suppressed, so that stampaNotTracedSQL can
	 * print it later. Each call on the success path clears it.
	 */
	private String notPrintedQuery = null;
	
	private ConnectionManager connectionManager;
	
	private Connection connection;
	
	private Statement stForExecute;
	
	/**
	 * Every ResultSet returned by getResultSet is kept here so that close can shut it and its
	 * Statement.
	 */
	private List<ResultSet> openResultset;

	private boolean transactional;

	
	/**
	 * forUpdate turns autocommit off and marks the statement transactional, and commit and
	 * rollback act only then. If fetching the connection or setting autocommit fails, close
	 * releases whatever was obtained before the exception is rethrown.
	 */
	DatabaseStatement(final ConnectionManager cm, boolean forUpdate) throws SQLException {
		try {
			this.openResultset = new ArrayList<ResultSet>();
			this.connectionManager = cm;
			this.connection = this.connectionManager.getConnection();		
			this.connection.setAutoCommit(!forUpdate);
			this.transactional = forUpdate;
			
			if (log.isDebugEnabled()) log.debug("AUTOCOMMIT = " + !forUpdate + (transactional ? " (transactional)" : ""));
		}
		catch (SQLException e) {
			this.close();
			throw e;
		}
	}

	
	/**
	 * Returns whether the query was written to the log. With an exception, it logs at error level
	 * unless error logging is hidden, in which case the query is parked in notPrintedQuery.
	 * Without one, it logs only when trace is on and tracing is not hidden.
	 */
	protected boolean stampaSQL(String query, Throwable e) {
		if (e != null) 
		{
			if (this.hideQueryErrorLog)
			{
				this.notPrintedQuery = query;
				return false;
			}
			this.notPrintedQuery = null;
			QueryFormatter.logError(logSQL, query, e);
			return true;
		}
		else
		{
			this.notPrintedQuery = null;
			if (logSQL.isTraceEnabled()) {
				if(this.hideQueryTraceLog) {
					logSQL.trace("Statemet SQL: is hide for this operation");
					return false;
				}
				else {
					QueryFormatter.logTrace(logSQL, query);	
					return true;
				}
			}
			else
				return false;
		}
	}

	
	final public ResultSet getResultSet(String sqlSelect) throws SQLException {
		return this.getResultSet(sqlSelect, 0);
	}
	
	/**
	 * A fetchSizeRows of 0 leaves the fetch size to the driver.
	 */
	final public ResultSet getResultSet(String sqlSelect, int fetchSizeRows) throws SQLException {
		if (autoTO_LOWER) sqlSelect=sqlSelect.toLowerCase();
		
		boolean printed = stampaSQL(sqlSelect, null);
		Statement st = null;
		try {
			st = connection.createStatement();
			st.setFetchSize(fetchSizeRows);

			ResultSet rs = st.executeQuery(sqlSelect);			
			this.openResultset.add(rs);
			return rs;
		} catch (SQLException e) {
			// The Statement is closed here because its ResultSet never reached openResultset, so
			// close would not find it.
			if (!printed)
				stampaSQL(sqlSelect, e);
			if (st != null) st.close();
			throw e;
		}
	}

	
	final public int execute(String sql) throws SQLException {
		// Null or blank SQL is not sent and counts as 0 affected rows.
		if (sql == null || sql.trim().equals("")) return 0;
		if (autoTO_LOWER) sql=sql.toLowerCase();

		boolean printed = stampaSQL(sql, null);
		try {

			// One Statement is created on first use and reused for every later update on this
			// connection.
			if (this.stForExecute == null)
				this.stForExecute = connection.createStatement();

			return this.stForExecute.executeUpdate(sql);
		} catch (SQLException e) {
			if (!printed)
				stampaSQL(sql, e);
			throw e;
		}
	}

	/**
	 * Does nothing unless the statement was opened transactional and still holds a connection.
	 */
	final private void closeTransaction(boolean commit) throws SQLException {
		if (commit) {
			if (this.connection != null && transactional) {
				if (log.isDebugEnabled()) log.debug( "Close transaction: COMMIT");
				this.connection.commit();
			}
		} else {
			if (this.connection != null && transactional) {
				if (log.isDebugEnabled()) log.debug( "Close transaction: ROLLBACK");
				this.connection.rollback();
			}
		}
	}

	
	final void commit() throws SQLException  {
		closeTransaction(true);
	}

	
	final void rollback() throws SQLException {
		closeTransaction(false);
	}
	
	
	/**
	 * A second call finds the connection null and returns at once.
	 */
	final void close() {
		if (this.connection == null) {
			if (log.isDebugEnabled()) log.debug("Close without connection open, nothing to do!");
			return;
		}
		
		// Each result set's Statement is closed too. Failures are only logged, so the remaining
		// ones are still released.
		if (this.openResultset != null) {
			for (int i = 0; i < this.openResultset.size(); i++) {
				try {
					ResultSet rs = this.openResultset.get(i);
					Statement s = rs.getStatement();
					rs.close();
					if (s != null) s.close();
				} catch (SQLException e) {
					log.warn("[" + e.getErrorCode() + "] "+ e.getMessage());
				}
			}
			this.openResultset = null;
		}
		if (this.stForExecute != null) {
			try {this.stForExecute.close(); } catch (SQLException e) {
				log.warn("[" + e.getErrorCode() + "] "+ e.getMessage());
			}
		}
		this.stForExecute = null;
		try {
			// The connection goes back to the manager rather than being closed here. An error at
			// that step is logged, not thrown.
			this.connectionManager.closeConnection(this.connection);
		} catch (SQLException e) {
			log.error("Error closing DatabaseStatement: [" + e.getErrorCode() + "] " + e.toString(), e);
		}
		this.connection = null;
	}

	/**
	 * Returns 0 both when the first column holds zero and when the query yields no rows.
	 */
	final public int getInt(String sqlSelect) throws SQLException {
		ResultSet rs = getResultSet(sqlSelect);
		if (rs.next())
			return rs.getInt(1);
		return 0;
	}
	
	// Returns the first free code in the ordered sequence of key values
	final public int getNewCod(String table, String keyField, String dominio) throws SQLException {

		
		// dominio is a raw SQL condition and is appended after WHERE as written. A null or blank
		// value omits the WHERE clause.
		String sqlSelect =  "SELECT " + keyField + " FROM " + table;
		if (!(dominio == null || dominio.trim().equals("")))
			sqlSelect += " WHERE " + dominio;
		sqlSelect += " ORDER BY " + keyField;

		boolean printed = stampaSQL(sqlSelect, null);
		try {

			ResultSet rs = getResultSet(sqlSelect);
			int cod = 1;
			// Walks the keys in ascending order and stops at the first gap. Keys 1,2,4 give 3,
			// keys 1,2,3 give 4, and no rows give 1. A key of 0 resets the counter, so keys 0,1,3
			// give 2.
			while (rs.next()) {

				int codread = rs.getInt(keyField);
				if (codread == 0) cod = 0;

				if (codread != cod) break;
				else cod++;
			}
			return cod;

		} catch (SQLException e) {
			if (!printed)
				stampaSQL(sqlSelect, e);
			throw e;
		}

	}
	
	final public int getNewCod(String table, String keyField) throws SQLException {
		
		return getNewCod(table, keyField, null);
	}

	final public DBMS getDBMS() {
		return this.connectionManager.getDBMS();
	}


	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getMetaData();
	}
	
	
	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}
	

	protected Connection getConnection() {
		return connection;
	}
	
	protected ConnectionManager getConnectionManager() {
		return connectionManager;
	}
	
	public boolean isHideQueryLog() {
		return hideQueryTraceLog;
	}
	
	/**
	 * Hides only the trace-level query text. Error logging is governed by hideQueryErrorLog.
	 */
	public void hideQueryLog() {
		hideQueryTraceLog = true;
	}

	public void unhideQueryLog() {
		hideQueryTraceLog = false;
	}

	/**
	 * Until it is reset, failing queries are parked instead of logged, so the caller can decide
	 * later through stampaNotTracedSQL.
	 */
	void doNotTraceQueryInErrorLog() {
		hideQueryErrorLog = true;
	}
	void resetTraceQueryInErrorLog() {
		hideQueryErrorLog = false;
	}

	/**
	 * Re-enables error logging and prints the parked query, if any, with the given exception.
	 */
	void stampaNotTracedSQL(SQLException e) {
		hideQueryErrorLog = false;
		if (notPrintedQuery != null) stampaSQL(notPrintedQuery, e);
	}
	
	static public Logger getLoggerSQL() {
		return logSQL; 
	}

	
	/**
	 * The vendor error code is interpreted by this statement's dialect, so the same code can match
	 * on one DBMS and not on another.
	 */
	public boolean checkError(SQLException e, DBMS.DatabaseError check) {
		return this.getDBMS().checkError(e.getErrorCode(), check);
	}
}
