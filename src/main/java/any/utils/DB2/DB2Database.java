package any.utils.DB2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * One database of a DB2 instance, queried through the command line processor.
 */
public class DB2Database {

	private final DB2Server server;
	private final String instanceName;
	private final String name;

	DB2Database(DB2Server server, String instanceName, String name) {
		this.server = server;
		this.instanceName = instanceName;
		this.name = name;
	}

	/**
	 * Runs the query on this database and returns the result lines from the first that holds token
	 * through the "record(s) selected." line, blank lines left out, each split on blanks into its
	 * columns: row 0 the header, row 1 the dashes, the last row the count.
	 */
	public String[][] executeQuery(String query, String token) throws DB2Exception, SystemException {
		File file = null;
		String output;
		try {
			file = File.createTempFile("db2query", ".sql");
			// Without -t, the command line processor takes each line as one statement, so the
			// query must fit on one line. CONNECT RESET ends the connection.
			Files.write(file.toPath(), ("CONNECT TO " + name + "\n" + query + "\nCONNECT RESET\n").getBytes());
			output = server.run(instanceName, false, "db2", "-f", file.getPath());
		}
		catch (IOException e) {
			// file is still null when createTempFile failed, so the text then reads "db2 -f null".
			throw new SystemException("db2 -f " + file, e);
		}
		finally {
			if (file != null) {
				// The file is deleted whether db2 ran or not.
				file.delete();
			}
		}

		List<String[]> rows = new ArrayList<String[]>();
		String[] lines = output.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			// Lines before the first one holding token, such as the CONNECT output, are skipped.
			// The header must hold token.
			if (line.length() == 0 || (rows.isEmpty() && !line.contains(token))) {
				continue;
			}
			// Columns are split on blanks, so a value with blanks spans several columns.
			rows.add(line.split("\\s+"));
			if (line.endsWith("record(s) selected.")) {
				break;
			}
		}
		// The result is empty when no line held token.
		return rows.toArray(new String[rows.size()][]);
	}
}
