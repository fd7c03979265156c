package win.any;

import any.common.CollectorException;
import any.common.Logger;
import any.common.RuntimeHelper;
import any.utils.DB2.DB2Database;
import any.utils.DB2.DB2Exception;
import any.utils.DB2.DB2Instance;
import any.utils.DB2.DB2InstanceException;
import any.utils.DB2.DB2Server;
import any.utils.DB2.SystemException;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import win.utils.WindowsAccountUtilities;

public class DB2UserGroupAuthV1 extends CollectorV2 {

	// Collector release number
	private static final int RELEASE = 5;
    

	// Critical table names
	private static final String[] TABLENAME =
	{
		"WIN_DB2_USR_AUTH_V1",
		"WIN_DB2_GRP_AUTH_V1" };

	// Critical table description
	private static final String DESCRIPTION = "Description: Collects all DB2 users and groups, which are not valid users and groups "
		+ "on the client system. This collection is done for each database that is present "
		+ "in each instance on the client system.\nCommand: UserInfo.exe, groups.exe\n";
	/* ---------- end description ---------- */

	// Compatible operating systems
	private static final String[] COMPATIBLE_OS = { "Windows" };


	// Table definition
	private static final CollectorTable.Column[][] TABLE_DEFINITION =
	{
	/*-------------------- USER  AUTHORITIES TABLE--------------------*/
	{ new CollectorTable.Column("INSTANCE_NAME", Types.VARCHAR, 20),
      new CollectorTable.Column("DATABASE_NAME", Types.VARCHAR, 20),
	  new CollectorTable.Column("USER_NAME",     Types.VARCHAR, 32),
	  new CollectorTable.Column("AUTHORITY",     Types.VARCHAR, 10)
	},
	/*-------------------- GROUP  AUTHORITIES TABLE--------------------*/
	{ new CollectorTable.Column("INSTANCE_NAME", Types.VARCHAR, 20),
      new CollectorTable.Column("DATABASE_NAME", Types.VARCHAR, 20),
	  new CollectorTable.Column("GROUP_NAME", Types.VARCHAR, 256),
	  new CollectorTable.Column("AUTHORITY",     Types.VARCHAR, 10)
	}
	};

	// Fully-qualified Collector class name
	private final String COLLECTOR_NAME = getClass().getName();

	// Common message catalog
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	// Method names
	private static final String EXECUTE_METHOD_NAME = "executeV2()";

	//executables
	private static final String USERS_EXECUTABLE = "UserInfo.exe";
	private static final String GROUPS_EXECUTABLE = "groups.exe";
	
	private final String DEFAULT_GROUP = "PUBLIC";
	private final String USER_RECORDS = "U";
	private final String GROUP_RECORDS = "G";
	
	private boolean VIOLATION = false;

