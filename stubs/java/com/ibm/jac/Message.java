// Stand-in for the compliance client that loads collectors: one table that a collector returns
// (its name and its data vector, row 0 holding the column names), or one error message.
package com.ibm.jac;

import java.util.Vector;

public class Message {

	private final String tableName;
	private final Vector dataVector = new Vector();
	private String messageId;
	private String text;

	public Message(String tableName) {
		this.tableName = tableName;
	}

	Message(String messageId, String text) {
		this((String) null);
		this.messageId = messageId;
		this.text = text;
	}

	public String getTableName() {
		return tableName;
	}

	public Vector getDataVector() {
		return dataVector;
	}

	/** The id of the error this message carries, or null for a table. */
	public String getMessageId() {
		return messageId;
	}

	public String getText() {
		return text;
	}
}
