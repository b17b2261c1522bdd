/*
 * Exercises the App's contact tree. It covers toggling a group by key and by tap, selecting into a
 * collapsed group, and removing a node before any paint. It also covers keeping the selection
 * while rows sort, unread counts in a group row, how a row is painted, and the flash timer. All
 * tests share the one tree and its two groups.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class TreeTest
{
	@Rule
	public final TestRule onUiThread = Host.ON_UI_THREAD;
	private static App app;
	private static TreeList tree;
	private static TreeNode friends;
	private static TreeNode work;

	@BeforeClass
	public static void start() throws Exception
	{
		app = Host.start();
		tree = app.tree;
		friends = tree.rootNode.getChild(0);
		work = tree.rootNode.getChild(1);
		// Waits for the title line, so row positions below it are final.
		Host.waitUntil("the title shows the traffic above the rows", new Host.Condition() {
			public boolean holds() { return tree.getTitle() != null; }
		});
	}

	@Test
	public void fireAndATapLeftOfTheExpanderToggleAGroup()
	{
		// FIRE on the expanded group collapses it, leaving Friends, Work and Carol. A tap two line
		// heights in leaves it alone, and a tap at x 1 on the same row expands it to 5 rows; the
		// tap's y is one line down, below the title line.
		tree.setSelectedNode(friends);
		int row = tree.getSelectedIndex();
		tree.keyPressed(tree.getKeyCode(Canvas.FIRE));
		assertFalse(friends.isExpanded());
		assertEquals(3, tree.getItemCount());
		tree.pointerPressed(tree.getLineHeight() * 2, (row + 1) * tree.getLineHeight() + 1);
		assertFalse(friends.isExpanded());
		tree.pointerPressed(1, (row + 1) * tree.getLineHeight() + 1);
		assertTrue(friends.isExpanded());
		assertEquals(5, tree.getItemCount());
	}

	@Test
	public void selectingAHiddenNodeExpandsItsGroup()
	{
		// Work is collapsed and then its child selected: the group opens and the child is row 4,
		// after Friends, Alice, Bob and Work.
		tree.setNodeExpanded(work, false);
		tree.setSelectedNode(work.getChild(0));
		assertTrue(work.isExpanded());
		assertEquals(4, tree.getSelectedIndex());
	}

	@Test
	public void aNodeIsRemovedFromAListNeverPainted()
	{
		// A new TreeList with the App as renderer, never painted.
		TreeList list = new TreeList();
		list.renderer = app;
		TreeNode group = list.addNode(null, new ContactEntry("Group"));
		// Two ContactEntry objects with the same name are not equal.
		assertFalse(group.payload.equals(new ContactEntry("Group")));
		assertTrue(list.removeNode(group));
		assertEquals(0, list.getItemCount());
	}

	@Test
	public void refreshKeepsTheSelectionOnTheNodeWhileRowsReorder()
	{
		// Bob is the second child. Renaming Alice to Zed and refreshing is expected to move Bob
		// first, with the selection following him to row 1; the name is then put back.
		TreeNode bob = friends.getChild(1);
		tree.setSelectedNode(bob);
		App.getContact("222222").name = "Zed";
		App.getContact("222222").refresh();
		assertSame(bob, friends.getChild(0));
		assertSame(bob, tree.getSelectedNode());
		assertEquals(1, tree.getSelectedIndex());
		App.getContact("222222").name = "Alice";
		App.getContact("222222").refresh();
	}

	@Test
	public void groupRowCountsUnreadMessagesUnlessSetting130()
	{
		ContactEntry group = (ContactEntry) friends.payload;
		assertEquals("Friends", group.getName());
		// One message from alice gives the group (1/1); setting 130 hides the count, and the
		// counts are zeroed at the end.
		Contact.onMessage("222222", 1, "hi");
		assertEquals("Friends (1/1)", group.getName());
		Settings.set(130, "true");
		assertEquals("Friends", group.getName());
		Settings.set(130, "false");
		group.setCounts(0, 0);
	}

	@Test
	public void aRowIsPaintedWithItsIconNumberSecondIconAndText()
	{
		final StringBuffer drawn = new StringBuffer();
		// Records each drawn image, string and rectangle with its x, so a row's drawing order and
		// positions can be compared.
		Graphics g = new Graphics() {
			public void drawImage(Image image, int x, int y, int anchor) { drawn.append("image " + x + ";"); }
			public void drawString(String text, int x, int y, int anchor) { drawn.append(text + " " + x + ";"); }
			public void setFont(Font font) { }
			public void setColor(int color) { }
			public void drawRect(int x, int y, int w, int h) { drawn.append("box " + x + ";"); }
		};
		Contact bob = App.getContact("333333");
		// The pending event puts a number, here 1, before bob's name.
		bob.setPendingEvent(1);
		tree.setSelectedNode(friends.getChild(1));
		int i = tree.getSelectedIndex();
		tree.fillItem(i, tree.scratchItem);
		tree.paintItem(g, i, 0, 0, 100, 20, 20);
		int x = tree.scratchItem.offset;
		int number = tree.getFont(Font.STYLE_PLAIN).stringWidth("1");
		// With item offset x the first icon is at x + 1, the number at x + 17, the second icon at
		// x + 18 plus the number's width, and the name 18 after that.
		assertEquals("image " + (x + 1) + ";1 " + (x + 17) + ";image " + (x + 18 + number) + ";Bob " + (x + 36 + number) + ";",
				drawn.toString());
		bob.setProperty(67, 0);

		drawn.setLength(0);
		// Friends is painted twice: with no expand icons a box is drawn at 0, with App.icons an
		// image; the text starts at the item offset both times.
		tree.fillItem(0, tree.scratchItem);
		tree.paintItem(g, 0, 0, 0, 100, 20, 20);
		Screen.expandIcons = App.icons;
		tree.paintItem(g, 0, 0, 0, 100, 20, 20);
		Screen.expandIcons = null;
		assertEquals("box 0;Friends " + tree.scratchItem.offset + ";image 0;Friends " + tree.scratchItem.offset + ";", drawn.toString());
	}

	@Test
	public void theTimerDrivesTheFlashing() throws InterruptedException
	{
		// The flash state is expected to flip within 600 ms without any call from the test.
		boolean first = Screen.flashOn;
		Thread.sleep(600);
		assertTrue(Screen.flashOn != first);
	}
}
