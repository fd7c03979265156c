package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

/**
 * A failure that ends a collection; the collector returns its error messages instead of tables.
 */
public class CollectorException extends LocalizedException {

	/**
	 * The HCVHC message ids below are looked up in this catalog. SystemException uses the same
	 * catalog name.
	 */
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	public CollectorException(String messageId, String catalog, String text, Object[] params) {
		super(messageId, catalog, text, params);
	}

	/** The collector's error messages for this exception. */
	public Message[] getErrorMessages(CollectorV2 collector) {
		return new Message[] {collector.errorMessage(this)};
	}

	/** The collector's error messages for an exception it did not handle: HCVHC0000E. */
	public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception exception) {
		// Only the exception's class name fills {1}; its message is not reported. {0} is the
		// collector's class name.
		return new Message[] {collector.errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
			"The {0} collector encountered an exception. The following exception was not handled: {1}",
			new Object[] {collector.getClass().getName(), exception.getClass().getName()})};
	}
}
