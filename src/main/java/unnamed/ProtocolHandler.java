package unnamed;

/**
 * Logs in: answers the server's hello with the account or the cookie, follows the server's
 * redirect, and reports a refused login. Its thread takes the frames the transport queues.
 */
public final class ProtocolHandler implements Runnable
{
	private static final Object lock = new Object();
	private static ProtocolHandler instance;

	final SocketTransport transport;
	private String server;
	private byte[] cookie;
	private boolean loggedIn;

	public ProtocolHandler()
	{
		// The most recently built handler is the one handleError uses.
		instance = this;
		transport = new SocketTransport(this);
	}

	public static Object getLock()
	{
		return lock;
	}

	public void start()
	{
		new Thread(this).start();
	}

	public void run()
	{
		try {
			connect(Settings.getString(10));
			while (true) {
				byte[] frame;
				synchronized (lock) {
					// next is checked again after every wake, so a wake with nothing queued goes
					// back to waiting.
					while ((frame = transport.next()) == null)
						lock.wait();
				}
				try {
					handle(frame);
				} catch (AppException e) {
					AppException.report(e);
				}
			}
		} catch (AppException e) {
			AppException.report(e);
		} catch (InterruptedException e) {
		}
	}

	private void handle(byte[] frame) throws AppException
	{
		// frame[1] gives the record's family; family 1 with kind 1 is the server's hello.
		if (frame[1] == 1 && KeyValueRecord.parse(frame, 0, frame.length).getKind() == 1) {
			// hello
			loggedIn = cookie != null;
			transport.send(loggedIn ? new KeyValueRecord(cookie)
					: new KeyValueRecord(Settings.getString(11), Settings.getString(12)));
		} else if (frame[1] == 4) {
			NamedRecord record = (NamedRecord) NamedRecord.parse(frame, 0, frame.length);
			if (record.getKind() == 1) {
				// accepted: go on to the next server with the cookie
				cookie = record.payload;
				// connect closes the current connection before opening the next.
				connect(record.comment);
			} else {
				transport.disconnect();
				// Only kind 2 is reported, as error 110 with the record's index; other kinds just
				// close the connection.
				if (record.getKind() == 2)
					throw new AppException(110, record.getIndex());
			}
		}
	}

	/**
	 * Closes the connection, waits for its reader to end, and connects to address.
	 */
	private void connect(String address) throws AppException
	{
		transport.disconnect();
		Thread reader = transport.thread;
		// The caller may be the reader thread itself, and joining the current thread would never
		// return.
		if (reader != null && reader != Thread.currentThread()) {
			try {
				reader.join();
			} catch (InterruptedException e) {
			}
		}
		// Kept so handleError can reconnect to the same server.
		server = address;
		transport.connect(address);
	}

	/**
	 * Sends the leaving record and closes the connection.
	 */
	public void signOff()
	{
		// Cleared first, so an error from the closing connection is not turned into a reconnect by
		// handleError.
		loggedIn = false;
		// A send that fails is ignored, so the disconnect still happens.
		try {
			transport.send(new NamedRecord());
		} catch (AppException e) {
		}
		transport.disconnect();
	}

	/**
	 * A connection lost after login is opened again; true when it was.
	 */
	public static boolean handleError(AppException e)
	{
		ProtocolHandler handler = instance;
		// Reconnects only after login and only for codes 120 to 123.
		if (handler == null || !handler.loggedIn || e.code < 120 || e.code > 123)
			return false;
		try {
			handler.connect(handler.server);
			return true;
		} catch (AppException again) {
			return false;
		}
	}
}
