/*
 * A Row that holds an integer code and a description, read from the first two columns of a result
 * set. The static getList methods build an empty ListItem, delegate to Row.getRows with or without
 * a ConnectionManager, and cast the result to a ListItem array.
 */
package it.velreria.database.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ListItem extends Row {
	public int cod = 0;
	
	public String description = null;
	
	public ListItem() {	}
	
	public ListItem(int aCod,String aDescription) {
		cod = aCod;
		description = aDescription;
	}

	@Override
	protected void readRow(ResultSet rs) throws SQLException {
		cod = rs.getInt(1);
		// Column 2 must not be SQL NULL, because getString then returns null and trim throws.
		description = rs.getString(2).trim();
	}

	
	static public ListItem [] getList(final ConnectionManager cm, String order) throws SQLException {
		ListItem i = new ListItem();
		return (ListItem [])i.getRows(cm, order);
	}
	
	static public ListItem [] getList(String order) throws SQLException {
		ListItem i = new ListItem();
		return (ListItem [])i.getRows(order);
	}
	
	@Override
	public String toString() {
		return cod + " - " + this.description;
	}
		
}
