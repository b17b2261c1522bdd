package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A chat's text: lines of one colour and font style, each belonging to a block (a message, or -1).
 * Up and down select a line; the selected message is that line's block.
 */
public final class ScrollView extends Canvas
{
	private static final class Line
	{
		final StringBuffer text = new StringBuffer();
		int colour;
		int fontStyle;
		int block;
	}

	private final Vector lines = new Vector();
	/**
	 * True while the last line can still take text from addLine.
	 */
	private boolean lineOpen;
	/**
	 * A line index, or -1 when no line is selected.
	 */
	private int selected = -1;
	int top;
	// The status icon in the top right corner, shown every other tick while flash is on
	Image icon;
	boolean flash;

	private Line line(int i)
	{
		return (Line) lines.elementAt(i);
	}

	static Font getFont(int fontStyle)
	{
		return Font.getFont(Font.FACE_SYSTEM, fontStyle, Font.SIZE_SMALL);
	}

	// Adds text to the line that is not ended yet, or starts one
	public void addLine(String text, int colour, int fontStyle, int block)
	{
		// A line that is continued keeps its first colour, style and block; the later arguments
		// are ignored.
		if (!lineOpen) {
			Line line = new Line();
			line.colour = colour;
			line.fontStyle = fontStyle;
			line.block = block;
			lines.addElement(line);
			lineOpen = true;
		}
		line(lines.size() - 1).text.append(text);
	}

	public void endLine(int block)
	{
		// With no open line an empty one is added, so two endLine calls in a row leave a blank
		// line.
		if (!lineOpen)
			addLine("", 0, Font.STYLE_PLAIN, block);
		lineOpen = false;
	}

	public int getLineCount()
	{
		return lines.size();
	}

	// The selected message, -1 when none
	public int getSelectedIndex()
	{
		// Turns the selected line into its message's block.
		return selected < 0 ? -1 : line(selected).block;
	}

	// The text of line offset; whole: with the rest of its message
	public String getLabel(int offset, boolean whole)
	{
		StringBuffer label = new StringBuffer().append(line(offset).text);
		// Goes on while the lines share a block; lines with block -1 next to each other are joined
		// as well.
		for (int i = offset + 1; whole && i < lines.size() && line(i).block == line(offset).block; i++)
			label.append(' ').append(line(i).text);
		return label.toString();
	}

	private int getHeaderHeight()
	{
		return Screen.getTitleHeight(getTitle(), getFont(Font.STYLE_BOLD));
	}

	int getRows()
	{
		return (getHeight() - getHeaderHeight()) / getFont(Font.STYLE_PLAIN).getHeight();
	}

	protected void paint(Graphics g)
	{
		int height = getFont(Font.STYLE_PLAIN).getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		Screen.paintTitle(g, getTitle(), getWidth(), getFont(Font.STYLE_BOLD));
		for (int i = top; i < lines.size() && i < top + getRows(); i++) {
			Line line = line(i);
			int y = getHeaderHeight() + (i - top) * height;
			// The block >= 0 test keeps lines outside any message from being highlighted.
			if (line.block >= 0 && line.block == getSelectedIndex()) {
				g.setColor(0xE0E8FF);
				g.fillRect(0, y, getWidth(), height);
			}
			g.setColor(line.colour);
			g.setFont(getFont(line.fontStyle));
			g.drawString(line.text.toString(), 1, y, Graphics.TOP | Graphics.LEFT);
		}
		// With flash on, the icon is drawn only on ticks when Screen.flashOn is set.
		if (icon != null && (!flash || Screen.flashOn))
			g.drawImage(icon, getWidth() - 1, 0, Graphics.TOP | Graphics.RIGHT);
	}

	protected void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		if (action == UP && selected > 0)
			selected--;
		else if (action == DOWN && selected < lines.size() - 1)
			selected++;
		// Keeps the selected line between top and the last row shown.
		if (selected >= 0 && selected < top)
			top = selected;
		if (selected >= top + getRows())
			top = selected - getRows() + 1;
		repaint();
	}
}
