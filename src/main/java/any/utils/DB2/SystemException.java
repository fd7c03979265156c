package any.utils.DB2;

import com.ibm.jac.LocalizedException;

/**
 * A DB2 command that could not be started (or whose input could not be written): HCVHC0012E.
 */
public class SystemException extends LocalizedException {

	/**
	 * Package-private so DB2Exception can use the same catalog.
	 */
	static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private final String command;

	public SystemException(String command, Throwable rootCause) {
		super("HCVHC0012E", COMMON_MESSAGE_CATALOG,
			"An error occurred attempting to run the following executable file: {0}.", new Object[] {command});
		this.command = command;
		// The super constructor takes no cause, so the cause is set here, once. rootCause may be
		// null.
		initCause(rootCause);
	}

	public String getCommand() {
		return command;
	}

	/** -1: the command did not run, so it has no exit code. */
	public int getCmdReturnCode() {
		return -1;
	}

	public Throwable getRootCause() {
		return getCause();
	}

	/** Empty: the command did not run, so it printed nothing. */
	public String getCmdOutput() {
		return "";
	}
}
