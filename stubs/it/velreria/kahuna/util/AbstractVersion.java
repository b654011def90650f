/*
 * Stand-in for the maker's kahuna library (not available anywhere): only the members that the
 * project calls.
 */
package it.velreria.kahuna.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class AbstractVersion {

	/**
	 * The version of the subclass's package, read from version.properties beside the subclass.
	 */
	@Override
	public String toString() {
		Properties p = new Properties();
		try (InputStream in = getClass().getResourceAsStream("version.properties")) {
			if (in != null) p.load(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return p.getProperty("version", "unknown");
	}
}
