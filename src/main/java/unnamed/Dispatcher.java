package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Runs an event on the UI thread. Event 7: the traffic total changed, and the contact list's
 * title shows it.
 */
final class Dispatcher implements Runnable
{
	private final int event;

	private Dispatcher(int event)
	{
		this.event = event;
	}

	public static void post(int event, Object arg)
	{
		// callSerially runs the event on the UI thread; arg is not kept.
		Display.getDisplay(App.getInstance()).callSerially(new Dispatcher(event));
	}

	public void run()
	{
		if (event == 7) {
			// dirty is cleared before the title is set, so an add that arrives meanwhile marks it
			// dirty again.
			Traffic.counter.setDirty(false);
			App.getInstance().tree.setTitle(Traffic.total + " B");
		}
	}
}
