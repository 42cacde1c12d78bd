// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class InventoryCloseEvent extends PlayerEvent {
	public InventoryCloseEvent(Player player) {
		super(player);
	}
}
