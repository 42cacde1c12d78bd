// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.configuration.file;

import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
	public abstract void load(String file) throws IOException, InvalidConfigurationException;

	public abstract void save(String file) throws IOException;
}
