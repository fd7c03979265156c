package any.utils.DB2;

import java.util.Hashtable;

/**
 * One DB2 instance and the databases of its directory.
 */
public class DB2Instance {

	private final DB2Server server;
	private final String name;

	DB2Instance(DB2Server server, String name) {
		this.server = server;
		this.name = name;
	}

	/**
	 * The databases of the instance's directory by alias: for "LOCAL" the Indirect entries (databases
	 * of this instance), else the Remote ones.
	 */
	public Hashtable getDatabasesByLocation(String location) throws DB2Exception, SystemException {
		// instanceCommand is true, so DB2 errors here come as DB2InstanceException.
		return parseDirectory(server.run(name, true, "db2", "list", "database", "directory"), location);
	}

	/** Reads the entries of a directory listing ("Database alias = ...", "Directory entry type = ..."). */
	Hashtable parseDirectory(String listing, String location) {
		// Any other location, null included, selects the Remote entries.
		String entryType = "LOCAL".equalsIgnoreCase(location) ? "Indirect" : "Remote";
		Hashtable databases = new Hashtable();
		// alias holds the last "Database alias" line read, and the entry type line after it files
		// that alias. An entry type line before any alias would put a null key, and Hashtable
		// throws NullPointerException on that.
		String alias = null;
		String[] lines = listing.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			// Lines without '=', such as headers and blank lines, are skipped. The split is at the
			// first '=', so a value may hold '='.
			int equals = lines[i].indexOf('=');
			if (equals < 0) {
				continue;
			}
			String key = lines[i].substring(0, equals).trim();
			String value = lines[i].substring(equals + 1).trim();
			if (key.equals("Database alias")) {
				alias = value;
			}
			else if (key.equals("Directory entry type") && value.equalsIgnoreCase(entryType)) {
				databases.put(alias, getDatabase(alias));
			}
		}
		return databases;
	}

	public DB2Database getDatabase(String databaseName) {
		return new DB2Database(server, name, databaseName);
	}
}
