// Stand-in for the compliance client that loads collectors: the log and trace calls of a collector.
// Log messages are printed on standard output, trace lines on standard error.
package com.ibm.jac;

import java.text.MessageFormat;

public abstract class Collector {

	public void entry(Object caller, String method) {
		trace(caller, method, "entry");
	}

	public void exit(Object caller, String method) {
		trace(caller, method, "exit");
	}

	public void stackTrace(Throwable throwable, Object caller, String method) {
		trace(caller, method, throwable.toString());
	}

	public void logMessage(String messageId, String catalog, String text, Object[] params) {
		System.out.println(messageId + " " + MessageFormat.format(text, params));
	}

	public void logMessage(String messageId, String catalog, String text) {
		logMessage(messageId, catalog, text, null);
	}

	private void trace(Object caller, String method, String text) {
		System.err.println("TRACE " + caller.getClass().getName() + "." + method + ": " + text);
	}
}
