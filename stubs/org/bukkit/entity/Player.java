// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends LivingEntity implements CommandSender {
	private final String name;
	private boolean op, sneaking;
	private int foodLevel = 20;
	private ItemStack itemInHand;
	private final Inventory inventory = new Inventory(36);
	private Inventory openInventory;

	public Player(Location location, String name) {
		super(location, EntityType.PLAYER);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Prints to standard output; Bukkit's Player sends the message to the player's client.
	 */
	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + message);
	}

	// an operator holds every permission, others none
	public boolean hasPermission(String node) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack itemInHand) {
		this.itemInHand = itemInHand;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void openInventory(Inventory inventory) {
		openInventory = inventory;
	}

	// null while no inventory is open
	public Inventory getOpenInventory() {
		return openInventory;
	}

	public void closeInventory() {
		if (openInventory != null) {
			getWorld().getServer().getPluginManager().callEvent(new InventoryCloseEvent(this));
			openInventory = null;
		}
	}
}
