// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private File file;
	private File dataFolder;
	private Logger logger;
	private boolean enabled;

	// the host's part: the plug-in file's folder plus the name is the data folder
	public final void initialize(Server server, String name, File file) {
		this.server = server;
		this.name = name;
		this.file = file;
		dataFolder = new File(file.getParentFile(), name);
		logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		// Records go straight to standard output with the name prefix, unlike Bukkit, whose
		// plug-in logger hands them to the server's logger.
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println("[" + getName() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public String getName() {
		return name;
	}

	public Logger getLogger() {
		return logger;
	}

	public Server getServer() {
		return server;
	}

	protected File getFile() {
		return file;
	}

	public void saveDefaultConfig() {
		saveResource("config.yml", false);
	}

	// copies a resource of the plug-in's classpath into the data folder, keeping a file that is there
	public void saveResource(String path, boolean replace) {
		File out = new File(dataFolder, path);
		InputStream in = getClass().getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
		}
		try {
			// An existing file with replace false is skipped silently here, unlike Bukkit, which
			// logs a warning that it already exists.
			if (replace || !out.exists()) {
				out.getParentFile().mkdirs();
				Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			in.close();
		} catch (IOException e) {
			logger.severe("Could not save " + out + ": " + e);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}
}
