package net.syralia.dp.apisrvint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.syralia.util.db.DbFixture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Console log-on data through AuthenticationManager and SessionManager: Administrator rows of two
 * users of this run, their CMCUser rows while logged on.
 */
public class AuthenticationManagerTest {

	/**
	 * Ids unique to the run, so rows of earlier runs do not clash.
	 */
	static final String A = "dbta" + DbFixture.RUN;
	static final String B = "dbtb" + DbFixture.RUN;

	@BeforeClass
	public static void start() throws Exception {
		DbFixture.start(new String[0]);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		Object[] users = {A, B};
		// Removes both users even when the test stopped before removeId.
		DbFixture.update("DELETE FROM CMCUser WHERE userid IN (?, ?)", users);
		DbFixture.update("DELETE FROM Administrator WHERE userid IN (?, ?)", users);
	}

	static String sessions() throws Exception {
		// Ordered by userid, so A's row comes before B's.
		return DbFixture.column("SELECT userid || ' ' || browserHost || ' ' || httpSessionId FROM CMCUser"
				+ " WHERE userid IN (?, ?) ORDER BY userid", new Object[] {A, B}).toString();
	}

	@Test
	public void administratorsLoginLogoutAndPasswordChange() throws Exception {
		final AuthenticationManager am = AuthenticationManager.getInstance();
		am.addId(new AdminIdentity(A, "secret1"), new AdminAccessLevel(AdminAccessLevel.OPERATIONS_ACCESS));
		am.addId(new AdminIdentity(B, "secret1"), new AdminAccessLevel(1));
		assertEquals("[" + A + " " + AdminAccessLevel.OPERATIONS_ACCESS + ", " + B + " 1]", DbFixture.column(
				"SELECT userid || ' ' || admLevel FROM Administrator WHERE userid IN (?, ?) ORDER BY userid",
				new Object[] {A, B}).toString());
		try {
			// The same userid fails whatever the password.
			am.addId(new AdminIdentity(A, "x"), new AdminAccessLevel(1));
			fail("duplicate user added");
		} catch (RuntimeException e) {
			assertEquals("Userid '" + A + "' already exists in the database.", e.getMessage());
		}
		assertTrue(am.authenticate(new AdminIdentity(A, "secret1")));
		// A wrong password gives false, not an exception.
		assertFalse(am.authenticate(new AdminIdentity(A, "wrong")));

		assertTrue(am.login(new AdminIdentity(A, "secret1"), "10.0.0.5", "sess-a"));
		assertEquals("[" + A + " 10.0.0.5 sess-a]", sessions());
		assertTrue(SessionManager.getInstance().isLoggedOnUser(A, "10.0.0.5", "sess-a"));
		assertTrue(DbFixture.value("SELECT lastLogin FROM Administrator WHERE userid = ?", new Object[] {A}) != null);
		try {
			// Another user may not log on while A is logged on.
			am.login(new AdminIdentity(B, "secret1"), "10.0.0.6", "sess-b");
			fail("second user logged on");
		} catch (MultipleLoginException e) {
		}
		// The final true forces the log-on; A's session is gone afterwards, leaving only B's.
		assertTrue(am.login(new AdminIdentity(B, "secret1"), "10.0.0.6", "sess-b", true));
		assertEquals("[" + B + " 10.0.0.6 sess-b]", sessions());
		// Logging out takes no password.
		am.logout(new AdminIdentity(B, (String) null), "10.0.0.6", "sess-b");
		assertEquals("[]", sessions());

		am.setPassword(new AdminIdentity(A, "secret1"), "secret2");
		assertFalse(am.authenticate(new AdminIdentity(A, "secret1")));
		// After the change only the new password works.
		assertTrue(am.authenticate(new AdminIdentity(A, "secret2")));
		try {
			am.setPassword(new AdminIdentity(A, "nope"), "secret3");
			fail("password changed with a wrong old password");
		} catch (RuntimeException e) {
			assertEquals("Old password mismatched for userid '" + A + "'.", e.getMessage());
		}
		am.removeId(A);
		assertNull(am.getIdentity(A));
	}
}
