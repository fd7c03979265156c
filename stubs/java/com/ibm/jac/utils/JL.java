// Stand-in for the compliance client that loads collectors: trace lines, printed on standard error.
package com.ibm.jac.utils;

import com.ibm.log.Level;

import java.text.MessageFormat;

public class JL {

	public static void text(Level level, String className, String method, String text, Object[] params) {
		System.err.println("TRACE " + level + " " + className + "." + method + ": " + MessageFormat.format(text, params));
	}
}
