package win.utils;

import any.common.Logger;
import any.common.RuntimeHelper;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs the Groups and UserInfo executables and parses their UTF-16 output into group-member and
 * user lists.
 */
public class WindowsAccountUtilities 
{
	//Defines the message catalog from which error text will be retrieved
	//for this class
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	/**
	 * Separates fields on both the "Group:" line and the users line of the Groups output.
	 */
	private final String OUTPUT_TOKEN_SEPARATOR = "~"; 

	//Defines name of the executable that will be called to retrieve list of group members.
	private static final String GROUPS_EXECUTABLE = "Groups.exe";
	
	//Gets an instance of the Logger class
	//for the logging of information, warning, or error messages
	private Logger logger = Logger.getInstance();
	
	/**
	 * May be null; every entry, exit, trace and log call on it is guarded so the utilities also
	 * work without a collector.
	 */
	private CollectorV2 parentCollector;

	public WindowsAccountUtilities(CollectorV2 parentCollector)
	{
		this.parentCollector = parentCollector;
	}
	
	/**
	 * Returns a table keyed by upper-cased group name whose values are vectors of upper-cased
	 * member names. A nonzero exit code throws even after lines were parsed, so partial results
	 * are never returned.
	 */
	public Hashtable getGroupUsers(String fileName, CollectorV2 collector) 
	throws LocalizedException, Exception {
    
    	BufferedReader reader = null;
		BufferedReader stderr = null;
		Process proc = null;
		Hashtable groups = null;
        String name = null;
    	
		if (parentCollector != null) {
			parentCollector.entry(this, "getGroupUsers()"); 
		}
		
        //Attempts to launch the Groups.exe executable.
        //If a problem occurs, an error is logged.
        try {
		    
    		logger.debug("About to execute command: '" + fileName + "'");
    		
    		String runtimeFile = RuntimeHelper.getRuntimePath(fileName, collector);
    		
    		logger.debug("Command converted to the runtime path: '" + runtimeFile + "'");
    		
    		// The runtime path is only logged; the unresolved name is what gets executed.
    		proc = RuntimeHelper.exec(fileName, collector);
    		
    		// UNICODE is read as UTF-16, and the decoder may consume the byte-order mark itself,
    		// which is why each read loop first discards one character.
    		reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UNICODE"));
    		
    		stderr = new BufferedReader(new InputStreamReader(proc.getErrorStream(), "UNICODE"));

        }
        catch (IOException ioe) {
			if (parentCollector != null) {
				parentCollector.stackTrace(ioe, this, "getGroupUsers()");
			}
			
        	throw new LocalizedException("HCVHC0012E", 
        			COMMON_MESSAGE_CATALOG, 
           			"An error occurred attempting to run the following executable file: {0}.",
           			new Object[] {GROUPS_EXECUTABLE});        	
        }
        

		try {

			groups = new Hashtable();
			Vector vec = null; 
		
			String fromGroups = null;
			
			String fatalErrorMsg = ""; 
			
			//Skips the first character of the output
			reader.read();
											
			while ((fromGroups = reader.readLine()) != null) 
			{
				logger.debug("Processing line: '" + fromGroups + "'");
				
				// A group line needs at least three "~" fields and the group name is the third, so
				// "Group:~X~ADMINS" yields ADMINS.
				if (fromGroups.startsWith("Group:"))
				{
					vec = getAllTokens(fromGroups, OUTPUT_TOKEN_SEPARATOR);
					if (vec.size() < 3) {
						if (parentCollector != null) {
							parentCollector.logMessage("HCVHC0062W", COMMON_MESSAGE_CATALOG, 
								"Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
								new Object[] {fileName, fromGroups});     
						}
						
						logger.warn("Invalid line, number of tokens: " + vec.size());
						
						//Continue with processing this file
						continue;    			
					}
					
					// getAllTokens already upper-cased the name, so the toUpperCase below only
					// repeats that step.
					name = (String)vec.get(2);
					
					logger.debug("Group: '" + name + "' detected, trying to parse the next line.");
				
					// The members line is expected right after the group line; if the output ends
					// here the group is dropped and the exit code is checked below.
					fromGroups = reader.readLine();
					if (fromGroups == null) {
						break;
					}
					
					logger.debug("Group: '" + name + "', list of group members: '" + fromGroups + "'");
									
					// A line such as "Users: A~B~" loses its first 7 characters and splits into A,
					// B and a trailing empty token, which is then removed. A group whose users
					// line is just the prefix ends up with an empty vector.
					if (fromGroups.startsWith("Users"))
					{
						
						//Skips the 7-character prefix of the users line
						vec = getAllTokens(fromGroups.substring(7), OUTPUT_TOKEN_SEPARATOR);
						
						logger.debug("Group: '" + name + "' has " + (vec.size() - 1) + " member(s).");
						
						// The tokenizer always returns at least one element, so the else branch
						// cannot be reached.
						if (vec.size() >= 1) {
							//discard empty element located at the end of the vector
							vec.removeElementAt(vec.size() - 1);
							// A later group line with the same name replaces the earlier members
							// rather than merging them.
							groups.put(name.toUpperCase(), vec);
						}
						else {
							logger.warn("Invalid number of tokens in the user list: " + vec.size());							
						}
					}
	    			else if (fromGroups.startsWith("Error:")) {
	    				//Keeps the error text, reported if the executable ends abnormally
	    				fatalErrorMsg = fromGroups.substring(fromGroups.indexOf(":") + 1).trim();
	    			}
					else if (fromGroups.trim().length() > 0) {
						if (parentCollector != null) {
							parentCollector.logMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG, 
								"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
								new Object[] {fileName, fromGroups});     
						}
						
						logger.error("Invalid users line read: '" + fromGroups + "'");

					}
				}
    			else if (fromGroups.startsWith("Error:")) {
    				//Keeps the error text, reported if the executable ends abnormally
    				fatalErrorMsg = fromGroups.substring(fromGroups.indexOf(":") + 1).trim();
    			}
				else if (fromGroups.trim().length() > 0) {
					if (parentCollector != null) {
						parentCollector.logMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG, 
							"Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
							new Object[] {fileName, fromGroups});     
					}
					
					logger.error("Invalid line read: '" + fromGroups + "'");
				}
			} 

