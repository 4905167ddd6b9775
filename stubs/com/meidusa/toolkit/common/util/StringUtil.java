/*
 * Stand-in for the toolkit library's StringUtil, which no registry serves: only the member this
 * module calls.
 */
package com.meidusa.toolkit.common.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
