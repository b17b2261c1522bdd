/*
 * Keeps settings in a Hashtable of Integer ids to strings. The static block fills in the defaults,
 * and load replaces each one the JAD overrides. The typed getters convert the stored string on
 * every call.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * The program's settings by id: the defaults below, each replaced by the MIDlet property
 * "Setting-id" where the JAD gives one. 10: login server, 11: account, 12: password.
 */
public final class Settings
{
	private static final Hashtable values = new Hashtable();

	static {
		// Pairs: each even index is an id and the next entry is its default value.
		String[] defaults = { "2", "0", "10", "login.icq.com:5190", "11", "", "12", "", "27", "", "64", "0",
			"130", "false", "137", "true", "142", "true", "164", "false", "170", "false" };
		for (int i = 0; i < defaults.length; i += 2)
			set(Integer.parseInt(defaults[i]), defaults[i + 1]);
	}

	static void load(MIDlet midlet)
	{
		// Only ids that have a default can be overridden, because load walks the keys already
		// present.
		for (Enumeration ids = values.keys(); ids.hasMoreElements();) {
			Integer id = (Integer) ids.nextElement();
			String value = midlet.getAppProperty("Setting-" + id);
			if (value != null)
				values.put(id, value);
		}
	}

	static void set(int id, String value)
	{
		values.put(new Integer(id), value);
	}

	public static String getString(int id)
	{
		return (String) values.get(new Integer(id));
	}

	public static int getInt(int id)
	{
		// A value that is not a number, such as an empty string, makes parseInt throw.
		return Integer.parseInt(getString(id));
	}

	public static boolean getBoolean(int id)
	{
		// Only the exact text "true" counts as true.
		return "true".equals(getString(id));
	}

	public static int getChoice(int id)
	{
		return getInt(id);
	}
}
