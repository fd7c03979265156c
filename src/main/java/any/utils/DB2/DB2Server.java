package any.utils.DB2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The DB2 product installed in DB2PATH, and the one class that runs its commands: on Windows DB2's
 * command line processor runs only inside db2cmd, so each command is started as
 * "db2cmd /c /w /i <command> <args>".
 */
public class DB2Server {

	/** An error message of DB2 (a warning ends in W and is no error): its number and SQLSTATE. */
	private static final Pattern SQL_ERROR = Pattern.compile("SQL(\\d+)N\\b(?:.*?SQLSTATE=(\\w+))?", Pattern.DOTALL);

	/**
	 * DB2PATH is read once, when the object is made. It is null when the variable is unset.
	 */
	private final String productDirectory = System.getenv("DB2PATH");

	private Hashtable instances = null;

	/** DB2's installation folder, or null when DB2 is not installed. */
	public String getProductDirectory() {
		return productDirectory;
	}

	/** Every instance that db2ilist lists, by name; empty when DB2 is not installed. Listed once. */
	public Hashtable getAllInstances() throws DB2Exception, SystemException {
		// The listing is kept after the first success. A listing that throws leaves instances
		// null, so the next call runs db2ilist again.
		if (instances == null) {
			Hashtable found = new Hashtable();
			// Without DB2PATH, no command runs and the result is empty.
			String[] lines = productDirectory == null ? new String[0] : run(null, false, "db2ilist").split("\r?\n");
			for (int i = 0; i < lines.length; i++) {
				String name = lines[i].trim();
				if (name.length() > 0) {
					found.put(name, new DB2Instance(this, name));
				}
			}
			instances = found;
		}
		return instances;
	}

	/** The instance of that name, null when DB2 has none; lists the instances when not yet done. */
	public DB2Instance getInstance(String name) throws DB2Exception, SystemException {
		return (DB2Instance) getAllInstances().get(name);
	}

	/**
	 * Runs a DB2 command, for the instance named (DB2INSTANCE) unless it is null, and returns what it
	 * printed. An error message in the output throws a DB2Exception, a DB2InstanceException when
	 * instanceCommand is set; a command that can't be started throws a SystemException.
	 */
	String run(String instance, boolean instanceCommand, String... args) throws DB2Exception, SystemException {
		List<String> command = new ArrayList<String>(Arrays.asList(
			productDirectory + File.separator + "bin" + File.separator + "db2cmd", "/c", "/w", "/i"));
		command.addAll(Arrays.asList(args));
		// Used only in messages; arguments with blanks are not quoted here.
		String commandLine = String.join(" ", command);

		// Merging standard error lets an error printed there be matched too. It also leaves one
		// pipe to drain, so the child can't block on a full second pipe.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		if (instance != null) {
			// The child gets a copy of this process's environment with only DB2INSTANCE replaced.
			builder.environment().put("DB2INSTANCE", instance);
		}
		String output;
		int returnCode;
		try {
			Process process = builder.start();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[4096];
			// The output is read to its end before waitFor, so a full pipe never stalls the
			// command.
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			// The bytes are decoded in the platform's default charset.
			output = bytes.toString();
			returnCode = process.waitFor();
		}
		catch (IOException e) {
			throw new SystemException(commandLine, e);
		}
		catch (InterruptedException e) {
			throw new SystemException(commandLine, e);
		}

		Matcher error = SQL_ERROR.matcher(output);
		// The first error in the output decides, whatever the return code. Warnings (SQLnnnnW)
		// don't match, so their output is returned. DOTALL lets SQLSTATE sit on a later line.
		if (error.find()) {
			// Example: "SQL0204N" gives group 1 "0204" and sqlCode -204.
			int sqlCode = -Integer.parseInt(error.group(1));
			throw instanceCommand
				? new DB2InstanceException(commandLine, returnCode, output, sqlCode, error.group(2), error.group())
				: new DB2Exception(commandLine, returnCode, output, sqlCode, error.group(2), error.group());
		}
		return output;
	}
}