			//A nonzero value indicates an abnormal termination of the .exe file.  An 
			//exception is thrown.
			if (proc.waitFor() != 0) 
			{
				// When stdout carried an "Error:" line, that text is reported instead of stderr.
				// Only the last such line is kept.
				if (!"".equals(fatalErrorMsg)) {
					throw new LocalizedException("HCVHC0014E", 
							COMMON_MESSAGE_CATALOG, 
							"The {0} executable file returned the following error message: {1}.",
							new Object[] {GROUPS_EXECUTABLE, fatalErrorMsg});
				}
				
				StringBuffer errMsg = new StringBuffer();
				String fromStdErr = null;
				//Skips the first character of the error output
				stderr.read();
				
				// Each stderr line is prefixed with a newline, so the message starts with one.
				while ((fromStdErr = stderr.readLine()) != null) {
					errMsg.append("\n").append(fromStdErr);
				}
				
				logger.warn("stderr: '" + errMsg.toString() + "'");
				
        		throw new LocalizedException("HCVHC0014E", 
        			COMMON_MESSAGE_CATALOG, 
           			"The {0} executable file returned the following error message: {1}.",
           			new Object[] {GROUPS_EXECUTABLE, errMsg.toString()});
			}

		}
		catch (IOException ioe) {
			if (parentCollector != null) {
				parentCollector.stackTrace(ioe, this, "getGroupUsers()");
			}
			
        	throw new LocalizedException("HCVHC0013E", 
        			COMMON_MESSAGE_CATALOG, 
           			"An error occurred when attempting to read the output from the following executable file: {0}.",
           			new Object[] {GROUPS_EXECUTABLE});
		}
		finally {
			// Exit tracing runs here so it also covers the thrown exceptions, and it is logged
			// before the streams are closed.
			if (parentCollector != null) {
				parentCollector.exit(this, "getGroupUsers()");
			}
			
			try {
				if (reader != null) {
					reader.close();
				}
			}
			catch (Exception e) {
			}
		
			try {
				if (stderr != null) {
					stderr.close();
				}
			}
			catch (Exception e) {
			}
	
			try {
				if (proc != null) {
					// Called even after a normal exit; destroy on a finished process has no
					// effect.
					proc.destroy();
				}
			}
			catch (Exception e) {
			}			
		}
		
		return groups;
	}
	
  /*
	 * This Utility method will take a string and parse it into tokens based on
	 * the delimiter char. All of the data that is delimited by a delimiter 
	 * char will be placed, in upper case, in a vector and then returned to the caller. 
	 * If the string does not contain any delimiter chars then the 
	 * vector will contain a single entry which is the String that was 
	 * passed in originally. 
	 *
	 * @param line The raw input string 
	 * @param delimiter The delimiter char as a string separates the tokens.
	 * @return A vector containing the tokens.
	 */
	private Vector getAllTokens(String line, String delimiter)
	{
		// Returns one upper-cased token per delimiter plus one more, so "A~B~" gives A, B and "",
		// and an empty line gives a single "". Only the first character of the delimiter is
		// skipped after each match, so the delimiter is assumed to be one character.
		Vector result = new Vector();
		int nextDelimiterIndex = 0;
		int lastDelimiterIndex = 0;
		if (parentCollector != null) {
			parentCollector.entry(this, "getAllTokens(String, String)");
		}
		
		do
		{
			nextDelimiterIndex = line.indexOf(delimiter, lastDelimiterIndex);
			if (nextDelimiterIndex < 0)
			{
				result.add(line.substring(lastDelimiterIndex).toUpperCase());
  				if (parentCollector != null) {
					parentCollector.exit(this, "getAllTokens(String, String)");
				}
				return result;		
			}
			
			result.add(line.substring(lastDelimiterIndex, nextDelimiterIndex).toUpperCase());
			
			lastDelimiterIndex = nextDelimiterIndex + 1;
			
		}
		while (true);	
	}		
			
	/**
	 * Helper method intended to add members from a specified group to the vector 
	 * passed as input argument. Members from the group will be added only if they did 
	 * not previously exist in the vector.
	 * 
	 * @param members The Vector in which members are to be added 
	 * @param groupName The name of the group (including possible domain qualifier)
	 * @param cachedUserGroups A hashtable that contains all the user groups present in the system
	 * stripped of possible domain qualifier
     * @param ignoreDomainName Flag indicating that a domain name should be ignored - relevant on workstation only, 
     *        when local registry data contains group names.
	 */ 
	public void addGroupMembers(Vector members, String groupName, Hashtable cachedUserGroups,
            boolean ignoreDomainName) throws Exception
	{
		Vector groupMembers = null;
	
		if (parentCollector != null) {
			parentCollector.entry(this, "addGroupMembers()"); 
		}
		
		//Removes domain from the group name (if a domain qualifier exists).
		if (ignoreDomainName && groupName.indexOf("\\") > 0)	{
			// Only a backslash after the first character counts as a domain separator;
			// "DOM\\Admins" becomes "Admins". Without ignoreDomainName the qualified name is
			// looked up as given.
			groupName = groupName.substring(groupName.indexOf("\\") + 1);
		}
		
		// The lookup is case-sensitive, while getGroupUsers stores upper-cased keys, so callers
		// must pass names already upper-cased for a match.
		groupMembers = (Vector)cachedUserGroups.get(groupName);
	
		if (groupMembers != null)
		{
			for (int i = 0; i < groupMembers.size(); i++)  
			{
				// Uses equals through contains, so duplicates are skipped in linear time per
				// member; existing order in members is kept.
				if (!members.contains(groupMembers.get(i))) 
				{
					//Adds the member to the member vector
					members.add(groupMembers.get(i));
				}
			}
		}
		
		if (parentCollector != null) {
			parentCollector.exit(this, "addGroupMembers()"); 
		}
	}
	
	
	/**
	 * Returns an ArrayList containing the users that are visible to the operating system running the collector. 
	 * An operating system command is used to obtain the list and its output is parsed.
	 * 
	 * @param fileName The command to run.
	 * @param collector The collector used to resolve and run the command.
	 */   
	public ArrayList getUsersFromUserInfo(String fileName, CollectorV2 collector) throws  LocalizedException, InterruptedException {
      	// Unlike getGroupUsers, a nonzero exit code here is only logged and the parsed users are
      	// still returned.
      	final String METHOD_NAME = "getUsersFromUserInfo(String)";
      	
		BufferedReader reader = null;
		BufferedReader stderr = null;
		Process proc = null;
      	ArrayList usersList = null;

        //Attempts to launch the UserInfo.exe executable.
        //If a problem occurs, an error is logged.
        try {
		    
    		logger.debug("About to execute command: '" + fileName + "'");
    		
    		String runtimeFile = RuntimeHelper.getRuntimePath(fileName, collector);
    		
    		logger.debug("Command converted to the runtime path: '" + runtimeFile + "'");
    		
    		// The resolved runtime path is only logged; the unresolved name is what gets executed.
    		proc = RuntimeHelper.exec(fileName, collector);
        }
        catch (IOException ioe) {
			if (parentCollector != null) {
				parentCollector.stackTrace(ioe, this, METHOD_NAME);
			}
			
        	throw new LocalizedException("HCVHC0012E", 
        			COMMON_MESSAGE_CATALOG, 
           			"An error occurred attempting to run the following executable file: {0}.",
           			new Object[] {fileName});        	
        }
        
         
		try {	
	      	//Redirects the output of the executable to a BufferedReader

			reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UNICODE"));
			stderr = new BufferedReader(new InputStreamReader(proc.getErrorStream(), "UNICODE"));

	
	      	//Begins reading and parsing the output from the executable
	      	usersList = parseUserInfoOutput(reader);
	
			//A nonzero value indicates an abnormal termination of the exe file.  
			//Any error messages returned are logged.
			if (proc.waitFor() != 0) {
				//Skips the first character of the error output
				stderr.read();
				String fromStdErr = null;

				// Each stderr line is logged as a separate warning.
				while ((fromStdErr = stderr.readLine()) != null) {
					if (parentCollector != null) {
						parentCollector.logMessage("HCVHC0037W", COMMON_MESSAGE_CATALOG, 
							"The {0} executable file returned the following error message: {1}.",
							new Object[] {fileName, fromStdErr});     
					}
				}
			}
		}
		catch (IOException ioe) {
			if (parentCollector != null) {
				parentCollector.stackTrace(ioe, this, METHOD_NAME);
			}
			
        	throw new LocalizedException("HCVHC0013E", 
        			COMMON_MESSAGE_CATALOG, 
           			"An error occurred when attempting to read the output from the following executable file: {0}.",
           			new Object[] {fileName});
		}            	
		finally {
			//Closes the streams and destroys the process to release the system resources.
			try {
				if (stderr != null) {
					stderr.close();
				}
			}
			catch (Exception e) {
			}
		
			try {
				if (reader != null) {
					reader.close();
				}
			}
			catch (Exception e) {
			}
	
			try {
				if (proc != null) {
					proc.destroy();
				}
			}
			catch (Exception e) {
			}			
		}
		
      	return usersList;
	}
	

  	/**
   * Returns a list containing users that are defined on the Windows system.
   *
   * @param reader The BufferedReader which contains the output of the UserInfo.exe program.
   * @return The ArrayList containing the user names, in lower case.
   */
   
  	ArrayList parseUserInfoOutput(BufferedReader reader) throws IOException {
    
    	ArrayList users = new ArrayList();
    	String fromUserInfo = null;
   
		//Reads the output generated by the UserInfo executable
		//  Skips the first character of the output.
		//  Takes the text before the first # of each line
		//  as the user name and places it into the list.

		reader.read();
    	StringTokenizer tokenizer = null;
    	String userName = null;
       
		while ((fromUserInfo = reader.readLine()) != null) 
		{
			fromUserInfo = fromUserInfo.trim();
   			logger.debug("Processing line: '" + fromUserInfo + "'");
						
			//Discards any invalid lines that are read- they do not begin with a user name
			//or were empty
			if (fromUserInfo.length() == 0 || fromUserInfo.startsWith("#")) {
				continue;	
			}
    		
    		// StringTokenizer skips empty tokens, so after the checks above the first token is
    		// always the text before the first "#", e.g. "Bob#x#y" yields "bob".
    		tokenizer = new StringTokenizer(fromUserInfo, "#");
        
    		if (tokenizer.hasMoreTokens()) {
    	       	userName = tokenizer.nextToken();
    			logger.debug("User name found: '" + userName + "'");
    			users.add(userName.toLowerCase());
    		}
    	}
        
    	return users;
    }
}
