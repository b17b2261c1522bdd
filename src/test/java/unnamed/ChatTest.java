/*
 * Drives the chat windows through the running App on the UI thread. Roster contacts are opened
 * from the tree and fed messages and status events through ChatWindowManager. Each result is
 * checked through the window's view, the tree's group rows, History, the shown Alert and
 * Ui.currentChat. All tests share one started App and three Contact objects, so windows are closed
 * before each test, and some tests put back a setting or count they change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class ChatTest
{
	/**
	 * The test body runs through Host.ON_UI_THREAD, so it calls into the App on the same thread as
	 * the App's own events.
	 */
	@Rule
	public final TestRule onUiThread = Host.ON_UI_THREAD;
	private static App app;
	private static Contact alice;
	private static Contact bob;
	private static Contact carol;

	/**
	 * Starts the App once for the class and takes three roster contacts by id; later checks
	 * compare these same objects by identity.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		app = Host.start();
		alice = App.getContact("222222");
		bob = App.getContact("333333");
		carol = App.getContact("444444");
	}

	@Before
	public void closeAll()
	{
		// Closes the windows an earlier test left open, so window counts in titles such as (1/1)
		// start fresh.
		ChatWindowManager.closeWindows(null, 3);
	}

	// Fire on the contact's row of the tree
	private static ChatWindow open(Contact contact)
	{
		app.commandAction(App.back, Host.shown());
		// Each row is selected in turn, and FIRE goes only to the row whose node payload is this
		// very Contact; the window that opened is then read back as the active one.
		for (int i = 0; i < app.tree.getItemCount(); i++) {
			app.tree.setSelectedIndex(i);
			if (app.tree.getSelectedNode().payload == contact)
				app.tree.keyPressed(app.tree.getKeyCode(Canvas.FIRE));
		}
		return ChatWindowManager.getActiveWindow();
	}

	// The text of the window's newest message
	private static String last(ChatWindow window)
	{
		Participant message = (Participant) window.getParticipants().lastElement();
		// The low 24 bits of the message's flags are the view line holding its text; the line just
		// before it holds the sender header, as anOutgoingLineIsUnderTheOwnNick reads.
		return window.view.getLabel(message.flags & 0xFFFFFF, true);
	}

	@Test
	public void openingFromTheTreeShowsTheLastFiveHistoryEntries()
	{
		for (int i = 0; i < 12; i++)
			History.add(carol.getId(), "m" + i, (byte) 0, carol.name, 1000L * i);
		ChatWindow window = open(carol);
		assertSame(carol, window.contact);
		// Flag 16 goes with an open window; closing clears it, as closeOthersCloseAndCloseAll
		// checks.
		assertTrue(carol.hasFlag(16));
		assertEquals("Carol (1/1)", window.view.getTitle());
		assertEquals(10, window.view.getLineCount());
		assertEquals("[" + Util.formatTime(true, false, 7000) + " " + Util.formatTime(false, true, 7000) + "]", window.view.getLabel(0, false));
		assertEquals("m7", window.view.getLabel(1, false));
		assertEquals("m11", window.view.getLabel(9, false));
		assertEquals(-1, window.view.getSelectedIndex());
		app.commandAction(App.back, window.view);
		assertSame(null, ChatWindowManager.getActiveWindow());
	}

	@Test
	public void eachEventAddsItsLine()
	{
		// A first text message opens alice's window without the tree. It is expected to set
		// property 67 to 1, enter History, add (1/1) to her group's row, pop up its text and make
		// her chat the current one.
		ChatWindowManager.handleEvent(alice, new TextMessage(5000, "hello"));
		ChatWindow window = ChatWindowManager.getWindow(alice.getId());
		assertEquals("hello", last(window));
		assertEquals(1, alice.getProperty(67));
		assertEquals("hello", History.get(alice.getId(), History.getCount(alice.getId()) - 1).text);
		assertEquals("Friends (1/1)", ((ContactEntry) app.tree.rootNode.getChild(0).payload).getName());
		assertTrue(Host.shown() instanceof Alert && "hello".equals(((Alert) Host.shown()).getString()));
		assertEquals(alice.getId(), Ui.currentChat);

		// A hidden message still gets its line, but the group row stays at (1/1); the counts are
		// then zeroed so the rest of the suite sees the plain group name.
		TextMessage hidden = new TextMessage(5000, "quiet");
		hidden.hidden = true;
		ChatWindowManager.handleEvent(alice, hidden);
		assertEquals("quiet", last(window));
		assertEquals("Friends (1/1)", ((ContactEntry) app.tree.rootNode.getChild(0).payload).getName());
		((ContactEntry) app.tree.rootNode.getChild(0).payload).setCounts(0, 0);

		// A notice is shown as its lead followed by its text, and raises property 68.
		ChatWindowManager.handleEvent(alice, new NoticeMessage(5000, "text", "lead "));
		assertEquals("lead text", last(window));
		assertEquals(1, alice.getProperty(68));
		// Each status kind gives its own line, built from the name and, where given, the event's
		// text; kind 3 also raises property 70.
		ChatWindowManager.handleEvent(alice, new StatusEvent(1, "Alice", null, false, 5000));
		assertEquals("P7Alice", last(window));
		ChatWindowManager.handleEvent(alice, new StatusEvent(6, "Alice", "42", false, 5000));
		assertEquals("User 42 has removed himself from your contact list", last(window));
		ChatWindowManager.handleEvent(alice, new StatusEvent(3, "Alice", "please", false, 5000));
		assertEquals("AliceG7please", last(window));
		assertEquals(1, alice.getProperty(70));
		// Flags 2 and 8 are set first, so the kind 2 event with its last argument true can be seen
		// to clear both.
		alice.setFlag(2, true);
		alice.setFlag(8, true);
		ChatWindowManager.handleEvent(alice, new StatusEvent(2, "Alice", null, true, 5000));
		assertEquals("m3Alice.", last(window));
		assertFalse(alice.hasFlag(2) || alice.hasFlag(8));
		// The same kind 2 without that flag gives another line, with the event's text after a
		// colon when there is one.
		ChatWindowManager.handleEvent(alice, new StatusEvent(2, "Alice", "no", false, 5000));
		assertEquals("s2Alice. 85: no", last(window));
		ChatWindowManager.handleEvent(alice, new StatusEvent(2, "Alice", null, false, 5000));
		assertEquals("s2Alice. z4", last(window));
		// None of these events changes the window count in the title.
		assertEquals("Alice (1/1)", window.view.getTitle());
	}

	@Test
	public void anOutgoingLineIsUnderTheOwnNick()
	{
		// The last argument 0 makes the message outgoing. The line above its text shows "me" and
		// the time instead of the nick passed in.
		ChatWindowManager.addMessage(bob, "out", 5000, "Bob", 0);
		ChatWindow window = ChatWindowManager.getWindow(bob.getId());
		assertEquals("out", last(window));
		Participant message = (Participant) window.getParticipants().lastElement();
		assertFalse(message.isIncoming());
		assertEquals("me (" + Util.formatTime(false, true, 5000) + "):", window.view.getLabel((message.flags & 0xFFFFFF) - 1, false));
	}

	@Test
	public void theStatusIconFlashesUnlessSetting170()
	{
		// Status 0 with false is expected to show image 20 and flash. Setting 170 stops the flash
		// for that call only: with true, image 21 is shown and it flashes again.
		ChatWindow window = open(alice);
		ChatWindowManager.updateWindowStatus(alice.getId(), 0, false);
		assertSame(App.icons.getImage(20), window.view.icon);
		assertTrue(window.view.flash);
		Settings.set(170, "true");
		ChatWindowManager.updateWindowStatus(alice.getId(), 0, false);
		assertFalse(window.view.flash);
		ChatWindowManager.updateWindowStatus(alice.getId(), 0, true);
		assertSame(App.icons.getImage(21), window.view.icon);
		assertTrue(window.view.flash);
		Settings.set(170, "false");
		// Image 21 is taken as the last image and removed, so the update finds no image 21, then
		// appended back; the icon is still expected to be image 21 afterwards.
		Object icon21 = App.icons.images.lastElement();
		App.icons.images.removeElementAt(21);
		ChatWindowManager.updateWindowStatus(alice.getId(), 0, true);
		App.icons.images.addElement(icon21);
		assertSame(App.icons.getImage(21), window.view.icon);
	}

	@Test
	public void closeOthersCloseAndCloseAll()
	{
		alice.setPendingEvent(1);
		ChatWindow first = open(alice);
		ChatWindow second = open(bob);
		ChatWindow third = open(carol);
		ChatWindowManager.refreshWindowTitle(alice.getId());
		ChatWindowManager.refreshWindowTitle(bob.getId());
		// Three windows number themselves 1/3 to 3/3 in some order, so the check only needs each
		// count somewhere in the joined titles.
		String titles = first.view.getTitle() + second.view.getTitle() + third.view.getTitle();
		assertTrue(titles, titles.indexOf("(1/3)") > 0 && titles.indexOf("(2/3)") > 0 && titles.indexOf("(3/3)") > 0);
		// Close others, sent from carol's window, is expected to close alice's and bob's windows,
		// clear alice's flag 16, reset her property 67 to 0 and bring carol's title down to (1/1).
		app.commandAction(App.closeOthers, third.view);
		assertFalse(ChatWindowManager.hasWindow(alice.getId()) || ChatWindowManager.hasWindow(bob.getId()));
		assertFalse(alice.hasFlag(16));
		assertEquals(0, alice.getProperty(67));
		assertEquals("Carol (1/1)", third.view.getTitle());
		app.commandAction(App.close, third.view);
		assertFalse(ChatWindowManager.hasWindow(carol.getId()) || carol.hasFlag(16));
		open(alice);
		// The second open also returns bob's window, the screen that Close all is sent from.
		app.commandAction(App.closeAll, open(bob).view);
		assertFalse(ChatWindowManager.hasWindow(alice.getId()) || ChatWindowManager.hasWindow(bob.getId()));
		assertSame(null, ChatWindowManager.getActiveWindow());
	}

	@Test
	public void theMessageAlertShowsTheSelectedMessagesSender()
	{
		// Both messages are added while setting 137 is false, and it is turned on only before
		// notifyWindow is called.
		Settings.set(137, "false");
		ChatWindowManager.addMessage(bob, "mine", 5000, "Bob", 0);
		TextMessage theirs = new TextMessage(6000, "theirs");
		theirs.hidden = true;
		ChatWindowManager.handleEvent(bob, theirs);
		Settings.set(137, "true");
		ChatWindow window = ChatWindowManager.getWindow(bob.getId());
		Object before = Host.shown();
		// With no message selected, notifyWindow is expected to leave the shown screen as it was.
		ChatWindowManager.notifyWindow(bob.getId(), "Bob");
		assertSame(before, Host.shown());
		// One DOWN selects the outgoing message, so its alert reads "me: mine". Three more move
		// the selection to the incoming one, whose alert shows sender and text, titled with the
		// date and time of 6000 ms.
		window.view.keyPressed(window.view.getKeyCode(Canvas.DOWN));
		ChatWindowManager.notifyWindow(bob.getId(), "Bob");
		assertEquals("me: mine", ((Alert) Host.shown()).getString());
		for (int i = 0; i < 3; i++)
			window.view.keyPressed(window.view.getKeyCode(Canvas.DOWN));
		ChatWindowManager.notifyWindowWithFlag(bob.getId(), "Bob", true);
		assertEquals("Bob: theirs", ((Alert) Host.shown()).getString());
		assertEquals(Util.formatTime(true, true, 6000), ((Alert) Host.shown()).getTitle());
	}
}
