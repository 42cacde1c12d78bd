// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
	public void sendMessage(String message) {
		System.out.println("[to console] " + message);
	}

	public String getName() {
		return "CONSOLE";
	}
}
