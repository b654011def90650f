/*
 * Holds the reverser's settings untyped in one array and reads them back through typed getters,
 * which cast each slot to the type of its option. String options return null when unset, and
 * subclasses fill the protected array.
 */
package it.velreria.database.reverser;

/**
 * The reverser's options, each kept in the values array at the slot of its Args constant.
 * An unset flag reads false, and an unset prefix reads 0.
 */
public class Arguments {

	/**
	 * getIndex() returns ordinal(), so slots follow declaration order. Reordering constants, or
	 * inserting one, moves every later option to another slot.
	 */
	enum Args {
		TABLE_PREFIX, TABLE_REGX_EXCLUDE, TABLE_REGX_INCLUDE, BLOCK_ALONE_CHAR, STORE_ROOT, STORE_PACKAGE,
		DB_DRIVER, DB_URL, DB_USER, DB_PASSWORD, UPDATE_D_RECORD, DELETE_WITH_D_CANCEL, FLUSH_ALL, CLONABLE;

		int getIndex() {
			return ordinal();
		}
	}

	protected Object[] values = new Object[Args.values().length];

	/**
	 * A slot holding anything but a String throws ClassCastException here.
	 */
	private String getString(Args arg) {
		return (String) values[arg.getIndex()];
	}

	/**
	 * Only Boolean.TRUE counts, so a stored String "true" reads false.
	 */
	private boolean getFlag(Args arg) {
		return Boolean.TRUE.equals(values[arg.getIndex()]);
	}

	public int getTablePrefix() {
		// The slot must hold an Integer, such as 4, or the cast throws.
		Integer prefix = (Integer) values[Args.TABLE_PREFIX.getIndex()];
		return prefix == null ? 0 : prefix.intValue();
	}

	public String getTableExcludeFilter() {
		return getString(Args.TABLE_REGX_EXCLUDE);
	}

	public String getTableIncludeFilter() {
		return getString(Args.TABLE_REGX_INCLUDE);
	}

	public String getStoreRoot() {
		return getString(Args.STORE_ROOT);
	}

	public String getStorePackage() {
		return getString(Args.STORE_PACKAGE);
	}

	public String getDbDriver() {
		return getString(Args.DB_DRIVER);
	}

	public String getDbUrl() {
		return getString(Args.DB_URL);
	}

	public String getDbUser() {
		return getString(Args.DB_USER);
	}

	public String getDbPassword() {
		return getString(Args.DB_PASSWORD);
	}

	public boolean isBlockAloneChar() {
		return getFlag(Args.BLOCK_ALONE_CHAR);
	}

	public boolean isUpdateRecordTimestamp() {
		return getFlag(Args.UPDATE_D_RECORD);
	}

	public boolean isDeleteWithCancel() {
		return getFlag(Args.DELETE_WITH_D_CANCEL);
	}

	public boolean isFlush() {
		return getFlag(Args.FLUSH_ALL);
	}

	public boolean isCloneable() {
		return getFlag(Args.CLONABLE);
	}
}
