// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_4_6.entity.CraftCreature;

public class Monster extends CraftCreature {
	public Monster(Location location, EntityType type) {
		super(location, type);
	}
}