	private static final String[] SQL_QUERIES = 
	{
		"SELECT DISTINCT 'DBAUTHTOKEN123' AS DBAUTHTOKEN123, GRANTEE, GRANTEETYPE, 'DATABASE' AS AUTHORITY "
		+ "FROM SYSCAT.DBAUTH "
		+ "ORDER BY GRANTEE, GRANTEETYPE, AUTHORITY",
		
		"SELECT DISTINCT 'DBAUTHTOKEN123' AS DBAUTHTOKEN123, GRANTEE, GRANTEETYPE, 'TABLE' AS AUTHORITY "
		+ "FROM SYSCAT.TABAUTH "
		+ "ORDER BY GRANTEE, GRANTEETYPE, AUTHORITY",
		
		"SELECT DISTINCT 'DBAUTHTOKEN123' AS DBAUTHTOKEN123, GRANTEE, GRANTEETYPE, 'PACKAGE' AS AUTHORITY "
		+ " FROM SYSCAT.PACKAGEAUTH "
		+ "ORDER BY GRANTEE, GRANTEETYPE, AUTHORITY",
		
		"SELECT DISTINCT 'DBAUTHTOKEN123' AS DBAUTHTOKEN123, GRANTEE, GRANTEETYPE, 'INDEX' AS AUTHORITY "
		+ "FROM SYSCAT.INDEXAUTH "
		+ "ORDER BY GRANTEE, GRANTEETYPE, AUTHORITY",
		
		"SELECT DISTINCT 'DBAUTHTOKEN123' AS DBAUTHTOKEN123, GRANTEE, GRANTEETYPE, 'COLUMN' AS AUTHORITY "
		+ "FROM SYSCAT.COLAUTH "
		+ "ORDER BY GRANTEE, GRANTEETYPE, AUTHORITY",
		
		"SELECT DISTINCT 'DBAUTHTOKEN123' AS DBAUTHTOKEN123, GRANTEE, GRANTEETYPE, 'SCHEMA' AS AUTHORITY "
		+ "FROM SYSCAT.SCHEMAAUTH "
		+ "ORDER BY GRANTEE, GRANTEETYPE, AUTHORITY",
		
		"SELECT DISTINCT 'DBAUTHTOKEN123' AS DBAUTHTOKEN123, GRANTEE, GRANTEETYPE, 'SERVER' AS AUTHORITY "
		+ "FROM SYSCAT.PASSTHRUAUTH "
		+ "ORDER BY GRANTEE, GRANTEETYPE, AUTHORITY",
	};	
	
	/* ---------- Private Instance Variables ---------- */
	private Logger logger = new Logger(this);	
	
	ArrayList usersList = null;
	ArrayList groupList = null;
	
	/* ---------- end Private Instance Variables ---------- */

