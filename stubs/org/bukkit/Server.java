// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * One world; players are made by name and kept while they are offline.
 */
public class Server {
	private final File pluginFolder;
	private final World world = new World(this);
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Set<String> played = new HashSet<String>();
	private final List<Player> online = new ArrayList<Player>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();

	// the names that have joined, one a line, kept across runs
	private final File playedFile;

	public Server(File folder) {
		pluginFolder = new File(folder, "plugins");
		playedFile = new File(folder, "players.txt");
		try {
			if (playedFile.exists()) {
				played.addAll(Files.readAllLines(playedFile.toPath(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public List<World> getWorlds() {
		return Collections.singletonList(world);
	}

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[online.size()]);
	}

	// the online player of exactly that name
	public Player getPlayer(String name) {
		for (Player p : online) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		final boolean joined = played.contains(name);
		return new OfflinePlayer() {
			public boolean hasPlayedBefore() {
				return joined;
			}
		};
	}

	public Inventory createInventory(Player holder, int size, String title) {
		return new Inventory(size);
	}

	// the host's part from here on

	// a plug-in made from its main class, its plugin file in plugins/
	public JavaPlugin loadPlugin(String name, String main) throws Exception {
		return pluginManager.loadPlugin(new File(pluginFolder, name + ".jar"), name, main);
	}

	// a plug-in loaded from the plugin.yml that its classes bring: name, main class and commands
	public JavaPlugin loadPlugin(String description) throws Exception {
		Map<?, ?> desc = (Map<?, ?>) new Yaml().load(getClass().getClassLoader().getResourceAsStream(description));
		JavaPlugin plugin = loadPlugin((String) desc.get("name"), (String) desc.get("main"));
		for (Object command : ((Map<?, ?>) desc.get("commands")).keySet()) {
			commands.put(command.toString(), plugin);
		}
		return plugin;
	}

	// a command line, without its slash, goes to the plug-in that declares the command
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		String name = words[0].toLowerCase();
		JavaPlugin plugin = commands.get(name);
		if (plugin == null || !plugin.isEnabled()) {
			sender.sendMessage("Unknown command.");
			return false;
		}
		return plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	// the player of that name, made at the world's spawn when first named
	public Player player(String name) {
		Player p = players.get(name);
		if (p == null) {
			p = new Player(new Location(world, 0, 64, 0), name);
			players.put(name, p);
		}
		return p;
	}

	public void join(Player p) {
		if (played.add(p.getName())) {
			try {
				playedFile.getParentFile().mkdirs();
				Files.write(playedFile.toPath(), Collections.singletonList(p.getName()), StandardCharsets.UTF_8,
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		online.add(p);
		world.getEntities().add(p);
		pluginManager.callEvent(new PlayerJoinEvent(p));
	}

	// a kick fires PlayerKickEvent before PlayerQuitEvent
	public void quit(Player p, boolean kick) {
		if (kick) {
			pluginManager.callEvent(new PlayerKickEvent(p));
		}
		pluginManager.callEvent(new PlayerQuitEvent(p));
		online.remove(p);
		world.getEntities().remove(p);
	}
}
