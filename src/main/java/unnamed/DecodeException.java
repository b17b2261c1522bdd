package unnamed;

/**
 * A record that could not be parsed.
 */
public final class DecodeException extends AppException
{
	/**
	 * Takes code and ext just as AppException does, so report shows it the same way.
	 */
	public DecodeException(int code, int ext)
	{
		super(code, ext);
	}
}
