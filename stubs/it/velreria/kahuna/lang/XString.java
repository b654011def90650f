/*
 * Stand-in for the maker's kahuna library (not available anywhere): only the members that the
 * project calls.
 */
package it.velreria.kahuna.lang;

public class XString {

	/**
	 * Replaces every occurrence of find, taken as literal text, not as a regular expression.
	 */
	public static String replaceAll(String src, String find, String repl) {
		return src.replace(find, repl);
	}

	public static String toUpperCaseFirst(String s) {
		if (s.isEmpty()) return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	public static String toLowerCaseFirst(String s) {
		if (s.isEmpty()) return s;
		return s.substring(0, 1).toLowerCase() + s.substring(1);
	}
}
