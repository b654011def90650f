/*
 * Stand-in for the maker's kahuna library (not available anywhere): only the members that the
 * project calls.
 */
package it.velreria.kahuna.io;

public class File extends java.io.File {

	public File(String pathname) {
		super(pathname);
	}

	/**
	 * Creates the directory and its missing parents.
	 */
	public static void checkMkdirs(String path) {
		new java.io.File(path).mkdirs();
	}
}
