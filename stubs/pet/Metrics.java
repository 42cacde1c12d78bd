// Stand-in for the plug-in statistics client (see README): its statistics server can't be had, so it sends nothing.
package pet;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
	public Metrics(Plugin plugin) throws IOException {
	}

	public boolean start() {
		return true;
	}
}
