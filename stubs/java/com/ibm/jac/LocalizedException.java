// Stand-in for the compliance client that loads collectors: an exception that carries a message id
// and its text, filled in with its parameters.
package com.ibm.jac;

import java.text.MessageFormat;

public class LocalizedException extends Exception {

	private final String messageId;

	public LocalizedException(String messageId, String catalog, String text, Object[] params) {
		super(MessageFormat.format(text, params));
		this.messageId = messageId;
	}

	public String getMessageId() {
		return messageId;
	}
}
