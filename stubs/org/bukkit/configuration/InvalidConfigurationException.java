// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidConfigurationException(Throwable cause) {
		super(cause);
	}
}
