// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Server server;
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final List<Registered> handlers = new ArrayList<Registered>();

	public PluginManager(Server server) {
		this.server = server;
	}

	// the host's part: a plug-in made from its main class, as the server loads it from its file
	public JavaPlugin loadPlugin(File file, String name, String main) throws Exception {
		JavaPlugin plugin = (JavaPlugin) Class.forName(main).newInstance();
		plugin.initialize(server, name, file);
		plugins.put(name, plugin);
		return plugin;
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void enablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(true);
	}

	// its listeners go with it
	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
		for (Iterator<Registered> it = handlers.iterator(); it.hasNext();) {
			if (it.next().plugin == plugin) {
				it.remove();
			}
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.getAnnotation(EventHandler.class) != null) {
				handlers.add(new Registered(listener, plugin, method));
			}
		}
	}

	/**
	 * Runs every handler whose parameter is the event's class or a superclass of it, by priority
	 * from LOWEST to MONITOR; within a priority those for the event's own class go first. A
	 * cancelled event skips the handlers with ignoreCancelled.
	 */
	public void callEvent(Event event) {
		List<Registered> registered = new ArrayList<Registered>(handlers);
		for (EventPriority priority : EventPriority.values()) {
			for (Class<?> c = event.getClass(); c != Event.class; c = c.getSuperclass()) {
				for (Registered r : registered) {
					EventHandler h = r.method.getAnnotation(EventHandler.class);
					if (h.priority() != priority || r.method.getParameterTypes()[0] != c
							|| (h.ignoreCancelled() && event.isCancelled())) {
						continue;
					}
					try {
						r.method.invoke(r.listener, event);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	private static class Registered {
		final Listener listener;
		final Plugin plugin;
		final Method method;

		Registered(Listener listener, Plugin plugin, Method method) {
			this.listener = listener;
			this.plugin = plugin;
			this.method = method;
		}
	}
}
