/*
 * Base for rows that can write themselves back: subclasses implement updateRecord for each
 * UpdateType token on a given DatabaseStatement, and the public insert, update, delete and upsert
 * methods only pick the token. Overloads taking a ConnectionManager open their own
 * DatabaseStatement, commit on success, roll back on SQLException and close it. Overloads taking a
 * DatabaseStatementUnplugged run on that caller's statement and neither commit nor close it.
 * insertOrUpdate tries INSERT first and falls back to UPDATE only when the DBMS reports a
 * duplicate-entry error code.
 */
package it.velreria.database.dbconnect;

import java.sql.SQLException;

public abstract class UpdatableRow extends Row {

	/**
	 * UpdateType holds no state, so the four constants below are distinct instances that differ
	 * only by reference identity.
	 */
	protected static class UpdateType {
		public UpdateType() {
		}
	}

	protected final static UpdateType INSERT = new UpdateType();
	protected final static UpdateType UPDATE = new UpdateType();
	protected final static UpdateType DELETE = new UpdateType();
	protected final static UpdateType INSERT_OR_DUPLICATE_KEY_UPDATE = new UpdateType();

	/**
	 * Subclasses implement the SQL for each token here; the int they return is passed back
	 * unchanged by every wrapper, and the ConnectionManager overloads commit or roll back around
	 * this call themselves.
	 */
	public abstract int updateRecord(UpdateType updateType, DatabaseStatement dbs) throws java.sql.SQLException;

	protected final int updateRecord(ConnectionManager cm, UpdateType updateType) throws java.sql.SQLException {
		DatabaseStatement dbs = null;
		try {
			// Commit and rollback below are called on this statement, which is opened with true as
			// its second argument.
			dbs = new DatabaseStatement(cm, true);
			if (log.isDebugEnabled()) log.debug("Start record activity");
			int ret = updateRecord(updateType, dbs);
			if (log.isDebugEnabled()) log.debug("End record activity (return = " + ret + ")");
			dbs.commit();
			return ret;
		}
		catch (java.sql.SQLException e) {
			if (log.isDebugEnabled()) log.error("Error saving data", e);
			// dbs is still null if the constructor threw, so rollback and close are skipped in
			// that case.
			if (dbs != null) {
				dbs.rollback();
			}
			throw e;
		}
		finally {
			if (dbs != null) dbs.close();
		}
	}

	public final int insert(ConnectionManager cm) throws java.sql.SQLException {
		if (log.isDebugEnabled()) log.debug("Update record with key INSERT");
		return updateRecord(cm, INSERT);
	}

	public final int insert(DatabaseStatementUnplugged dbsu) throws java.sql.SQLException {
		if (log.isDebugEnabled()) log.debug("Update record with key INSERT");
		return updateRecord(INSERT, dbsu.getDatabaseStatement());
	}

	/**
	 * Prima prova ad eseguire l'insert e, in caso di errore a causa di primary key duplicate, rilancia l'aggiornamento
	 * inserendo UPDATE come update type
	 * 
	 * @param cm
	 * @return
	 * @throws SQLException
	 */
	public final int insertOrUpdate(ConnectionManager cm) throws java.sql.SQLException {
		if (log.isDebugEnabled()) log.debug("Update record with key INSERT or UPDATE");
		DatabaseStatement dbs = null;
		try {
			dbs = new DatabaseStatement(cm, true);
			if (log.isDebugEnabled()) log.debug("Start record activity");
			int ret = 0;
			try {
				// The finally block resets this setting, so it lasts only for this one call.
				dbs.doNotTraceQueryInErrorLog();
				ret = updateRecord(INSERT, dbs);
			}
			catch (SQLException e_insert) {
				// The rollback runs before the error code is checked, so a failed INSERT leaves
				// nothing behind whether UPDATE follows or the exception is rethrown.
				dbs.rollback();
				// Only a duplicate-entry code falls through to UPDATE; any other code is passed to
				// stampaNotTracedSQL and rethrown.
				if (!dbs.getDBMS().checkError(e_insert.getErrorCode(), DBMS.DatabaseError.DUPLICATE_ENTRY)) {
					dbs.stampaNotTracedSQL(e_insert);
					throw e_insert;
				}
				if (logSQL.isTraceEnabled())
					logSQL.debug("[WARN] Error #" + e_insert.getErrorCode() + ", catch exception in insert and do update");
				try {
					// UPDATE runs on the same statement, and the single commit below covers
					// whichever branch succeeded.
					ret = updateRecord(UPDATE, dbs);
				}
				catch (SQLException e_update) {
					if (log.isDebugEnabled()) log.error("Error saving data", e_insert);
					dbs.rollback();
					// When UPDATE also fails, it is the UPDATE exception that propagates.
					throw e_update;
				}
			}
			if (log.isDebugEnabled()) log.debug("End record activity (return = " + ret + ")");
			dbs.commit();
			return ret;
		}
		finally {
			if (dbs != null) {
				dbs.resetTraceQueryInErrorLog();
				dbs.close();
			}
		}
	}

