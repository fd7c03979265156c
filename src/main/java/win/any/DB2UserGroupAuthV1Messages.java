package win.any;

import java.util.ListResourceBundle;

public class DB2UserGroupAuthV1Messages extends ListResourceBundle
{

    private static final String COPYRIGHT = "Exampleco Confidential OCO Source Materials 5724-F82 " + //$NON-NLS-1$
    "(C) Copyright Exampleco 2004, 2005 " + //$NON-NLS-1$
    "The source code for this program is not published " + //$NON-NLS-1$
    "or otherwise divested of its trade secrets, " + //$NON-NLS-1$
    "irrespective of what has been deposited with the U.S. Copyright Office."; //$NON-NLS-1$

//*************************************************************************************	
	/**
	 * A String containing the name of this class.
	 */
	public static final String CLASS_NAME = "win.any.DB2UserGroupAuthV1Messages";

	/**
	 * A String containing the key used to identify the collector description.
	 */
	public static final String description = "description";
	
	/**
	 * @see java.util.ListResourceBundle#getContents()
	 */
	public Object[][] getContents() {
		// Returns the shared static table itself, so callers and subclasses must not modify the
		// array or its rows.
		return contents_;
	}

	/**
	 * An Object containing all of the messages within this class.
	 */
	private static final Object[][] contents_ = {
		{description, 
			"Description: Collects all DB2 users and groups, which are not valid users and groups on the client system." + 
			" This collection is done for each database that is present in each instance on the client system.\n"  +
			"Command: UserInfo.exe, groups.exe\n"}
	};
}
