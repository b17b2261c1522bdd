package unnamed;

/**
 * The program's texts by key. No text table ships, so each key stands for itself.
 */
final class Lang
{
	static String get(String key)
	{
		// Returns the key itself.
		return key;
	}
}
