/*
 * Checks that failures reach the user as an alert whose text is a code. The cases are a refused
 * password, a port with nothing listening, and a peer whose first frame does not start as the
 * client expects.
 */
package unnamed;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class LoginErrorTest
{
	private static void waitForAlert(final String text) throws InterruptedException
	{
		Host.waitUntil("an alert shows " + text, new Host.Condition() {
			public boolean holds() { return Host.shown() instanceof Alert && text.equals(((Alert) Host.shown()).getString()); }
		});
	}

	@Test
	public void wrongPasswordShowsTheRecordsIndex() throws Exception
	{
		// The password "other" takes effect only if no earlier test in this JVM started the
		// server.
		Host.start("other");
		Host.waitFor("account 111111 refused", 0);
		waitForAlert("110.5");
	}

	@Test
	public void connectionErrorsAreShown() throws Exception
	{
		Host.start("other");
		// A port is taken and released at once, so nothing listens on it when the handler
		// connects.
		ServerSocket server = new ServerSocket(0);
		int port = server.getLocalPort();
		server.close();
		Settings.set(10, "127.0.0.1:" + port);
		new ProtocolHandler().start();
		waitForAlert("120.20");

		server = new ServerSocket(0);
		new SocketTransport(null).connect("127.0.0.1:" + server.getLocalPort());
		Socket peer = server.accept();
		OutputStream out = peer.getOutputStream();
		// The frame starts with 'X', not the 42 that every frame built in RecordTest and sent by
		// the server starts with.
		out.write(new byte[] { 'X', 1, 0, 1, 0, 0 });
		out.flush();
		waitForAlert("124.0");
		peer.close();
		server.close();
	}
}
