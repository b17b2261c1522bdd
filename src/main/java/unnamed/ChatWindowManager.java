/*
 * Keeps one chat window per contact id, creates windows on demand and routes incoming chat events
 * and local messages into them. handleEvent and addMessage open a missing window and set contact
 * flag 16, which removeWindow clears again, then pass the text to addMessageToWindow, which
 * expects the window to exist. Every title refresh also runs selectWindow, which recomputes the
 * shared position counter and makes that session the current chat, so the "(n/total)" suffix
 * reflects the window most recently touched. When a window opens, settings decide whether old
 * history lines are preloaded.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ChatWindowManager
{
	/**
	 * Maps a contact id string to its ChatWindow; its size() supplies the total shown in every
	 * title.
	 */
	private static Hashtable windows = new Hashtable();
	
	/**
	 * One-based position of the last selected window in the table's enumeration order; only
	 * selectWindow writes it.
	 */
	private static int windowIndex = 1;

	/**
	 * Shared across calls and overwritten before each message that uses it; it stays null unless
	 * setting 164 is on.
	 */
	private static Image statusIcon = null;
	
	static ChatWindow activeWindow;

	/**
	 * The event's class picks the pending-event code and icon: text 1, notice 2, status 3. These
	 * codes are set only when the window is not active, except that status type 3 always sets 4.
	 * Status types other than 1, 2, 3 and 6 add no line but still update, redraw and retitle the
	 * window.
	 */
	protected static void handleEvent(Contact session, ChatEvent event)
	{
		String sessionId = session.getId();

		if (!windows.containsKey(sessionId)) {
			openWindow(session, session.name);
		}

		if (!session.hasFlag(16)) {
			session.setFlag(16, true);
		}

		ChatWindow window = (ChatWindow)windows.get(sessionId);
		boolean hiddenEvent = event.isHidden();
		boolean ownIMIcon = Settings.getBoolean(164);
		boolean windowActive = window.isActive();

		if (event instanceof TextMessage) {
			TextMessage imMessage = (TextMessage)event;
			
			statusIcon = ownIMIcon ? App.icons.getImage(14) : null;

			if (!windowActive) {
				session.setPendingEvent(1);
			}

			// Only text messages are added with remote set to true.
			addMessageToWindow(sessionId, session.name, imMessage.text, "", imMessage.time, true, hiddenEvent, statusIcon, 0);

			// History is written for hidden messages too; for those, only the contact callback and
			// on-screen message below are skipped.
			if(Settings.getBoolean(137))
				History.add(sessionId, imMessage.text, (byte) 0, session.name, imMessage.time);
			if(! hiddenEvent) {
				Contact.onMessage(sessionId, session.getProperty(1), imMessage.text);
				Ui.showMessage(Ui.getCurrentScreen(), imMessage.text, session);
			}
		} else if (event instanceof NoticeMessage) {
		    NoticeMessage imMessage = (NoticeMessage)event;
			statusIcon = ownIMIcon ? App.icons.getImage(14) : null;

			if (!window.isActive()) {
				session.setPendingEvent(2);
			}

			addMessageToWindow(sessionId, session.name, imMessage.text, imMessage.leadingText, imMessage.time, false,
					hiddenEvent, statusIcon, 0);
		} else if (event instanceof StatusEvent) {
			StatusEvent icqEvent = (StatusEvent)event;

			if (!windowActive) {
				session.setPendingEvent(3);
			}

			if (icqEvent.type == 1) {
				statusIcon = ownIMIcon ? App.icons.getImage(17) : null;

				addMessageToWindow(sessionId, Lang.get("C6"), new StringBuffer().append(Lang.get("P7")).append(icqEvent.contactName)
						.toString(), "", icqEvent.time, false, hiddenEvent, statusIcon, 0);
			} else if (icqEvent.type == 6) {
				statusIcon = ownIMIcon ? App.icons.getImage(17) : null;

				addMessageToWindow(sessionId, Lang.get("C6"), new StringBuffer().append("User ").append(icqEvent.detail)
						.append(Lang.get(" has removed himself from your contact list")).toString(), "", icqEvent.time,
						false, hiddenEvent, statusIcon, 0);
			} else if (icqEvent.type == 3) {
				session.setPendingEvent(4);

				statusIcon = ownIMIcon ? App.icons.getImage(16) : null;

				addMessageToWindow(sessionId, Lang.get("C6"), new StringBuffer().append(icqEvent.contactName)
						.append(Lang.get("G7")).append(icqEvent.detail).toString(), "", icqEvent.time, false, hiddenEvent,
						statusIcon, 0);
			} else if (icqEvent.type == 2) {
				// A granted authorization clears flags 2 and 8; a refusal includes the detail text
				// when present and a fixed phrase otherwise.
				if (icqEvent.granted) {
					session.setFlag(2, false);
					session.setFlag(8, false);

					statusIcon = ownIMIcon ? App.icons.getImage(17) : null;

					addMessageToWindow(sessionId, Lang.get("C6"), new StringBuffer()
							.append(Lang.get("m3")).append(icqEvent.contactName).append(".").toString(), "", icqEvent.time, false,
							hiddenEvent, statusIcon, 0);
				} else if (icqEvent.detail != null) {
					statusIcon = ownIMIcon ? App.icons.getImage(16) : null;

					addMessageToWindow(sessionId, Lang.get("C6"), new StringBuffer().append(Lang.get("s2"))
							.append(icqEvent.contactName).append(". ").append(Lang.get("85")).append(": ")
							.append(icqEvent.detail).toString(), "", icqEvent.time, false, hiddenEvent, statusIcon, 0);
				} else {
					statusIcon = ownIMIcon ? App.icons.getImage(16) : null;

					addMessageToWindow(sessionId, Lang.get("C6"), new StringBuffer().append(Lang.get("s2"))
							.append(icqEvent.contactName).append(". ").append(Lang.get("z4")).toString(), "", icqEvent.time, false,
							hiddenEvent, statusIcon, 0);
				}
			}
		}
		// Runs for every event type, so the title and current-chat selection move to this session
		// even for status lines.
		window.update();
		window.redraw();
		refreshWindowTitle(sessionId);
	}

	/**
	 * Uses icon 21 plus an alert when ensureActing is set, and icon 20 otherwise. It returns
	 * quietly when the icon set has too few images. The window flashes when ensureActing is true
	 * or setting 170 is off.
	 */
	public static void updateWindowStatus(String sessionId, long status, boolean ensureActing)
	{
		if (windows.containsKey(sessionId)) {
			int iconId = 0;
			
			if (ensureActing) {
				iconId = 21;
			} else {
				iconId = 20;
			}

			if (iconId >= App.icons.images.size()) {
				return;
			}

			Image icon = App.icons.getImage(iconId);

			if (ensureActing) {
				App.alert();
			}

			boolean flash = (ensureActing || !Settings.getBoolean(170));

			((ChatWindow)windows.get(sessionId)).setStatus(status, icon, flash);
		}
	}

	/**
	 * Adds a local line under the name from setting 27, with remote and action false. Unlike
	 * handleEvent, a missing window is opened with the given title rather than the contact name,
	 * and no redraw or retitle follows.
	 */
	protected static void addMessage(Contact session, String msg, long time, String title, long messageId)
	{
		String sessionId = session.getId();

		if (!windows.containsKey(sessionId)) {
			openWindow(session, title);
		}

		if (!session.hasFlag(16)) {
			session.setFlag(16, true);
		}

		statusIcon = Settings.getBoolean(164) ? App.icons.getImage(14) : null;

		addMessageToWindow(sessionId, Settings.getString(27), msg, "", time, false, false, statusIcon, messageId);
	}


	public static void addMessageToWindow(String sessionId, String from, String text, String leadingText,
			long time, boolean remote, boolean action, Image icon, long messageId)
	{
		ChatWindow window = (ChatWindow)windows.get(sessionId);
		window.addMessage(from, text, leadingText, time, remote, action, icon, messageId);
	}
	
	/**
	 * Requires a selected participant: with no selection message is null and the last line throws.
	 * Both callers return early when the index is -1. Only the low 24 bits of the flags are
	 * passed.
	 */
	private static String getDisplayName(String sessionId)
	{
		ChatWindow window = getWindow(sessionId);
        int currentIndex = window.view.getSelectedIndex();
		Participant message = 
            (currentIndex==-1 ? null : (Participant)window.getParticipants().elementAt(currentIndex));

		return window.view.getLabel(message.flags & 0xFFFFFF, false);
	}

	/**
	 * Shows an alert for the selected line: an incoming line shows the given text, any other line
	 * shows the setting 27 string in its place. Returning when nothing is selected also keeps
	 * getDisplayName from failing.
	 */
	public static void notifyWindow(String sessionId, String text)
	{
		ChatWindow window = getWindow(sessionId);
        int currentIndex = window.view.getSelectedIndex();
		if (currentIndex==-1) return;
        Participant message = 
            (Participant)window.getParticipants().elementAt(currentIndex);
		Ui.showAlert(message.isIncoming(), Util.formatTime(true, true, message.time),
				(message.isIncoming()) ? text : Settings.getString(27), getDisplayName(sessionId));
	}

	/**
	 * Same as notifyWindow, except that active is passed through to the alert.
	 */
	public static void notifyWindowWithFlag(String sessionId, String text, boolean active)
	{
		ChatWindow window = getWindow(sessionId);
		int currentIndex = window.view.getSelectedIndex();
		if (currentIndex==-1) return;

		Participant message = 
				(Participant)window.getParticipants().elementAt(currentIndex);
		Ui.showAlertWithFlag(message.isIncoming(), Util.formatTime(true, true, message.time),
				(message.isIncoming()) ? text : Settings.getString(27), getDisplayName(sessionId), active);
	}

	/**
	 * Returns null when the id has no window; updateWindow checks for that.
	 */
	public static ChatWindow getWindow(String sessionId)
	{
		if (windows.containsKey(sessionId)) {
			return (ChatWindow)windows.get(sessionId);
		}

		return null;
	}

	/**
	 * Drops the window and resets contact state, turning flag 16 off and setting properties 67 to
	 * 70 to 0, so a later event starts again from a fresh window.
	 */
	public static void removeWindow(String sessionId)
	{
		Contact session = App.getContact(sessionId);
		
		windows.remove(sessionId);
		session.setFlag(16, false);
		session.setProperty(67, 0);
		session.setProperty(68, 0);
		session.setProperty(69, 0);
		session.setProperty(70, 0);
	}

	/**
	 * Action 3 removes every window, and action 2 walks the same keys but skips sessionId. Any
	 * other action value does nothing.
	 */
	public static void closeWindows(String sessionId, int action)
	{
		// 1: close the given window, 2: close all others, 3: close all
		switch (action) {
		case 1: {
			removeWindow(sessionId);
			break;
        }
		case 3: // fall
		case 2: // fall
		{
			Enumeration e = windows.keys();
			String key;
			while (e.hasMoreElements()) {
				key = (String)e.nextElement();
				if ((action == 2) && key.equals(sessionId)) 
					continue;

				removeWindow(key);
			}

			break;
        }
		}
	}

	public static boolean isWindowActive(String sessionId)
	{
		if (windows.containsKey(sessionId)) {
			ChatWindow window = (ChatWindow)windows.get(sessionId);

			return window.isActive();
		} else
			return false;
	}

	public static boolean hasWindow(String sessionId) {
		return windows.containsKey(sessionId);
	}

	/**
	 * The window is stored before the title refresh, so the count includes it. History is
	 * preloaded only when setting 142 is on, the history is not empty and the view has no lines
	 * yet.
	 */
	public static void openWindow(Contact session, String title)
	{
        windows.put(session.getId(), new ChatWindow(title, session));
        refreshWindowTitle(session.getId());

		// Load previous msgs (at most the last five)
		int historyCount;
		if(Settings.getBoolean(142) && (historyCount = History.getCount(session.getId())) != 0) {
			String sessionId = session.getId();
			if (!windows.containsKey(sessionId)) {
				openWindow(session, session.name);
			}

			ChatWindow win = (ChatWindow)windows.get(sessionId);
			if(win.view.getLineCount() == 0) { // Check if it has messages
			// Keeps at most the last five entries: with 12 entries first is 7 and entries 7 to 11
			// are shown, while with 3 entries first is 0.
			int first = historyCount - (historyCount > 5 ? 5 : historyCount);
			HistoryEntry entry;
			for(int c = first; c < historyCount; c++) {
				entry = History.get(sessionId, c);
				// Each entry becomes a bracketed date and time line, coloured by getColor from
				// whether its direction is 0, followed by its text on its own line.
				String label = "[" + entry.date + " " + entry.time + "]";
				win.view.addLine(label, ChatWindow.getColor(0 == entry.direction, false), 0, -1);
				win.view.endLine(-1);
				TextAppender.append(win.view, entry.text, 0, 8421504, -1);
				win.view.endLine(-1);

			}

			}
		}
		
		session.refresh();
	}

	public static void setWindowTitle(String sessionId, String windowTitle)
	{
		ChatWindow window;

		if ((window = (ChatWindow)windows.get(sessionId)) == null)
			return;
		window.title = windowTitle;
		refreshWindowTitle(sessionId);
	}

	/**
	 * It assumes the window exists. Example: with three windows and this one second in enumeration
	 * order, the title becomes "Title (2/3)".
	 */
	public static void refreshWindowTitle(String sessionId)
	{
		selectWindow(sessionId);

		ChatWindow window = (ChatWindow)windows.get(sessionId);
		
		String title = new StringBuffer().append(window.title).append(" (").append(windowIndex)
				.append("/").append(windows.size()).append(")").toString();
		window.view.setTitle(title);
	}
	
	public static void repaintAllWindows()
	{
		for (Enumeration e = windows.elements(); e.hasMoreElements();) {
			Ui.repaint(((ChatWindow)e.nextElement()).view);
		}
	}

	/**
	 * Finds the index of the window and makes it the current chat
	 *
	 * @param sessionId
	 * Session id of the window
	 */
	public static void selectWindow(String sessionId)
	{
        // Counting stops at the matching window; if the id has no window, the count runs past the
        // end to size plus one.
        if(sessionId == null) return;
        Enumeration e = windows.elements();
		Object window = windows.get(sessionId);
		
		windowIndex = 1;
		while(e.hasMoreElements() && e.nextElement()!=window)
		    windowIndex++;
		
		Ui.setCurrentChat(sessionId);
	}
    
	/**
	 * Updates the window of the given session, if one exists.
	 * 
	 * @param session
	 * @return true if a window was updated, otherwise false.
	 */
	public static boolean updateWindow(Contact session)
	{
		if(session == null)
			return false;
		// Installs the contact and refreshes its display only in an existing window; it never
		// opens one.
		ChatWindow window = getWindow(session.getId());
		if(window != null) {
			window.setContact(session);
            window.refreshContact(session);
		}
		
		if(window != null) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Gets the active chat window
	 * 
	 * @return the active chat window
	 */
	public static ChatWindow getActiveWindow()
	{
		return activeWindow;
	}
}
