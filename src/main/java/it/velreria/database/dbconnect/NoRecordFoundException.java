/*
 * SQLException subtype for a lookup that finds no rows, with a fixed default message.
 */
package it.velreria.database.dbconnect;

import java.sql.SQLException;

public class NoRecordFoundException extends SQLException {

	public NoRecordFoundException() {
		super("No record found");
	}

	public NoRecordFoundException(String message) {
		super(message);
	}
}
