// Stand-in for the compliance client that loads collectors: the collector contract, its error
// messages and its table definitions.
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Vector;

public abstract class CollectorV2 extends Collector {

	public abstract String[] getCompatibleOS();

	public abstract int getReleaseNumber();

	public abstract String getDescription();

	public abstract Vector getParameters();

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	public Message errorMessage(String messageId, String catalog, String text, Object[] params) {
		return new Message(messageId, MessageFormat.format(text, params));
	}

	public Message errorMessage(LocalizedException exception) {
		return new Message(exception.getMessageId(), exception.getMessage());
	}

	public static class CollectorTable {

		private final String name;
		private final Vector columns = new Vector();

		public CollectorTable(String name) {
			this.name = name;
		}

		public void addColumn(Column column) {
			columns.addElement(column);
		}

		public Vector getColumns() {
			return columns;
		}

		public static class Column {

			private final String name;
			private final int type;
			private final int length;

			public Column(String name, int type, int length) {
				this.name = name;
				this.type = type;
				this.length = length;
			}

			public String getName() {
				return name;
			}
		}
	}
}
