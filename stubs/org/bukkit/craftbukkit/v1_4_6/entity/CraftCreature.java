// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.craftbukkit.v1_4_6.entity;

import net.minecraft.server.v1_4_6.EntityCreature;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class CraftCreature extends LivingEntity {
	private final EntityCreature handle = new EntityCreature(this);
	private LivingEntity target;

	public CraftCreature(Location location, EntityType type) {
		super(location, type);
	}

	public EntityCreature getHandle() {
		return handle;
	}

	public LivingEntity getTarget() {
		return target;
	}

	public void setTarget(LivingEntity target) {
		this.target = target;
	}
}
