/*
 * Starts the program once: loads the settings and the icon strip, then builds a tree whose top
 * level is the "Group-n" properties and whose leaves are the "Contact-n" contacts. It shows the
 * tree, starts a half-second timer and the protocol thread. Commands from the tree and from every
 * chat view come back to commandAction, which opens, switches to or closes chat windows. render
 * fills each tree row for display.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: loads the settings and icons, shows the roster of the JAD ("Group-n: name",
 * "Contact-n: id,name,group number") as a tree, and logs in.
 */
public final class App extends MIDlet implements CommandListener, NodeRenderer
{
	static final Command select = new Command("Select", Command.OK, 1);
	static final Command exit = new Command("Exit", Command.EXIT, 9);
	static final Command back = new Command("Back", Command.BACK, 1);
	static final Command close = new Command("Close", Command.SCREEN, 2);
	static final Command closeOthers = new Command("Close others", Command.SCREEN, 3);
	static final Command closeAll = new Command("Close all", Command.SCREEN, 4);

	/**
	 * Set on the first startApp and returned by getInstance to the rest of the program.
	 */
	private static App instance;
	static ImageList icons;
	/**
	 * Keyed by contact id; a later contact with the same id replaces the earlier one here, though
	 * both get tree nodes.
	 */
	private static final Hashtable contacts = new Hashtable();

	TreeList tree;
	ProtocolHandler handler;
	private boolean active;

	public static App getInstance()
	{
		return instance;
	}

	public boolean isActive()
	{
		return active;
	}

	public static void alert()
	{
		Display.getDisplay(instance).vibrate(500);
	}

	public static Contact getContact(String id)
	{
		return (Contact) contacts.get(id);
	}

	protected void startApp() throws MIDletStateChangeException
	{
		active = true;
		// startApp runs again when the MIDlet resumes after pauseApp; returning here stops a
		// second tree, timer and protocol thread from being built.
		if (instance != null)
			return;
		instance = this;
		Settings.load(this);
		try {
			// Without the icon strip the start fails with a MIDletStateChangeException.
			icons = new ImageList("/icons.png");
		} catch (IOException e) {
			throw new MIDletStateChangeException(e.toString());
		}
		tree = new TreeList();
		tree.renderer = this;
		String line;
		// Groups must be numbered from 1 without gaps, because the first missing number ends the
		// loop; each group node starts expanded.
		for (int i = 1; (line = getAppProperty("Group-" + i)) != null; i++)
			tree.addNode(null, new ContactEntry(i, line)).expanded = true;
		for (int i = 1; (line = getAppProperty("Contact-" + i)) != null; i++) {
			// The id is the text before the first comma, the group number the text after the last,
			// and the name everything between. For example, "123,Ann,2" gives id "123", name "Ann"
			// and group 2.
			int name = line.indexOf(',');
			int group = line.lastIndexOf(',');
			Contact contact = new Contact(line.substring(0, name), line.substring(name + 1, group));
			contact.setProperty(1, Integer.parseInt(line.substring(group + 1)));
			contacts.put(contact.getId(), contact);
			// Group number g is placed under root child g-1, which is the node built from
			// "Group-g", because all groups were added in order before any contact.
			tree.addNode(tree.rootNode.getChild(contact.getProperty(1) - 1), contact);
		}
		tree.refreshNode(null);
		tree.addCommand(select);
		tree.addCommand(exit);
		tree.setCommandListener(this);
		Display.getDisplay(this).setCurrent(tree);
		// The first tick comes after 500 ms, then one every 500 ms.
		new Timer().schedule(new RefreshTask(), 500, 500);
		handler = new ProtocolHandler();
		handler.start();
	}

	protected void pauseApp()
	{
		active = false;
	}

	protected void destroyApp(boolean unconditional)
	{
		// Sends the leaving record before the connection closes.
		handler.signOff();
	}

	public void commandAction(Command c, Displayable d)
	{
		// Read before branching because the same listener serves the tree and every chat view.
		TreeNode node = tree.getSelectedNode();
		ChatWindow window = ChatWindowManager.getActiveWindow();
		if (c == exit) {
			destroyApp(true);
			notifyDestroyed();
		} else if (c == select && node != null && node.payload instanceof Contact) {
			Contact contact = (Contact) node.payload;
			if (!ChatWindowManager.hasWindow(contact.getId()))
				ChatWindowManager.openWindow(contact, contact.name);
			// Flag 16 marks the contact as having an open chat window.
			contact.setFlag(16, true);
			ChatWindowManager.activeWindow = ChatWindowManager.getWindow(contact.getId());
			ChatWindowManager.refreshWindowTitle(contact.getId());
			Display.getDisplay(this).setCurrent(ChatWindowManager.activeWindow.view);
		} else if (c == select && node != null) {
			tree.setNodeExpanded(node, !node.expanded);
		} else if (c == closeOthers) {
			ChatWindowManager.closeWindows(window.contact.getId(), 2);
			ChatWindowManager.refreshWindowTitle(window.contact.getId());
		} else if (window != null) {
			if (c != back)
				ChatWindowManager.closeWindows(window.contact.getId(), c == close ? 1 : 3);
			ChatWindowManager.activeWindow = null;
			Display.getDisplay(this).setCurrent(tree);
		}
	}

	/**
	 * Groups in bold with their counts; a contact with its icon, the number of messages waiting
	 * and, when there are any, the message icon.
	 */
	public void render(TreeNode node, ListItem item)
	{
		// Every field this method can set is reset first, so nothing from a previously filled row
		// is left on this one.
		item.icon = item.secondIcon = item.thirdIcon = item.fourthIcon = item.rightIcon = item.secondRightIcon = null;
		item.color = 0;
		if (node.payload instanceof ContactEntry) {
			item.text = ((ContactEntry) node.payload).getName();
			item.fontId = Font.STYLE_BOLD;
			item.showNumber = false;
		} else {
			Contact contact = (Contact) node.payload;
			item.text = contact.name;
			item.fontId = Font.STYLE_PLAIN;
			item.icon = icons.getImage(0);
			// Property 67 counts the messages waiting for the contact.
			item.number = contact.getProperty(67);
			item.showNumber = item.number != 0;
			if (item.showNumber)
				item.secondIcon = icons.getImage(14);
		}
	}
}
