package it.velreria.database.reverser;

/**
 * Ant setters: each one writes its value into the shared values array at the slot given by its
 * Args constant, and the setter name maps to an attribute of the task.
 */
public class ArgumentsAnt extends Arguments {
	
	/**
	 * number of leading characters to strip from each table name
	 * @param value int
	 */
	public void setTablePrefix(int value) {
		// Boxed because the slots hold objects. For example, a prefix of 4 turns "tab_users" into
		// "users".
		values[Args.TABLE_PREFIX.getIndex()] = new Integer(value);
	}
	
	
	/**
	 * Stored as a plain string; it is not compiled or checked here.
	 */
	public void setTableExcludeFilter(String value) {
		values[Args.TABLE_REGX_EXCLUDE.getIndex()] = value;
	}
	
	public void setTableIncludeFilter(String value) {
		values[Args.TABLE_REGX_INCLUDE.getIndex()] = value;
	}
	
	/**
	 * blocks the reverse engineering of tables named with one single character only
	 * @param value boolean
	 */
	public void setBlockAloneChar(boolean value) {
		values[Args.BLOCK_ALONE_CHAR.getIndex()] = new Boolean(value);
	}
	
	/**
	 * start path where put the class.
	 * @param value String
	 */
	public void setStoreRoot(String value) {
		values[Args.STORE_ROOT.getIndex()] = value;
	}
	
	/**
	 * package name
	 * @param value String
	 */
	public void setStorePackage(String value) {
		values[Args.STORE_PACKAGE.getIndex()] = value;
	}
	
	/**
	 * name of the class specification for the driver of the database
	 * @param value String
	 */
	public void setDbDriver(String value) {
		values[Args.DB_DRIVER.getIndex()] = value;
	}

	/**
	 * url to reach the database. Example jdbc:mysql://localhost:3306/mydb
	 * @param value String
	 */
	public void setDbUrl(String value) {
		values[Args.DB_URL.getIndex()] = value;
	}

	/**
	 * database user name
	 * @param value String
	 */
	public void setDbUser(String value) {
		values[Args.DB_USER.getIndex()] = value;
	}

	/**
	 * database password
	 * @param value String
	 */
	public void setDbPassword(String value) {
		values[Args.DB_PASSWORD.getIndex()] = value;
	}

	/**
	 * update the recordtimestamp "d_record" and "operator"
	 * @param value boolean
	 */
	public void setUpdateRecordTimestamp(boolean value) {
		values[Args.UPDATE_D_RECORD.getIndex()] = new Boolean(value);
	}	

	/**
	 * the delete() method set the d_cancel and operatoe_cancel values for canceled row instead of physically delete it
	 * @param value
	 */
	public void setDeleteWithCancel(boolean value) {
		values[Args.DELETE_WITH_D_CANCEL.getIndex()] = new Boolean(value);
	}
	
	/**
	 * delete and flush the entire output directory (LAUNCH AT YOUR OWN RISK!)
	 * @param value boolean
	 */
	public void setFlush(boolean value) {
		// Destructive: the whole output directory is removed before classes are generated.
		values[Args.FLUSH_ALL.getIndex()] = new Boolean(value);
	}
	
	/**
	 * generate the class to be clonable
	 * @param value boolean
	 */
	public void setClonable(boolean value) {
		values[Args.CLONABLE.getIndex()] = new Boolean(value);
	}
}
