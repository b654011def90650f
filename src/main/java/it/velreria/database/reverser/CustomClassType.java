/*
 * Maps the SQL types DATE, DATETIME and TIMESTAMP, in any letter case, to EnterpriseCalendar, and
 * returns the given class unchanged for every other type.
 */
package it.velreria.database.reverser;

import it.velreria.kahuna.util.calendar.EnterpriseCalendar;

public class CustomClassType {
	
	public Class<?> customType(String columnType, Class<?> clazz) {
		
		columnType = columnType.toUpperCase();
		
		if (columnType.equals("DATE") || columnType.equals("DATETIME") || columnType.equals("TIMESTAMP"))
			return EnterpriseCalendar.class;
		
		return clazz;
	}
}
