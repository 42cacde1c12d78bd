// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.entity;

public enum EntityType {
	PLAYER(null), WOLF("Wolf"), ZOMBIE("Zombie"), SKELETON("Skeleton"), SPIDER("Spider"), CREEPER("Creeper");

	private final String name;

	EntityType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