	/**
	 * Returns an array of strings where each entry contains the name of an
	 * operating system that the Collector is compatible with.
	 */
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}
	
	/**
	 * Returns the Collector release level as an integer.
	 */
	public int getReleaseNumber() {
		return RELEASE;
	}
	
	/**
	 * Returns a string type variable that contains the description of the
	 * Collector.
	 */
	public String getDescription() {
		return DESCRIPTION;
	}
	
	/**
	 * Returns a Vector of the parameters that this Collector uses during
	 * execution.
	 */
	public Vector getParameters() {
		// No parameters for this collector, so return an empty set.
		return new Vector();
	}
	
	/**
	 * Defines all tables that the Collector creates.
	 */
    public CollectorTable[] getTables() {
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];
		for (int i = 0; i < TABLENAME.length; i++) {
			tables[i] = new CollectorTable(TABLENAME[i]);
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
		}
		return tables;
	}
	
	/**
	 * Executes the Collector logic on the pc target system.
	 */
    public Message[] executeV2() {
		Message[] results = null;
		logger.setAppendToStdout(true);
		logger.logCollectorEntryInformation();
		try {			
			
			results = this.internalExecute();
		} catch (CollectorException ce) {
			return ce.getErrorMessages(this);
		} catch (Exception e) {
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);
			return CollectorException.createErrorMessagesFromException(this, e);
		}

		logger.logResultMessages(results);

		return results;
	}
	
	  /**
	   * Runs the check: builds the valid user and group lists from the two executables, then
	   * queries every local database of every DB2 instance for grantees missing from those lists.
	   * Failures while collecting the lists or finding instances return one error message;
	   * failures on a single instance or database are logged and skipped.
	   */
	  public Message[] internalExecute() throws CollectorException
	  {
		  	Process process = null;	
		  	
		  	//Buffered reader for the STDOUT and STDERR streams of a started process
		    BufferedReader stdout = null;
		    BufferedReader stderr = null;		    

		    // Set once any query returned data
		    int foundData = 0;

			try
			{

				entry(this, EXECUTE_METHOD_NAME);

				/* Figure out what the currently running class name is */
				ClassLoader classLoader = this.getClass().getClassLoader();
				String className;
				// Under the collector class loader the collector's registered class name is used,
				// because it names the scripts directory the executables are loaded from.
				if (classLoader instanceof com.ibm.jac.client.CollectorClassLoader)
				{
					className = ((com.ibm.jac.client.CollectorClassLoader) classLoader)
					.getCollectorClassName();
				}
				else
				{
					className = this.getClass().getName();
				}

				/* ---------- Define the Message Table ---------- */
				/* Get a a Vector of table definitions: 1 element for each table */
				CollectorTable[] tables = getTables();

				// Create a Vector array.  One Vector for the column definitions of each table.
				Vector[] tableColumns = new Vector[TABLENAME.length];
				// Create one table for each defined table
				Message[] dataTables = new Message[TABLENAME.length];

				// Loop on all the table name(s) and build the data definitions
				for (int index = 0; index < TABLENAME.length; index++)
				{
					// Create a new table, TABLENAME[index] is the table name
					dataTables[index] = new Message(TABLENAME[index]);
				    
					// Create an array of Vector, a Vector contain TABLE column(s) definitions
					tableColumns[index] = tables[index].getColumns();                     

					// Retrieve all the column names from the table definition and add them to the 
					// first row of Message object.
					String[] column_name = new String[tableColumns[index].size()];
					for (int i = 0; i < tableColumns[index].size(); i++)
					{
						column_name[i] = ((CollectorTable.Column) tableColumns[index].elementAt(i)).getName(); 
					}
					// Row 0 of each table holds the column names, so data rows begin at index 1 of
					// the data vector.
					dataTables[index].getDataVector().addElement(column_name);
				} 
				
				// Get full path for executables
				String usr_executable = "./scripts/" + className + "/" + USERS_EXECUTABLE;
				String grp_executable = "./scripts/" + className + "/" + GROUPS_EXECUTABLE;
				
				// Check if the file exists
				if (!new File (usr_executable).exists())
				{
					return new Message[] { errorMessage("HCVHC0005E", COMMON_MESSAGE_CATALOG, "The {0} command was not found.", new Object[] {usr_executable} ) };
				}
				// Check if the executable exists
				if (!new File (grp_executable).exists())
				{
					return new Message[] { errorMessage("HCVHC0005E", COMMON_MESSAGE_CATALOG, "The {0} command was not found.", new Object[] {grp_executable} ) };
				}
				
				WindowsAccountUtilities userUtilities = new WindowsAccountUtilities(this);
										
				try
				{
					// The user list is built by WindowsAccountUtilities from UserInfo.exe. A
					// failure there stops the whole collection, because with no user list every
					// user would be reported as a violation.
					usersList = userUtilities.getUsersFromUserInfo(USERS_EXECUTABLE, this);					
				}
				catch (LocalizedException le)
				{								  
				  stackTrace(le, this, EXECUTE_METHOD_NAME);
				  return new Message[] { errorMessage(le) };
				}
						
			    
				try
				{
					logger.debug("About to execute: '" + grp_executable + "'");
					//Start process
					process = RuntimeHelper.exec(GROUPS_EXECUTABLE, this);					   
				}
				catch (IOException ioe)
				{
					stackTrace(ioe, this, EXECUTE_METHOD_NAME);
					return new Message[] {errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {GROUPS_EXECUTABLE} ) };					
				}				    
				
				
			    try
			    {
			    	//create buffered readers for the STDOUT and STDERR streams
			    	stdout = new BufferedReader(new InputStreamReader(process.getInputStream(), "UNICODE"));
			    	stderr = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UNICODE"));
			    			    	
			    	// stdout is read to the end before waitFor(). If the process blocked on a full
			    	// output pipe, waiting first could hang.
			    	String errMess = parseGroupsOutput(stdout);
			    	
			    	//If the groups executable failed and reported no error in its output,
			    	//check in the output STDERR stream
			    	if (process.waitFor() != 0)
			    	{
			    		// The process's own "Error:" line is preferred. stderr is read only when
			    		// the exit code is nonzero and stdout carried no error text.
			    		if (errMess.equals(""))			    		
			    		{
			    			//read the preamble
			    			stderr.read();
			    			String line = null;
			    			//print out each line that can be found into the stderr stream
			    			while((line = stderr.readLine()) != null)
			    			{
			    				logMessage("HCVHC0037W", COMMON_MESSAGE_CATALOG, "The {0} executable file returned the following error message: {1}.", new Object[] {GROUPS_EXECUTABLE, line});			    				
			    			}
			    		}
			    		else
			    			logMessage("HCVHC0037W", COMMON_MESSAGE_CATALOG, "The {0} executable file returned the following error message: {1}.", new Object[] {GROUPS_EXECUTABLE, errMess});			    			    					    			    					    		
			    	}
			    		
			    }
				 catch (IOException ioe)
				 {
					  stackTrace(ioe, this, EXECUTE_METHOD_NAME);
					  return new Message[] {errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {GROUPS_EXECUTABLE} ) };
				 }
				 
				 logger.debug("Valid users list is: " + usersList);
				 logger.debug("Valid groups list is: " + groupList);
				      
				//------------------------------------------------		
				
			    
				//create a new DB2Server object
			    DB2Server db2Server = new DB2Server();				
			    
			    logger.info("DB2Server processed");
				    			    
			    Hashtable instances = null;		
			    
			    // The flag is reset on every run because it is an instance field that addEntries
			    // sets to true when it records a violation.
			    VIOLATION = false;

				//retrieve all installed instances
			    try
			    {
			    	instances = db2Server.getAllInstances();
			    	logger.debug("Instances processed, " + (instances != null ? instances.size() : 0) + " found");
			    }
			    catch (SystemException se)
				{
					stackTrace(se, this, EXECUTE_METHOD_NAME);
					
					traceMessage("executeV2", "Failed command {0}, error code {1}, root cause {2}, outputs {3}", new Object[] {se.getCommand(), new Integer(se.getCmdReturnCode()), se.getRootCause(), se.getCmdOutput()} );
					
					return new Message[] { errorMessage(se) };
				}		
			    catch (DB2Exception se)
				{										
					stackTrace(se, this, EXECUTE_METHOD_NAME);
					
					traceMessage("executeV2", "Failed command {0}, error code {1}, outputs {2}", new Object[] {se.getCommand(), new Integer(se.getCmdReturnCode()), se.getCmdOutput()} );

					return new Message[] { errorMessage(se) };					
				}		
			    catch (LocalizedException le)
				{					
					stackTrace(le, this, EXECUTE_METHOD_NAME);
					
					return new Message[] { errorMessage(le) };
				}

				traceMessage("executeV2", "DB2 installed in {0} with {1} DB instance(s)", new Object[] {db2Server.getProductDirectory(), new Integer(instances != null ? instances.size() : 0)});
					
				if ((instances != null) && (!instances.isEmpty()))
				{
					Enumeration instanceEnum = instances.keys();
					//get each instance and list its local databases
					while(instanceEnum.hasMoreElements())			
					{
						//Get the current instance
						String currentInstanceName = instanceEnum.nextElement().toString();						
						
						logger.debug("Processing DB2 instance: '" + currentInstanceName + "'");
						
						//Get the current instance
						DB2Instance currentInstance = db2Server.getInstance(currentInstanceName);
						Hashtable databases = null;
						
						traceMessage("executeV2", "Trying DB instance " + currentInstanceName + " for local databases");
							
						try
						{							
							logger.debug("Retrieving all local databases for the current instance: '" + currentInstanceName + "'");							
							databases = currentInstance.getDatabasesByLocation("LOCAL");
							
							logger.debug("Number of local databases: " + (databases != null ? databases.size() : 0));
						}	
							
				        catch (DB2InstanceException se)
						{
					        stackTrace(se, this, EXECUTE_METHOD_NAME);
					        
								// A failure on one instance is logged and the loop moves on to the
								// next instance instead of aborting.
								logMessage("HCVHC0204W", COMMON_MESSAGE_CATALOG, "An error occurred while executing the db2 command on the {0} instance. SQLCODE: {1}, SQLSTATE: {2}.", new Object[] {currentInstanceName, se.getSQLCode(), se.getSQLState()});
					        	traceMessage("executeV2", "Failed command {0}, error code {1}, outputs {2}",  new Object[] {se.getCommand(), 
							                     new Integer(se.getCmdReturnCode()), se.getCmdOutput()});
							
						  	continue; 
						}	
						catch (SystemException se)
						{
							stackTrace(se, this, EXECUTE_METHOD_NAME);
							
						    traceMessage("executeV2", "Failed command {0}, error code {1}, root cause {2}, outputs {3}",  new Object[] {se.getCommand(), 
							                       new Integer(se.getCmdReturnCode()),
							                       se.getRootCause(), se.getCmdOutput()});						
						
							continue;
						}	
						catch (DB2Exception se)
						{		
							stackTrace(se, this, EXECUTE_METHOD_NAME);
							
							traceMessage("executeV2", "Failed command {0}, error code {1}, outputs {2}",  new Object[] {se.getCommand(), 
							                       new Integer(se.getCmdReturnCode()), se.getCmdOutput()});

							continue;
						}
						
						traceMessage("executeV2", ((databases != null ? databases.size() : 0) + " local db(s) found for instance" + currentInstanceName));

						if ((databases != null) && (!databases.isEmpty()))
						{
							Enumeration dbEnum = databases.keys();
					    	while(dbEnum.hasMoreElements())			    
						    {
						    	//Get the database name
					    		String currentInstanceDBName = dbEnum.nextElement().toString();
							    							    						    							    
							    logger.debug("Processing local database: " + currentInstanceDBName);
							    									
						    	traceMessage("executeV2", ("Local db instance found: " + currentInstanceDBName));
							    
						    	try
						    	{
							    	//The current database resulted after querying the current instance
							    	DB2Database currentDatabase = currentInstance.getDatabase(currentInstanceDBName);

							    	for (int sql_query_index = 0; sql_query_index < SQL_QUERIES.length; sql_query_index++ )
							    	{	
							    		String db2Query = SQL_QUERIES[sql_query_index];
							    		
							    		logger.debug("About to execute query: '" + db2Query + "'");

						    			// Execute a query and store its results into a 2D String array
						    			String[][] query_result = currentDatabase.executeQuery(db2Query, "DBAUTHTOKEN123");
						    			
						    			// If the executed query returned the results
						    			if (query_result != null && query_result.length > 2)
						    			{
						    				logger.debug("The executed query returned some data.");
						    				
						    				foundData = 1;
						    				
						    				// foundData is set whenever a query returned rows,
						    				// even if no violation is found among them.
						    				addEntries(dataTables, query_result, currentInstanceName, currentInstanceDBName, tableColumns[0].size(), tableColumns[1].size());
					    					    							    				
						    			}
						    			else
						    				logger.debug("The executed query returned empty data.");
							    	} 
						    	}
					    		catch (SystemException se)
					    		{						    			
							    	stackTrace(se, this, EXECUTE_METHOD_NAME);
							    		
							    	traceMessage("executeV2", "Failed command {0}, error code {1}, root cause {2}, outputs {3}",  new Object[] {se.getCommand(), 
									                     new Integer(se.getCmdReturnCode()),
									                     se.getRootCause(), se.getCmdOutput()});
							    }	
								catch (DB2Exception se)
								{																	
									stackTrace(se, this, EXECUTE_METHOD_NAME);
							
									// A failing query on one database drops the remaining queries
									// for that database only; the other databases are still
									// processed.
									logMessage("HCVHC0205W", COMMON_MESSAGE_CATALOG, "An error occurred while executing db2 command on the {0} database. The database belongs to {1} instance. SQLCODE: {2}, SQLSTATE: {3}.", new Object[] {currentInstanceDBName, currentInstanceName, se.getSQLCode(), se.getSQLState()});
									traceMessage("executeV2", "Failed command {0}, error code {1}, outputs {2}",  new Object[] {se.getCommand(), 
											                     new Integer(se.getCmdReturnCode()), se.getCmdOutput()});
								}	
						    }
						}
						else
						{					
							logMessage("HCVHC0201W", COMMON_MESSAGE_CATALOG,"No local database is configured for DB2 instance {0}.", new Object[] {currentInstanceName});
						}				
					}
				}
				else
					logMessage("HCVHC0200W", COMMON_MESSAGE_CATALOG, "No DB2 instance is configured on the client system.");
				
				// The "no violation" message is logged only when at least one query returned rows
				// and none of those rows produced a violation. When no data was found at all,
				// nothing is logged here.
				if (VIOLATION == false && foundData != 0 )
					logMessage("HCVHC0202W", COMMON_MESSAGE_CATALOG,"No record was found that violates the security check for the collector {0}.", new Object[] {COLLECTOR_NAME});					
				
				return dataTables;
			    
			
			}
			catch (LocalizedException le)
			{
				stackTrace(le, this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage(le) };			
			}
			catch (Exception e)
			{
				stackTrace(e, this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}", new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()}) };				
			}
			catch (Throwable t)
			{
				stackTrace(t, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				return new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}", new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, t.getClass().getName()}) };	
			}
			finally
			{
				// The readers are closed and the process destroyed on every path, including early
				// returns, so that no groups.exe process or pipe handle is left open.
				if (stderr != null)
			    {
			    	try
			    	{
			    		stderr.close();
			    	} 
			    	catch(Exception e) 
			    	{
			    		//do nothing
			    	}
			    }
			    if (stdout != null)
			    {
			    	try
			    	{
			    		stdout.close();
			    	}
			    	catch(Exception e)
			    	{
			    		//do nothing
			    	}
			    }
				if (process != null) 
				{
			    	process.destroy();
			    }				
				exit(this, EXECUTE_METHOD_NAME);
			}
		    
		  }  
		  
		  /**
		   * Parses the output of the groups executable.
		   * Searches for lines in the "Group: <group_name>" format
		   * in the STDOUT stream of a started process; each group
		   * found this way is added in lower case to groupList.
		   * @param stdout				
		   * @return error reported by the executable or empty string
		   */
		  String parseGroupsOutput(BufferedReader stdout) throws IOException
		  {
			  String error = "";
			  
			  //read the preamble
			  stdout.read();			  			  
			  
			  // The list is rebuilt on each parse, so groups from an earlier run are not carried
			  // over.
			  this.groupList = new ArrayList();
			  
			  String line = null;
			  String subgroup = null;
			  while((line = stdout.readLine()) != null)
			  {
				  logger.debug("Processing line: '" + line + "'");
				  
				  line = line.trim();
				  
				  if (line.startsWith("Group:"))
				  {
					  // The group name is the text after the first "e~" in the line. If the line
					  // has no "e~", indexOf returns -1 and the substring starts at index 1, so
					  // the whole line except its first character is taken.
					  subgroup = line.substring(line.indexOf("e~") + 2);
					  
					  logger.debug("Group detected: '" + subgroup + "'");					  
					  
					  groupList.add(subgroup.toLowerCase());
				  }
				  else if (line.startsWith("Error:"))
				  {
					  // Only the last "Error:" line is kept, because each one overwrites the
					  // previous one. An empty return means the output reported no error.
					  error = line.substring(line.indexOf(":") + 1); 
					  error = error.trim();					  
				  }				  
			  }			
			  return error;
		  }
		  
		  /**
		   * Adds one row per user or group grantee not found in the valid lists: user grantees go
		   * to dataTables[0] and group grantees to dataTables[1]. Each added row sets VIOLATION.
		   */
		  private void addEntries(Message[] dataTables, String[][] query_result, String instance_name, String currentInstanceDBName, int colNumberUser, int colNumberGroup) 
		  {
			  Object[] table_row = null;
			  
			  String authority = null;
			  String grantee = null;
			  String granteeType = null;
			  
			  // Row 0 and row 1 of a query result are skipped as header rows and the last row as a
			  // trailer, so only rows 2 to length-2 are grantees; a result of 3 rows yields
			  // exactly one grantee row. This matches the caller's check that a result must have
			  // more than 2 rows.
			  // Skip the two leading rows and the trailing row of the result set
			  for (int i = 2; i < (query_result.length - 1); i++) 
			  {			
				  	// Column 0 holds the 'DBAUTHTOKEN123' marker selected by every query, so
				  	// grantee, grantee type and authority sit at columns 1, 2 and 3, in the SELECT
				  	// order.
				  	grantee = query_result[i][1];
					granteeType = query_result[i][2];					
					authority  = query_result[i][3];					
				  
					if (grantee == null)
					{
						logger.warn("Cannot find the grantee name in the results set, row: " + i);
					}
					else
					{						
						// The PUBLIC group is granted authorities by the database itself and never
						// shows up in the groups.exe output, so without this skip it would be
						// reported as a violation in every database.
						if ((DEFAULT_GROUP.equalsIgnoreCase(grantee)) && (GROUP_RECORDS.equalsIgnoreCase(granteeType)))
						{
							logger.debug("Ignoring the '" + DEFAULT_GROUP + "' group entry.");
							continue;
						}
						// Only user ("U") and group ("G") grantees are checked; any other grantee
						// type is dropped without a row.
						if ((!USER_RECORDS.equalsIgnoreCase(granteeType)) &&
								(!GROUP_RECORDS.equalsIgnoreCase(granteeType))	)
						{
							continue;
						}
						else
						{						
							// Both valid-name lists hold lower-case names, so the grantee is
							// lower-cased before the lookup to make the match case-insensitive.
							// The row still records the grantee as DB2 returned it.
							String lc_grantee = grantee.toLowerCase();
							if (USER_RECORDS.equalsIgnoreCase(granteeType))
							{											
								// usersList is only set when getUsersFromUserInfo returns without
								// an exception, so addEntries must run only after that call has
								// succeeded.
								if (!this.usersList.contains(lc_grantee))
								{
									logger.debug("Violation detected as user name: '" + lc_grantee + "' is not contained in the valid users list."); 
														
									// The row length comes from the column count of the user table
									// definition (4), and the four positions follow the order of
									// its columns.
									table_row = new Object[colNumberUser];
									table_row[0] = instance_name;
									table_row[1] = currentInstanceDBName;
									table_row[2] = grantee;
									table_row[3] = authority;
														
									dataTables[0].getDataVector().addElement(table_row);
									VIOLATION = true;
								}						
								
							}
							else if (GROUP_RECORDS.equalsIgnoreCase(granteeType))
							{
								// groupList is filled by parseGroupsOutput, so the groups
								// executable must have been parsed before any query results are
								// added.
								if (!this.groupList.contains(lc_grantee))
								{
									logger.debug("Violation detected as group name: '" + lc_grantee + "' is not contained in the valid groups list.");
									
									table_row = new Object[colNumberGroup];
									table_row[0] = instance_name;
									table_row[1] = currentInstanceDBName;
									table_row[2] = grantee;
									table_row[3] = authority;										

									dataTables[1].getDataVector().addElement(table_row);
									VIOLATION = true;
								}						
							}
						}
					}
			  }
		  }
		  
		  private void traceMessage (String meth, String msg, Object[] parms) {
				traceMessage(Level.INFO, meth, msg, parms);
		  }
		    
			private void traceMessage (String meth, String msg) {
					traceMessage (Level.INFO, meth, msg, null);
			  }
			
			/**
			 * All trace output goes through JL under this class's name. The two shorter overloads
			 * use Level.INFO.
			 */
			private void traceMessage (Level msgLevel, String meth, String msg, Object[] parms) {
				JL.text(msgLevel, this.getClass().getName(), meth, msg, parms);
			  }	  		    
}
