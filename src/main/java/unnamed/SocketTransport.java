/*
 * Opens a socket connection, starts a reader thread on it and writes encoded packets to it. The
 * reader splits the stream into frames with a six-byte header whose first byte must be 42 and
 * whose length sits at offset 4. It queues each whole frame and wakes the ProtocolHandler lock.
 * disconnect sets stopped before closing, so when closing makes the reader fail, the thread ends
 * without reporting those errors, and both directions add to the Traffic counts.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketTransport extends Transport implements Runnable 
{
	private SocketConnection socket;
	private InputStream input;
	private OutputStream output;

	private int sendCount;
	private int nextId;

	public SocketTransport(ProtocolHandler handler)
	{
	}

	/**
	 * The streams are opened before the reader thread starts because run reads input at once.
	 * Connection errors become codes 121, 122 and 120.
	 */
	public synchronized void connect(String server) throws AppException
	{
		try {
			socket = (SocketConnection) Connector.open("socket://" + server, Connector.READ_WRITE);
			input = socket.openInputStream();
			output = socket.openOutputStream();
			stopped = false;
			thread = new Thread(this);
			thread.start();
			// Seeds the counter that each send copies into Session.id; sequenced packets are
			// numbered from 2 upward.
			sendCount = new Random().nextInt() % 4095;
			nextId = 2;
		} catch (ConnectionNotFoundException e) {
			throw new AppException(121, 0);
		} catch (IllegalArgumentException e) {
			throw new AppException(122, 0);
		} catch (IOException e) {
			throw new AppException(120, 20);
		}
	}

	/**
	 * Each close has its own try, so a failing stream still lets the others be closed and nulled.
	 */
	public synchronized void disconnect() {
		stopped = true;
		try {
			input.close();
		} catch (Exception e) {
		} finally {
			input = null;
		}
		try {
			output.close();
		} catch (Exception e) {
		} finally {
			output = null;
		}
		try {
			socket.close();
		} catch(Exception e){}
		finally {
			socket = null;
		}

		Thread.yield();

	}

	/**
	 * A missing output stream is first passed to ProtocolHandler.handleError, and the exception is
	 * thrown only when that returns false. Writes share the output lock, so one packet's bytes are
	 * not interleaved with another's. A write failure disconnects before the error is raised.
	 */
	public void send(Packet packet) throws AppException {
		AppException error;
		if (output == null && !ProtocolHandler.handleError(error = new AppException(123, 0)))
			throw error;
		else {
			synchronized (output) {
				try {
					sendCount++;
					Session.id = sendCount;
					if (packet instanceof SequencedPacket) {
						((SequencedPacket) packet).sequence = nextId++;
					}

					byte[] data = packet.encode();
					output.write(data);
					output.flush();
					Traffic.add(data.length + 51);
					if(Traffic.counter.isDirty() || App.getInstance().isActive())
						Dispatcher.post(7, null);
				} catch (IOException e) {
					disconnect();
					AppException failure;
					if (!ProtocolHandler.handleError(failure = new AppException(120, 3)))
						throw failure;
				}
			}
		}
	}

	public int getLocalPort()
	{
		try {
			return socket.getLocalPort();
		} catch (IOException e) {
			return 0;
		}
	}

	public byte[] getLocalAddress() {
		try {
			return Util.parseAddress(socket.getLocalAddress());
		} catch (IOException e) {
			// Falls back to four zero bytes when the address cannot be read.
			return new byte[4];
		}
	}


	public void run()
	{
		byte[] header = new byte[6];
		try {
			synchronized (this) {
				queue = new Vector();
			}

			while (!stopped) {
				int headerRead = 0;
				// With choice 64 set to 1, it polls every 250 ms until bytes are available instead
				// of blocking in read.
				if(Settings.getChoice(64) == 1) {
					while (input.available() == 0) {
						Thread.sleep(250);
					}
					if (input == null)
			            return;
				}
				int count;
				// Loops until all six header bytes have arrived; end of stream ends the thread
				// quietly.
				while ((count = input.read(header, headerRead, header.length - headerRead)) != -1
						&& (headerRead += count) < header.length)
				{
				}

				if (count == -1)
				{
					return;
				}
				// every frame starts with the '*' marker
				if (Util.readByte(header, 0) != 42) {
					throw new AppException(124, 0);
				}

				// Example: a length of 10 reads 10 more bytes and queues a 16-byte array with the
				// header in front.
				byte[] data = new byte[Util.readShort(header, 4)];
				int dataRead = 0;
				while ((count = input.read(data, dataRead, data.length - dataRead)) != -1
						&& (dataRead += count) < data.length)
				{
				}

				if (count == -1) {
					return;
				}

				byte[] packet = new byte[header.length + data.length];

				System.arraycopy(header, 0, packet, 0, header.length);
				System.arraycopy(data, 0, packet, header.length, data.length);

				Traffic.add(dataRead + 57);

				if(App.getInstance().isActive()) {
					Dispatcher.post(7, null);
					Traffic.counter.setDirty(false);
				}
				synchronized(queue)
				{
					queue.addElement(packet);
				}
				synchronized(ProtocolHandler.getLock()) 
				{
					ProtocolHandler.getLock().notify();
				}
			}
		} catch (NullPointerException e) {
			// A stream nulled by disconnect surfaces here and is reported only when stopped was
			// not set.
			if (!stopped) {
				AppException.report(new AppException(120, 3));
			}
			stopped = false;
		} catch (InterruptedException ie) {
		    return;
		} catch (AppException e) {
			if (!ProtocolHandler.handleError(e)) {
				AppException.report(e);
			}
		} catch (IOException e) {
			AppException failure;
			if (!stopped && !ProtocolHandler.handleError(failure = new AppException(120, 1))) {
				AppException.report(failure);
			}
		}
	}
}
