package it.velreria.database.dbconnect;

import it.velreria.kahuna.util.AbstractVersion;

/**
 * Class to track {@link it.velreria.database.dbconnect dbconnect} package version.
 *
 */
public class Version extends AbstractVersion {
	/**
	 * Empty constructor; all behaviour comes from AbstractVersion.
	 */
	public Version() {
		
	}
}
