package unnamed;

import java.util.Vector;

/**
 * A connection's reader state: the frames it has received wait in queue until the handler takes
 * them.
 */
public abstract class Transport
{
	volatile boolean stopped;
	Thread thread;
	Vector queue;

	/**
	 * Takes the oldest received frame, or null when none waits.
	 */
	final byte[] next()
	{
		// Read once, so the null check and the use see the same vector.
		Vector frames = queue;
		if (frames == null)
			return null;
		// The empty check and the removal happen under the vector's lock, so they stay together.
		synchronized (frames) {
			if (frames.isEmpty())
				return null;
			byte[] frame = (byte[]) frames.firstElement();
			frames.removeElementAt(0);
			return frame;
		}
	}
}
