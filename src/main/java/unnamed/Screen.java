package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Display;

/**
 * The timer's work on what is shown, and the shared expander images (null: boxes are drawn).
 */
final class Screen
{
	static ImageList expandIcons;
	// Flashing icons show while this is on
	static boolean flashOn = true;

	static void onTimer()
	{
		flashOn = !flashOn;
		Displayable shown = Display.getDisplay(App.getInstance()).getCurrent();
		if (shown instanceof Canvas)
			((Canvas) shown).repaint();
	}
}
