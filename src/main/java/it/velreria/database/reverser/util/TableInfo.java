package it.velreria.database.reverser.util;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One table or view, read from DatabaseMetaData.
 */
public class TableInfo {

	private boolean view;
	private List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
	private List<ColumnInfo> keys = new ArrayList<ColumnInfo>();

	/**
	 * @param view true for a view (TABLE_TYPE VIEW)
	 */
	public TableInfo(DatabaseMetaData meta, String catalog, String table, boolean view) throws SQLException {
		this.view = view;
		// The table name is a LIKE pattern, so only the rows of this very table are kept.
		try (ResultSet rs = meta.getColumns(catalog, null, table, "%")) {
			while (rs.next()) {
				if (table.equals(rs.getString("TABLE_NAME"))) columns.add(new ColumnInfo(rs));
			}
		}
		columns.sort(Comparator.comparingInt(ColumnInfo::getOrdinal));

		Map<Integer, ColumnInfo> bySeq = new TreeMap<Integer, ColumnInfo>();
		try (ResultSet rs = meta.getPrimaryKeys(catalog, null, table)) {
			while (rs.next()) {
				String name = rs.getString("COLUMN_NAME");
				for (ColumnInfo column : columns) {
					if (column.getName().equals(name)) {
						column.setPrimary(true);
						column.setPrimaryKeyName(rs.getString("PK_NAME"));
						bySeq.put(rs.getInt("KEY_SEQ"), column);
					}
				}
			}
		}
		keys.addAll(bySeq.values());
	}

	public List<ColumnInfo> getColumns() {
		return columns;
	}

	public List<ColumnInfo> getKeys() {
		return keys;
	}

	public boolean isView() {
		return view;
	}
}