	/**
	 * 
	 * Prima prova ad eseguire l'insert e, in caso di errore a causa di primary key duplicate, rilancia l'aggiornamento
	 * inserendo UPDATE come update type
	 * 
	 * @param dbsu
	 * @return
	 * @throws SQLException
	 */
	public final int insertOrUpdate(DatabaseStatementUnplugged dbsu) throws java.sql.SQLException {
		if (log.isDebugEnabled()) log.debug("Update record with key INSERT or UPDATE");
		DatabaseStatement dbs = null;
		try {
			// The statement belongs to the caller, so this overload has no commit, rollback or
			// close.
			dbs = dbsu.getDatabaseStatement();
			dbs.doNotTraceQueryInErrorLog();
			return updateRecord(INSERT, dbs);
		}
		catch (SQLException e_insert) {
			// Without a rollback here, the failed INSERT's effects stay in the caller's
			// transaction.
			if (!dbs.getDBMS().checkError(e_insert.getErrorCode(), DBMS.DatabaseError.DUPLICATE_ENTRY)) {
				dbs.stampaNotTracedSQL(e_insert);
				throw e_insert;
			}
			if (logSQL.isTraceEnabled()) logSQL.debug("[WARN] Catch exception in insert, do update");
		}
		finally {
			if (dbs != null) {
				dbs.resetTraceQueryInErrorLog();
			}
		}
		// This line is reached only after a duplicate-entry failure, because a successful INSERT
		// returns from the try. It runs after finally has reset the tracing setting.
		return updateRecord(UPDATE, dbs);
	}

	public final int insertOrDuplicateKeyUpdate(ConnectionManager cm) throws java.sql.SQLException {
		if (log.isDebugEnabled()) log.debug("Update record with key INSERT_OR_DUPLICATE_KEY_UPDATE");
		return updateRecord(cm, INSERT_OR_DUPLICATE_KEY_UPDATE);
	}

	public final int insertOrDuplicateKeyUpdate(DatabaseStatementUnplugged dbsu) throws java.sql.SQLException {
		if (log.isDebugEnabled()) log.debug("Update record with key INSERT_OR_DUPLICATE_KEY_UPDATE");
		return updateRecord(INSERT_OR_DUPLICATE_KEY_UPDATE, dbsu.getDatabaseStatement());
	}

	public final int update(ConnectionManager cm) throws java.sql.SQLException {
		if (log.isDebugEnabled()) log.debug("Update record with key UPDATE");
		return updateRecord(cm, UPDATE);
	}

	public final int update(DatabaseStatementUnplugged dbsu) throws java.sql.SQLException {
		if (log.isDebugEnabled()) log.debug("Update record with key UPDATE");
		return updateRecord(UPDATE, dbsu.getDatabaseStatement());
	}

	public final int delete(ConnectionManager cm) throws java.sql.SQLException {
		if (log.isDebugEnabled()) log.debug("Update record with key DELETE");
		return updateRecord(cm, DELETE);
	}

	public final int delete(DatabaseStatementUnplugged dbsu) throws java.sql.SQLException {
		if (log.isDebugEnabled()) log.debug("Update record with key DELETE");
		return updateRecord(DELETE, dbsu.getDatabaseStatement());
	}
}
