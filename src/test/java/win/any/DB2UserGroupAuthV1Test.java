/*
 * Runs the DB2UserGroupAuthV1 collector end to end against the test machine's DB2 data and
 * accounts, and checks its two tables: the first holds users and the second groups. A second test
 * checks that a collector with no scripts folder reports an error, and a third checks the parsing
 * of the groups executable's output.
 */
package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DB2UserGroupAuthV1Test {

	/**
	 * Reads column 2 of each data row; row 0 holds the column names and is skipped.
	 */
	private static List<String> names(Message table) {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < table.getDataVector().size(); i++) {
			names.add((String) ((Object[]) table.getDataVector().get(i))[2]);
		}
		return names;
	}

	@Test
	public void reportsTheGranteesThatAreNoAccountsOfTheMachine() {
		Message[] tables = new DB2UserGroupAuthV1().executeV2();

		assertEquals(2, tables.length);
		List<String> users = names(tables[0]);
		List<String> groups = names(tables[1]);
		assertTrue(users.contains("GHOST"));
		assertTrue(users.contains("PAYROLL"));
		assertFalse(users.contains("ROOT"));
		assertTrue(groups.contains("AUDITORS"));
		assertFalse(groups.contains("USERS"));
		assertFalse(groups.contains("PUBLIC"));
		// REPORTS is a grantee of type R in SAMPLE's TABAUTH, so it appears in neither table.
		assertFalse(users.contains("REPORTS") || groups.contains("REPORTS"));
	}

	@Test
	public void aCollectorWithoutItsScriptsFolderReportsTheMissingCommand() {
		// An empty anonymous subclass has its own class name, so RuntimeHelper looks in a scripts
		// folder named after it, which is expected not to exist; executeV2 then returns the single
		// HCVHC0005E error instead of tables.
		Message[] messages = new DB2UserGroupAuthV1() {}.executeV2();

		assertEquals(1, messages.length);
		assertEquals("HCVHC0005E", messages[0].getMessageId());
	}

	@Test
	public void parseGroupsOutputListsGroupsInLowerCaseAndReturnsTheLastError() throws Exception {
		DB2UserGroupAuthV1 collector = new DB2UserGroupAuthV1();
		// Group lines split on ~ with the name in third place and lowercased; the Users line adds
		// nothing to groupList; each Error line replaces the one before, and the last one is
		// trimmed.
		String output = "\nGroup:~Name~Admins\nUsers: A~\nError: first\nGroup:~Name~STAFF\nError:  last \n";

		assertEquals("last", collector.parseGroupsOutput(new BufferedReader(new StringReader(output))));
		assertEquals(2, collector.groupList.size());
		assertTrue(collector.groupList.contains("admins"));
		assertTrue(collector.groupList.contains("staff"));
	}
}
