/*
 * Checks the Windows account helpers in two ways. UserInfo.exe and groups.exe are run on the test
 * machine, and the group table is compared with getent group. Fixed text checks how UserInfo
 * output is parsed and how a group's members are merged.
 */
package win.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import win.any.DB2UserGroupAuthV1;

public class WindowsAccountUtilitiesTest {

	private final DB2UserGroupAuthV1 collector = new DB2UserGroupAuthV1();

	private final WindowsAccountUtilities utilities = new WindowsAccountUtilities(collector);

	@Test
	public void userInfoListsTheMachinesUsers() throws Exception {
		// The machine is expected to have a root account, and the names come back in lower case.
		assertTrue(utilities.getUsersFromUserInfo("UserInfo.exe", collector).contains("root"));
	}

	@Test
	public void parseUserInfoOutputSkipsBlankAndCommentLines() throws Exception {
		// Each user line is name#full name; the part before # is trimmed and lowercased, and blank
		// lines and # comments are dropped.
		String output = "\nAlice#Alice Smith\n\n# a comment\n  bob#\n";

		ArrayList users = utilities.parseUserInfoOutput(new BufferedReader(new StringReader(output)));

		assertEquals(Arrays.asList("alice", "bob"), users);
	}

	@Test
	public void groupsListsTheMachinesGroupsWithTheirMembers() throws Exception {
		Hashtable groups = utilities.getGroupUsers("groups.exe", collector);

		assertTrue(groups.containsKey("ROOT"));
		// getent group prints name:password:gid:members, with the members separated by commas; the
		// table is expected to key every group by its upper-case name and hold its members
		// upper-cased, in order.
		BufferedReader getent = new BufferedReader(new InputStreamReader(
			new ProcessBuilder("getent", "group").start().getInputStream()));
		for (String line; (line = getent.readLine()) != null; ) {
			// The -1 limit keeps an empty trailing members field, so fields[3] exists for a group
			// without members; splitting "" gives one empty entry, which the length check skips.
			String[] fields = line.split(":", -1);
			Vector members = new Vector();
			for (String member : fields[3].split(",")) {
				if (member.length() > 0) {
					members.add(member.toUpperCase());
				}
			}
			// Vector equality compares the elements pairwise, so order matters.
			assertEquals(members, groups.get(fields[0].toUpperCase()));
		}
	}

	@Test
	public void addGroupMembersStripsTheDomainOnlyWhenAskedAndAddsNoMemberTwice() throws Exception {
		Hashtable groups = new Hashtable();
		groups.put("ADMINS", new Vector(Arrays.asList("ANN", "BOB")));
		groups.put("DOM\\ADMINS", new Vector(Arrays.asList("CARL")));
		Vector members = new Vector(Arrays.asList("BOB"));

		// With stripping, DOM\ADMINS is looked up as ADMINS: ANN is appended, and BOB is already
		// present so it is not added again.
		utilities.addGroupMembers(members, "DOM\\ADMINS", groups, true);
		assertEquals(Arrays.asList("BOB", "ANN"), members);

		// Without stripping, the full name's member CARL is appended after the earlier ones.
		utilities.addGroupMembers(members, "DOM\\ADMINS", groups, false);
		assertEquals(Arrays.asList("BOB", "ANN", "CARL"), members);
	}
}
