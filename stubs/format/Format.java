// Stand-in for the elib plug-in (and the Vault behind it), see README: only what Pet calls.
package format;

import java.util.Hashtable;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Message patterns by plug-in, read from its language file; {0}, {1}... are filled in.
 */
public class Format {
	private final Hashtable<String, YamlConfiguration> patterns = new Hashtable<String, YamlConfiguration>();

	public void register(String pn, String languageFile, int search) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(languageFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		patterns.put(pn, config);
	}

	public String f(String pn, String key, String arg) {
		return f(pn, key, new String[] { arg });
	}

	// & turns into the colour sign, while \& stays a plain &; a missing key gives the key
	public String f(String pn, String key, String[] args) {
		String s = patterns.get(pn).getString(key, key);
		s = s.replace("\\&", "\0").replace("&", "\u00A7").replace("\0", "&");
		for (int i = 0; i < args.length; i++) {
			s = s.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return s;
	}
}
