// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private Location location;
	private final EntityType type;
	private boolean dead;

	public Entity(Location location, EntityType type) {
		this.location = location;
		this.type = type;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public EntityType getType() {
		return type;
	}

	public boolean isDead() {
		return dead;
	}

	// the entity leaves its world for good
	public void remove() {
		dead = true;
		getWorld().getEntities().remove(this);
	}

	public boolean teleport(Location to) {
		location = to;
		return true;
	}

	public boolean teleport(Entity to) {
		return teleport(to.getLocation());
	}

	// the other entities of this world inside the box x, y, z around this one
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> list = new ArrayList<Entity>();
		for (Entity e : getWorld().getEntities()) {
			Location l = e.getLocation();
			if (e != this && Math.abs(l.getX() - location.getX()) <= x
					&& Math.abs(l.getY() - location.getY()) <= y
					&& Math.abs(l.getZ() - location.getZ()) <= z) {
				list.add(e);
			}
		}
		return list;
	}
}
