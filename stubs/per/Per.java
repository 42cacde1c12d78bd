// Stand-in for the elib plug-in (and the Vault behind it), see README: only what Pet calls.
package per;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks the player; an offline player holds nothing, as there is no permission plug-in to ask.
 */
public class Per {
	private final JavaPlugin plugin;

	public Per(JavaPlugin plugin) {
		this.plugin = plugin;
	}

	public boolean has(Player p, String node) {
		return p.hasPermission(node);
	}

	public boolean has(String name, String node) {
		Player p = plugin.getServer().getPlayer(name);
		return p != null && has(p, node);
	}
}
