/*
 * Starts the server process and the App once per JVM, then serves the tests what they wait on and
 * check. That means the lines the server printed, the screen shown, polling waits, and a rule that
 * runs each test on the UI thread. ON_UI_THREAD and shown go through App.getInstance(), so they
 * rely on start having run.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.microemu.app.Headless;

/**
 * Starts, once per JVM, the IM server stand-in on a free loopback port and the App in the
 * headless emulator, from App.jad pointed at the stand-in.
 */
final class Host
{
	// What the stand-in printed
	static final Vector printed = new Vector();
	/**
	 * Guards the one start per JVM: a later call, even with another password, only returns the
	 * running App.
	 */
	private static boolean started;

	static App start(String password) throws Exception
	{
		if (!started) {
			started = true;
			// Port 0 lets the server take a free port; its one account is 111111 with the given
			// password.
			final Process server = new ProcessBuilder("java", "stubs/ImServer.java", "0", "111111:" + password).start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() { server.destroy(); }
			});
			final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// The server's first line is "listening PORT"; every later line is gathered into
			// printed by the thread below.
			String port = out.readLine().substring("listening ".length());
			new Thread() {
				public void run() {
					try {
						for (String line; (line = out.readLine()) != null;)
							printed.addElement(line);
					} catch (Exception e) {
					}
				}
			}.start();
			// The :5190 address in App.jad is replaced by the server's port, and the result is
			// written to target/test.jad for the headless emulator to load.
			String jad = new String(Files.readAllBytes(Paths.get("App.jad")), "UTF-8").replace(":5190", ":" + port);
			Files.write(Paths.get("target/test.jad"), jad.getBytes("UTF-8"));
			Headless.main(new String[] { "--appclassloader", "system", "unnamed.App", "--propertiesjad", "target/test.jad" });
			// start returns once a screen is shown, or fails after about 10 s of polling.
			waitUntil("the App shows its tree", new Condition() {
				public boolean holds() { return shown() != null; }
			});
		}
		return App.getInstance();
	}

	/**
	 * Runs each test on the UI thread, where the emulator also paints, as the program's own
	 * events run.
	 */
	static final TestRule ON_UI_THREAD = new TestRule() {
		public Statement apply(final Statement test, Description description) {
			return new Statement() {
				public void evaluate() throws Throwable {
					// The test runs on the UI thread via callSerially, while this thread polls
					// done; failure carries any Throwable back to be rethrown here, so assertion
					// errors still fail the test. A test running past about 10 s fails as not
					// ended.
					final Throwable[] failure = new Throwable[1];
					final Vector done = new Vector();
					Display.getDisplay(App.getInstance()).callSerially(new Runnable() {
						public void run() {
							try {
								test.evaluate();
							} catch (Throwable t) {
								failure[0] = t;
							}
							done.addElement(this);
						}
					});
					waitUntil("the test ends", new Condition() {
						public boolean holds() { return !done.isEmpty(); }
					});
					if (failure[0] != null)
						throw failure[0];
				}
			};
		}
	};

	static App start() throws Exception
	{
		return start("secret");
	}

	// Waits for the stand-in to print a line with text; returns that line
	static String waitFor(String text, int after) throws InterruptedException
	{
		// Polls up to 100 times, 100 ms apart, scanning from index after onward, so a caller can
		// skip lines printed before a step.
		for (int tries = 0; tries < 100; tries++, Thread.sleep(100))
			for (int i = after; i < printed.size(); i++)
				if (((String) printed.elementAt(i)).indexOf(text) >= 0)
					return (String) printed.elementAt(i);
		throw new AssertionError("the stand-in printed no \"" + text + "\": " + printed);
	}

	static Displayable shown()
	{
		return Display.getDisplay(App.getInstance()).getCurrent();
	}

	static void waitUntil(String what, Condition condition) throws InterruptedException
	{
		// Up to 100 checks 100 ms apart; the closing assertTrue fails with the text in what if the
		// condition never held.
		for (int tries = 0; tries < 100 && !condition.holds(); tries++)
			Thread.sleep(100);
		assertTrue(what, condition.holds());
	}

	interface Condition
	{
		boolean holds();
	}
}
