// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Wolf;

public class World {
	private final Server server;
	// every entity in the world, players included while they are online
	private final List<Entity> entities = new ArrayList<Entity>();

	public World(Server server) {
		this.server = server;
	}

	public Server getServer() {
		return server;
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public List<LivingEntity> getLivingEntities() {
		List<LivingEntity> list = new ArrayList<LivingEntity>();
		for (Entity e : entities) {
			if (e instanceof LivingEntity) {
				list.add((LivingEntity) e);
			}
		}
		return list;
	}

	public Entity spawnEntity(Location loc, EntityType type) {
		Entity e = type == EntityType.WOLF ? new Wolf(loc) : new Monster(loc, type);
		entities.add(e);
		return e;
	}
}
