package any.utils.DB2;

/**
 * A DB2 error from a command on an instance itself, such as the listing of its database directory.
 */
public class DB2InstanceException extends DB2Exception {

	/**
	 * run throws this when instanceCommand is set. Catch it before DB2Exception.
	 */
	public DB2InstanceException(String command, int cmdReturnCode, String cmdOutput, int sqlCode, String sqlState, String error) {
		super(command, cmdReturnCode, cmdOutput, sqlCode, sqlState, error);
	}
}
