// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.plugin.PluginManager;

public class LivingEntity extends Entity {
	private int health = 20;

	public LivingEntity(Location location, EntityType type) {
		super(location, type);
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getMaxHealth() {
		return 20;
	}

	/**
	 * Fires the damage event (by source, when there is one) and applies its damage unless it is
	 * cancelled; at 0 health the entity dies and leaves the world.
	 */
	public void damage(int amount, Entity source) {
		PluginManager pm = getWorld().getServer().getPluginManager();
		EntityDamageEvent e = source == null ? new EntityDamageEvent(this, amount)
				: new EntityDamageByEntityEvent(source, this, amount);
		pm.callEvent(e);
		if (e.isCancelled() || isDead()) {
			return;
		}
		health = Math.max(0, health - e.getDamage());
		if (health == 0) {
			pm.callEvent(new EntityDeathEvent(this));
			remove();
		}
	}
}
