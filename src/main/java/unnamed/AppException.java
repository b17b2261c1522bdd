package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * An error with a code and an extended code, shown to the user by report.
 */
public class AppException extends Exception
{
	final int code;
	final int ext;

	public AppException(int code, int ext)
	{
		// The message is "code.ext": code 110 with ext 3 gives "110.3".
		super(code + "." + ext);
		this.code = code;
		this.ext = ext;
	}

	public static void report(AppException e)
	{
		Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
		// The alert stays until the user dismisses it.
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(App.getInstance()).setCurrent(alert);
	}
}
