package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

/**
 * Writes the log lines of a collector and of its utilities, each with its level, to standard error,
 * or to standard output once setAppendToStdout(true) was called.
 */
public class Logger {

	/**
	 * This logger has no owner, so logCollectorEntryInformation must not be called on it.
	 */
	private static final Logger INSTANCE = new Logger(null);

	private final Object owner;

	/**
	 * Each logger keeps its own setting, so the shared INSTANCE is not changed by another logger's
	 * call.
	 */
	private boolean appendToStdout = false;

	public Logger(Object owner) {
		this.owner = owner;
	}

	/** The logger shared by the classes that have no collector of their own. */
	public static Logger getInstance() {
		return INSTANCE;
	}

	public void setAppendToStdout(boolean appendToStdout) {
		this.appendToStdout = appendToStdout;
	}

	public void debug(String text) {
		log("DEBUG", text);
	}

	public void info(String text) {
		log("INFO", text);
	}

	public void warn(String text) {
		log("WARN", text);
	}

	public void error(String text) {
		log("ERROR", text);
	}

	/** Logs the owning collector's class name and release. */
	public void logCollectorEntryInformation() {
		// The owner must be a CollectorV2, or this cast throws ClassCastException.
		info("Collector " + owner.getClass().getName() + " release " + ((CollectorV2) owner).getReleaseNumber());
	}

	/** Logs each message's table name and number of data rows, or the error it carries. */
	public void logResultMessages(Message[] messages) {
		for (int i = 0; i < messages.length; i++) {
			// A message with an id carries an error and has no table rows.
			if (messages[i].getMessageId() != null) {
				info("Error message " + messages[i].getMessageId() + ": " + messages[i].getText());
			}
			else {
				// Row 0 holds the column names, so it is not counted: a vector of 3 rows logs "2
				// data row(s)".
				info("Table " + messages[i].getTableName() + ": " + (messages[i].getDataVector().size() - 1) + " data row(s)");
			}
		}
	}

	private void log(String level, String text) {
		(appendToStdout ? System.out : System.err).println(level + " " + text);
	}
}
