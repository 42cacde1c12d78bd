// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_4_6.entity.CraftCreature;

public class Wolf extends CraftCreature {
	private Player owner;
	private boolean tamed, sitting;

	public Wolf(Location location) {
		super(location, EntityType.WOLF);
	}

	public Player getOwner() {
		return owner;
	}

	public void setOwner(Player owner) {
		this.owner = owner;
	}

	public boolean isTamed() {
		return tamed;
	}

	public void setTamed(boolean tamed) {
		this.tamed = tamed;
	}

	public boolean isSitting() {
		return sitting;
	}

	public void setSitting(boolean sitting) {
		this.sitting = sitting;
	}
}
