package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The chat with one contact: its view, and one Participant for each message it shows.
 */
public final class ChatWindow
{
	String title;
	final ScrollView view = new ScrollView();
	Contact contact;
	private final Vector participants = new Vector();

	public ChatWindow(String title, Contact contact)
	{
		this.title = title;
		this.contact = contact;
		view.addCommand(App.back);
		view.addCommand(App.close);
		view.addCommand(App.closeOthers);
		view.addCommand(App.closeAll);
		// The App finds which window a command is for through ChatWindowManager.getActiveWindow.
		view.setCommandListener(App.getInstance());
	}

	// It is on screen
	public boolean isActive()
	{
		return view.isShown();
	}

	// Scrolls to the newest line
	public void update()
	{
		// With 30 lines and 8 rows top becomes 22; with fewer lines than rows it is 0.
		view.top = Math.max(0, view.getLineCount() - view.getRows());
	}

	public void redraw()
	{
		view.repaint();
	}

	/**
	 * A line with the sender and time, then the text.
	 */
	public void addMessage(String from, String text, String leadingText, long time, boolean remote,
			boolean action, Image icon, long messageId)
	{
		// The block number is this message's index in participants, which ties its lines to its
		// Participant.
		int block = participants.size();
		view.addLine(from + " (" + Util.formatTime(false, true, time) + "):", getColor(remote, action), Font.STYLE_BOLD, block);
		view.endLine(block);
		Participant message = new Participant();
		// The line count after the header is ended is the line the text starts on; it has to stay
		// below 2^24 so it does not run into INCOMING.
		message.flags = view.getLineCount() | (remote ? Participant.INCOMING : 0);
		message.time = time;
		participants.addElement(message);
		TextAppender.append(view, leadingText + text, Font.STYLE_PLAIN, 0, block);
		view.endLine(block);
	}

	public void setStatus(long status, Image icon, boolean flash)
	{
		view.icon = icon;
		view.flash = flash;
		view.repaint();
	}

	public Vector getParticipants()
	{
		return participants;
	}

	public void setContact(Contact contact)
	{
		this.contact = contact;
	}

	// Takes the contact's name for the title
	public void refreshContact(Contact contact)
	{
		ChatWindowManager.setWindowTitle(contact.getId(), contact.name);
	}

	// The colour of a message's header line
	public static int getColor(boolean incoming, boolean action)
	{
		// Grey for actions, red for incoming, blue for outgoing.
		return action ? 0x808080 : incoming ? 0xC00000 : 0x0000C0;
	}
}
