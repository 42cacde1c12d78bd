// Stand-in for the Minecraft server's creature (see README): its navigation is plain path finding.
package net.minecraft.server.v1_4_6;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class EntityCreature {
	private final Entity bukkitEntity;
	private final Navigation navigation = new Navigation();

	public EntityCreature(Entity bukkitEntity) {
		this.bukkitEntity = bukkitEntity;
	}

	public Navigation getNavigation() {
		return navigation;
	}

	public class Navigation {
		// moves the creature to the point; there are no blocks in the way
		public boolean a(double x, double y, double z, float speed) {
			return bukkitEntity.teleport(new Location(bukkitEntity.getWorld(), x, y, z));
		}
	}
}
