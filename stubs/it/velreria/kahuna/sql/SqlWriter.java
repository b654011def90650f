/*
 * Stand-in for the maker's kahuna library (not available anywhere): the query builder that the
 * generated classes call, with only those members.
 */
package it.velreria.kahuna.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqlWriter {

	private String tables;
	private String columns;
	private final List<String> names = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();
	private final List<String> where = new ArrayList<String>();
	private final List<String> options = new ArrayList<String>();

	public void setTables(String tables) {
		this.tables = tables;
	}

	public void setColumns(String columns) {
		this.columns = columns;
	}

	/**
	 * A column and its SQL value text, for INSERT.
	 */
	public void addValue(String column, String value) {
		names.add(column);
		values.add(value);
	}

	/**
	 * A column and its SQL value text, for the SET of an UPDATE.
	 */
	public void addColumnSET(String column, String value) {
		addValue(column, value);
	}

	/**
	 * Conditions are joined with AND.
	 */
	public void addWhere(String condition) {
		where.add(condition);
	}

	/**
	 * Appended after WHERE, in call order (ORDER BY, LIMIT...).
	 */
	public void addOption(String option) {
		options.add(option);
	}

	private String whereAndOptions() {
		StringBuilder s = new StringBuilder();
		if (!where.isEmpty()) s.append(" WHERE ").append(String.join(" AND ", where));
		for (String option : options) s.append(' ').append(option);
		return s.toString();
	}

	public String costruisciSelect() {
		return "SELECT " + columns + " FROM " + tables + whereAndOptions();
	}

	public String costruisciInsert() {
		return "INSERT INTO " + tables + " (" + String.join(", ", names) + ") VALUES (" + String.join(", ", values) + ")";
	}

	public String costruisciUpdate() {
		List<String> set = new ArrayList<String>();
		for (int i = 0; i < names.size(); i++) set.add(names.get(i) + " = " + values.get(i));
		return "UPDATE " + tables + " SET " + String.join(", ", set) + whereAndOptions();
	}

	public String costruisciDelete() {
		return "DELETE FROM " + tables + whereAndOptions();
	}

	/**
	 * A quoted literal with its quotes and backslashes doubled, as Query.toSQL writes it for MySQL
	 * but untrimmed, so MariaDB reads it back unchanged; null gives NULL.
	 */
	public String fStr(String value) {
		return value == null ? "NULL" : "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	public String fNum(Number value) {
		return value == null ? "NULL" : value.toString();
	}

	/**
	 * The value just read, or null when the column was SQL NULL.
	 */
	private static <T> T orNull(ResultSet rs, T value) throws SQLException {
		return rs.wasNull() ? null : value;
	}

	public static Integer getInteger(ResultSet rs, String column) throws SQLException {
		return orNull(rs, rs.getInt(column));
	}

	public static Long getLong(ResultSet rs, String column) throws SQLException {
		return orNull(rs, rs.getLong(column));
	}

	public static Double getDouble(ResultSet rs, String column) throws SQLException {
		return orNull(rs, rs.getDouble(column));
	}

	public static Float getFloat(ResultSet rs, String column) throws SQLException {
		return orNull(rs, rs.getFloat(column));
	}

	public static Byte getByte(ResultSet rs, String column) throws SQLException {
		return orNull(rs, rs.getByte(column));
	}

	public static Short getShort(ResultSet rs, String column) throws SQLException {
		return orNull(rs, rs.getShort(column));
	}

	public static Boolean getBoolean(ResultSet rs, String column) throws SQLException {
		return orNull(rs, rs.getBoolean(column));
	}
}
