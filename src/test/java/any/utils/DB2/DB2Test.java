/*
 * Runs the DB2 helpers against a live installation, so the tests expect an instance named DB2
 * whose local directory holds exactly SAMPLE and HR, with SAMPLE's TABAUTH granting to GHOST and
 * REPORTS.
 */
package any.utils.DB2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.Test;

public class DB2Test {

	/**
	 * The constant 'TOKEN' column puts the word into the header and every data row, which lets
	 * executeQuery start its rows at the header; DISTINCT and ORDER BY make the expected rows
	 * fixed.
	 */
	private static final String QUERY = "SELECT DISTINCT 'TOKEN' AS TOKEN, GRANTEE, GRANTEETYPE FROM SYSCAT.%s ORDER BY GRANTEE";

	private final DB2Server server = new DB2Server();

	@Test
	public void executeQueryReturnsHeaderDashesRowsAndCount() throws Exception {
		String[][] result = server.getInstance("DB2").getDatabase("SAMPLE").executeQuery(String.format(QUERY, "TABAUTH"), "TOKEN");

		assertArrayEquals(new String[][] {
			{"TOKEN", "GRANTEE", "GRANTEETYPE"},
			{"-----", "-------", "-----------"},
			{"TOKEN", "GHOST", "U"},
			{"TOKEN", "REPORTS", "R"},
			{"2", "record(s)", "selected."}}, result);
	}

	@Test
	public void aMissingTableThrowsItsSqlCodeAndState() throws Exception {
		try {
			// HR is expected to have no such catalog view, so the command line processor prints
			// SQL0204N with SQLSTATE 42704, which run turns into SQLCODE -204.
			server.getInstance("DB2").getDatabase("HR").executeQuery(String.format(QUERY, "PASSTHRUAUTH"), "TOKEN");
			fail();
		}
		catch (DB2Exception e) {
			assertEquals(-204, e.getSQLCode());
			assertEquals("42704", e.getSQLState());
		}
	}

	@Test
	public void findsTheInstanceAndItsLocalDatabases() throws Exception {
		assertEquals(1, server.getAllInstances().size());
		Hashtable databases = server.getInstance("DB2").getDatabasesByLocation("LOCAL");

		assertEquals(2, databases.size());
		assertEquals(true, databases.containsKey("SAMPLE") && databases.containsKey("HR"));
	}

	@Test
	public void aRemoteDirectoryEntryIsNoLocalDatabase() throws Exception {
		// A directory listing in the key = value layout: FAR is Remote and NEAR Indirect, and for
		// LOCAL only Indirect entries are kept.
		String listing = " System Database Directory\n\nDatabase 1 entry:\n\n Database alias = FAR\n"
			+ " Directory entry type = Remote\n\nDatabase 2 entry:\n\n Database alias = NEAR\n"
			+ " Directory entry type = Indirect\n";

		// parseDirectory is package-private and reads the given text, so no directory command
		// runs; getInstance still lists the instances once.
		assertEquals(1, server.getInstance("DB2").parseDirectory(listing, "LOCAL").size());
		assertEquals(true, server.getInstance("DB2").parseDirectory(listing, "LOCAL").containsKey("NEAR"));
	}
}
