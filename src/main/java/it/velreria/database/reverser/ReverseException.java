/*
 * Checked exception for generation errors; it extends Throwable, not Exception.
 */
package it.velreria.database.reverser;

public class ReverseException extends Throwable {

	public ReverseException(String message) {
		super(message);
	}

	public ReverseException(String message, Throwable e) {
		super(message,e);
	}
}
