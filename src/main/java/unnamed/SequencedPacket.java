package unnamed;

/**
 * A packet that carries a sequence number, given by SocketTransport.send.
 */
public abstract class SequencedPacket extends Packet
{
	/**
	 * 0 until a sequence number is assigned.
	 */
	int sequence;
}
