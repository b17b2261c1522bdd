package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The timer's work on what is shown, the title bar of the program's canvases, and the shared
 * expander images (null: boxes are drawn).
 */
final class Screen
{
	static ImageList expandIcons;
	// Flashing icons show while this is on
	static boolean flashOn = true;

	static void onTimer()
	{
		// Flips on every call, so a flashing icon shows on one tick and hides on the next.
		flashOn = !flashOn;
		Displayable shown = Display.getDisplay(App.getInstance()).getCurrent();
		// Only canvases are repainted here.
		if (shown instanceof Canvas)
			((Canvas) shown).repaint();
	}

	static int getTitleHeight(String title, Font font)
	{
		// No title means no bar and a height of 0; otherwise the bar is the font height plus one
		// pixel above and one below.
		return title == null ? 0 : font.getHeight() + 2;
	}

	// Draws the title's bar at the top
	static void paintTitle(Graphics g, String title, int width, Font font)
	{
		if (title != null) {
			g.setColor(0x404040);
			g.fillRect(0, 0, width, getTitleHeight(title, font));
			g.setColor(0xFFFFFF);
			g.setFont(font);
			g.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
