/*
 * Checks that after start the tree is the shown screen and lists the JAD's groups and contacts in
 * order, with each contact indented under its group.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class StartTest
{
	@Rule
	public final TestRule onUiThread = Host.ON_UI_THREAD;

	@BeforeClass
	public static void start() throws Exception
	{
		Host.start();
	}

	@Test
	public void showsTheRosterOfTheJadAsATree()
	{
		TreeList tree = App.getInstance().tree;
		assertSame(tree, Host.shown());
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < tree.getItemCount(); i++) {
			tree.setSelectedIndex(i);
			// fillItem puts row i's text in the shared scratchItem; selecting the row first lets
			// getSelectedNode give its depth.
			tree.fillItem(i, tree.scratchItem);
			rows.append(tree.getSelectedNode().depth == 1 ? "  " : "").append(tree.scratchItem.text).append(';');
		}
		assertEquals("Friends;  Alice;  Bob;Work;  Carol;", rows.toString());
	}
}
