package com.google.common.util.text;

/**
 * Stand-in for the outside class of this name, which no registry serves: only the member that
 * A4InputMethod calls.
 */
public class TextUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
