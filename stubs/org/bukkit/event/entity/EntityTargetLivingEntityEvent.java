// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

// asks whether the entity may take a living entity as its target
public class EntityTargetLivingEntityEvent extends EntityEvent {
	public EntityTargetLivingEntityEvent(Entity entity) {
		super(entity);
	}
}
