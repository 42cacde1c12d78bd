// The start: the host's part of the CraftBukkit 1.4.6 server stand-in (see README). It loads
// elib and Pet, then drives them from the lines of standard input.
package org.bukkit.craftbukkit;

import elib.Elib;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main {
	// marks the end of input
	private static final String END = new String();

	/**
	 * The server in the folder (default server/), with elib registered and Pet loaded from its
	 * plugin.yml, both enabled.
	 */
	public static Server start(File folder) throws Exception {
		Server server = new Server(folder);
		JavaPlugin elib = server.loadPlugin("elib", "elib.Elib");
		JavaPlugin pet = server.loadPlugin("plugin.yml");
		server.getPluginManager().enablePlugin(elib);
		server.getPluginManager().enablePlugin(pet);
		return server;
	}

	/**
	 * Ticks 20 times a second while lines come in, never while one is handled; at the end of
	 * input Pet is disabled.
	 */
	public static void main(String[] args) throws Exception {
		Server server = start(new File(args.length > 0 ? args[0] : "server"));
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
					for (String line; (line = in.readLine()) != null;) {
						lines.put(line);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lines.add(END);
			}
		};
		reader.setDaemon(true);
		reader.start();
		long next = System.currentTimeMillis() + 50;
		int wait = 0;
		while (true) {
			String line = wait > 0 ? null
					: lines.poll(Math.max(0, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (line == END) {
				break;
			}
			if (line != null) {
				try {
					wait = handle(server, line);
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			}
			Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
			next += 50;
			server.getScheduler().tick();
			if (wait > 0) {
				wait--;
			}
		}
		server.getPluginManager().disablePlugin(server.getPluginManager().getPlugin("Pet"));
	}

	/**
	 * Handles one line and gives the ticks to wait before the next is read.
	 */
	public static int handle(Server server, String line) {
		PluginManager pm = server.getPluginManager();
		String[] w = line.trim().split(" +");
		if (w[0].isEmpty()) {
			return 0;
		} else if (w[0].equals("!wait")) {
			return Integer.parseInt(w[1]);
		} else if (w[0].equals("/op")) {
			server.player(w[1]).setOp(true);
			return 0;
		} else if (w[0].startsWith("/")) {
			server.dispatchCommand(server.getConsoleSender(), line.trim().substring(1));
			return 0;
		}
		Player p = server.player(w[0]);
		String rest = line.trim().substring(w[0].length()).trim();
		boolean leaving = rest.equals("!quit") || rest.equals("!kick");
		if (server.getPlayer(p.getName()) == null) {
			if (leaving) {
				return 0;
			}
			server.join(p);
		}
		World world = p.getWorld();
		String act = w.length > 1 ? w[1] : "";
		if (rest.startsWith("/")) {
			server.dispatchCommand(p, rest.substring(1));
		} else if (!rest.startsWith("!")) {
			AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, rest);
			pm.callEvent(e);
			if (!e.isCancelled()) {
				System.out.println("<" + p.getName() + "> " + rest);
			}
		} else if (leaving) {
			server.quit(p, act.equals("!kick"));
		} else if (act.equals("!sneak") || act.equals("!stand")) {
			p.setSneaking(act.equals("!sneak"));
		} else if (act.equals("!hold")) {
			p.setItemInHand(stack(w));
		} else if (act.equals("!put")) {
			if (p.getOpenInventory() != null) {
				p.getOpenInventory().addItem(stack(w));
			}
		} else if (act.equals("!close")) {
			p.closeInventory();
		} else if (act.equals("!swing")) {
			pm.callEvent(new PlayerAnimationEvent(p));
		} else if (act.equals("!click")) {
			Wolf wolf = nearest(p, Wolf.class);
			if (wolf != null) {
				pm.callEvent(new PlayerInteractEntityEvent(p, wolf));
			}
		} else if (act.equals("!hit")) {
			Wolf wolf = nearest(p, Wolf.class);
			if (wolf != null) {
				wolf.damage(1, p);
			}
		} else if (act.equals("!hurt")) {
			p.damage(Integer.parseInt(w[2]), null);
		} else if (act.equals("!zombie")) {
			Location l = p.getLocation();
			world.spawnEntity(new Location(world, l.getX() + 2, l.getY(), l.getZ()), EntityType.ZOMBIE);
		} else if (act.equals("!attack")) {
			Monster monster = nearest(p, Monster.class);
			if (monster != null) {
				monster.damage(1, p);
				// each of her tamed wolves is asked to take the monster as its target
				for (Entity e : new ArrayList<Entity>(world.getEntities())) {
					if (e instanceof Wolf && ((Wolf) e).isTamed() && ((Wolf) e).getOwner() == p) {
						EntityTargetLivingEntityEvent event = new EntityTargetLivingEntityEvent(e);
						pm.callEvent(event);
						if (!event.isCancelled()) {
							((Wolf) e).setTarget(monster);
						}
					}
				}
			}
		} else if (act.equals("!money")) {
			((Elib) pm.getPlugin("elib")).getEco().add(p.getName(), Double.parseDouble(w[2]));
		} else if (!act.equals("!join")) {
			System.out.println("Unknown line: " + line);
		}
		return 0;
	}

	// the stack of a line's item id and amount, 1 when it is left out
	private static ItemStack stack(String[] w) {
		return new ItemStack(Integer.parseInt(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
	}

	// the entity of that kind nearest to the player, or null
	private static <T extends Entity> T nearest(Player p, Class<T> kind) {
		T found = null;
		for (Entity e : p.getWorld().getEntities()) {
			if (kind.isInstance(e) && (found == null || e.getLocation().distance(p.getLocation()) < found
					.getLocation().distance(p.getLocation()))) {
				found = kind.cast(e);
			}
		}
		return found;
	}
}
