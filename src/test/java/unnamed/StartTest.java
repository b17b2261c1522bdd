package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest
{
	@Test
	public void showsTheRosterOfTheJadAsATree() throws Exception
	{
		App app = Host.start();
		assertSame(app.tree, Host.shown());
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < app.tree.getItemCount(); i++) {
			app.tree.setSelectedIndex(i);
			app.tree.fillItem(i, app.tree.scratchItem);
			rows.append(app.tree.getSelectedNode().depth == 1 ? "  " : "").append(app.tree.scratchItem.text).append(';');
		}
		assertEquals("Friends;  Alice;  Bob;Work;  Carol;", rows.toString());
	}
}
