/*
 * Carries the failure of a DB2 command whose output held an SQL error message. The message text is
 * built from the command line and the matched error text, and the fields keep the command's exit
 * code, its whole output, the SQLCODE and the SQLSTATE, so callers can inspect them.
 */
package any.utils.DB2;

import com.ibm.jac.LocalizedException;

/**
 * A DB2 command that printed an error message (SQLnnnnN ... SQLSTATE=sssss): HCVHC0014E.
 */
public class DB2Exception extends LocalizedException {

	private final String command;
	/**
	 * The exit code of db2cmd; the exception is raised from the printed output, whatever this code
	 * is.
	 */
	private final int cmdReturnCode;
	private final String cmdOutput;
	private final int sqlCode;
	/**
	 * Null when the matched error carried no SQLSTATE=, because that group of DB2Server's pattern
	 * is optional.
	 */
	private final String sqlState;

	public DB2Exception(String command, int cmdReturnCode, String cmdOutput, int sqlCode, String sqlState, String error) {
		super("HCVHC0014E", SystemException.COMMON_MESSAGE_CATALOG,
			"The {0} executable file returned the following error message: {1}.", new Object[] {command, error});
		this.command = command;
		this.cmdReturnCode = cmdReturnCode;
		this.cmdOutput = cmdOutput;
		this.sqlCode = sqlCode;
		this.sqlState = sqlState;
	}

	public String getCommand() {
		return command;
	}

	public int getCmdReturnCode() {
		return cmdReturnCode;
	}

	public String getCmdOutput() {
		return cmdOutput;
	}

	/** The SQLCODE of the error, negative: -204 for SQL0204N. */
	public int getSQLCode() {
		return sqlCode;
	}

	public String getSQLState() {
		return sqlState;
	}
}
