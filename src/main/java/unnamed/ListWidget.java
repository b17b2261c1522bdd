/*
 * Paints a title bar and then as many whole rows as fit, keeping a selected index and a top row so
 * that the selection stays on screen. Each paint calls onFinish, then, for each visible row,
 * fillItem followed by paintItem. Both share one scratch item. addCommand and setCommandListener
 * also record the command and the listener, so getAction and performAction can dispatch a command
 * just as a key press would.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling list of rows with one selected. The subclass gives the rows; fire on a row calls
 * toggleSelected, and a command of the list's can be performed as its listener would get it.
 */
public abstract class ListWidget extends Canvas
{
	/**
	 * One item is reused for every row, so its contents hold only between that row's fillItem and
	 * paintItem.
	 */
	protected final ListItem scratchItem = new ListItem();
	private final Vector actions = new Vector();
	private CommandListener listener;
	private int selected;
	private int top;

	public ListWidget(String title)
	{
		setTitle(title);
	}

	protected abstract int getItemCount();

	protected abstract void fillItem(int i, ListItem item);

	// h is the row's bottom, rowHeight its height
	protected abstract void paintItem(Graphics g, int i, int x, int y, int w, int h, int rowHeight);

	protected abstract boolean handlePointer(int x);

	protected abstract void toggleSelected();

	protected abstract void onFinish();

	public final int getSelectedIndex()
	{
		return selected;
	}

	public final void setSelectedIndex(int i)
	{
		selected = i;
		invalidate();
	}

	public final int getLineHeight()
	{
		// Each row is two pixels taller than the medium plain system font.
		return getFont(Font.STYLE_PLAIN).getHeight() + 2;
	}

	// id is the font's style
	public final Font getFont(int id)
	{
		return Font.getFont(Font.FACE_SYSTEM, id, Font.SIZE_MEDIUM);
	}

	public final int getScreenWidth()
	{
		return getWidth();
	}

	public void addCommand(Command command)
	{
		super.addCommand(command);
		actions.addElement(command);
	}

	public void setCommandListener(CommandListener listener)
	{
		super.setCommandListener(listener);
		this.listener = listener;
	}

	// The list's command of the given type (4: select), or null
	public final Command getAction(int type)
	{
		for (int i = 0; i < actions.size(); i++)
			if (((Command) actions.elementAt(i)).getCommandType() == type)
				return (Command) actions.elementAt(i);
		return null;
	}

	public final void performAction(Command command)
	{
		if (command != null && listener != null)
			listener.commandAction(command, this);
	}

	// Keeps the selection on a row
	public final void updateLayout()
	{
		int count = getItemCount();
		// Keeps the selection in range; an empty list leaves it at -1.
		if (selected >= count)
			selected = count - 1;
		if (selected < 0 && count > 0)
			selected = 0;
	}

	public final void invalidate()
	{
		repaint();
	}

	public final void reset()
	{
		// After updateLayout the selection is 0 when there are rows and -1 when there are none.
		selected = -1;
		top = 0;
		updateLayout();
	}

	private int getHeaderHeight()
	{
		return Screen.getTitleHeight(getTitle(), getFont(Font.STYLE_BOLD));
	}

	protected void paint(Graphics g)
	{
		onFinish();
		int rowHeight = getLineHeight();
		// Whole rows only: with height 200, header 20 and rows of 18, 10 rows fit.
		int rows = (getHeight() - getHeaderHeight()) / rowHeight;
		// A selection of -1 puts top back to 0.
		if (selected < top)
			top = Math.max(selected, 0);
		// With selected 12, top 0 and 10 rows, top becomes 3, so rows 3 to 12 show.
		if (selected >= top + rows)
			top = selected - rows + 1;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		Screen.paintTitle(g, getTitle(), getWidth(), getFont(Font.STYLE_BOLD));
		for (int i = top; i < getItemCount() && i < top + rows; i++) {
			int y = getHeaderHeight() + (i - top) * rowHeight;
			if (i == selected) {
				g.setColor(0xC0D0FF);
				g.fillRect(0, y, getWidth(), rowHeight);
			}
			fillItem(i, scratchItem);
			// h is given as the row's bottom edge, y plus the row height.
			paintItem(g, i, 0, y, getWidth(), y + rowHeight, rowHeight);
		}
	}

	protected void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		if (action == UP && selected > 0)
			setSelectedIndex(selected - 1);
		else if (action == DOWN && selected < getItemCount() - 1)
			setSelectedIndex(selected + 1);
		else if (action == FIRE)
			toggleSelected();
	}

	protected void pointerPressed(int x, int y)
	{
		// The row under the tap, counted from the top row; a tap below the last row does nothing.
		int i = top + (y - getHeaderHeight()) / getLineHeight();
		if (i < getItemCount()) {
			setSelectedIndex(i);
			handlePointer(x);
		}
	}
}
