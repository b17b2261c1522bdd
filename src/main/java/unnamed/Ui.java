package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Popups over what is shown, and the current chat.
 */
public final class Ui
{
	/**
	 * Set only through setCurrentChat.
	 */
	static String currentChat;

	public static Displayable getCurrentScreen()
	{
		return Display.getDisplay(App.getInstance()).getCurrent();
	}

	// The incoming message popup
	public static void showMessage(Displayable screen, String text, Contact contact)
	{
		show(new Alert(contact.name, text, null, AlertType.INFO), screen);
	}

	public static void showAlert(boolean incoming, String header, String from, String text)
	{
		showAlertWithFlag(incoming, header, from, text, false);
	}

	// active: the phone alerts too
	public static void showAlertWithFlag(boolean incoming, String header, String from, String text, boolean active)
	{
		// An outgoing alert has no AlertType, so MIDP plays no sound for it.
		show(new Alert(header, from + ": " + text, null, incoming ? AlertType.INFO : null), getCurrentScreen());
		if (active)
			App.alert();
	}

	// Over another popup, the new one leads back to the contact list
	private static void show(Alert alert, Displayable next)
	{
		// MIDP's setCurrent throws when the screen after an alert is itself an alert, so the tree
		// takes its place.
		Display.getDisplay(App.getInstance()).setCurrent(alert, next instanceof Alert ? App.getInstance().tree : next);
	}

	public static void repaint(ScrollView view)
	{
		view.repaint();
	}

	public static void setCurrentChat(String id)
	{
		currentChat = id;
	}
}
