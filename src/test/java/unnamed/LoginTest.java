/*
 * Follows a login through the lines the server prints. It checks that the account frame comes
 * before the cookie, that the traffic total shows in the tree's title, that a login follows a
 * dropped connection, and that a leaving frame comes on sign-off.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// In this order: log in, lose the connection, sign off
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest
{
	private static int id(String frame)
	{
		// Reads the number between "frame id " and " channel" of a printed line.
		return Integer.parseInt(frame.substring("frame id ".length(), frame.indexOf(" channel")));
	}

	@Test
	public void loginSendsTheAccountThenTheCookie() throws Exception
	{
		final App app = Host.start();
		String account = Host.waitFor("account 111111 accepted", 0);
		// The account line must come before the cookie line in printed.
		assertTrue(Host.printed.indexOf(account) < Host.printed.indexOf(Host.waitFor("cookie accepted", 0)));
		Host.waitUntil("the title shows the traffic", new Host.Condition() {
			public boolean holds() { return (Traffic.total + " B").equals(app.tree.getTitle()); }
		});
	}

	@Test
	public void lostConnectionLogsInAgainWithConsecutiveIds() throws Exception
	{
		final App app = Host.start();
		Host.waitFor("cookie accepted", 0);
		final long before = Traffic.total;
		int seen = Host.printed.size();
		// After disconnecting, the send is expected to bring a new login; only lines from index
		// seen on are searched.
		app.handler.transport.disconnect();
		app.handler.transport.send(new KeyValueRecord());
		// The cookie frame's id minus the id of the frame logged by size, taken mod 65536, must be
		// 1, or 0xFFFF when the cookie comes first; ids 65535 and 0 give (0 - 65535) & 0xFFFF = 1.
		int apart = id(Host.waitFor("cookie accepted", seen)) - id(Host.waitFor("4 bytes", seen)) & 0xFFFF;
		assertTrue(apart == 1 || apart == 0xFFFF);
		Host.waitUntil("the title shows the grown traffic", new Host.Condition() {
			public boolean holds() { return Traffic.total > before && (Traffic.total + " B").equals(app.tree.getTitle()); }
		});
	}

	@Test
	public void signOffSendsLeavingThenDisconnects() throws Exception
	{
		App app = Host.start();
		Host.waitFor("cookie accepted", 0);
		// destroyApp must send a channel 4 frame, which the server logs as leaving, and leave the
		// transport stopped.
		app.destroyApp(true);
		Host.waitFor("leaving", 0);
		assertTrue(app.handler.transport.stopped);
	}
}
