// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
