// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	// 387 is the written book
	static final int BOOK = 387;

	private final int type;
	private int amount;
	private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();
	private ItemMeta meta;

	public ItemStack(int type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public int getTypeId() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void addUnsafeEnchantment(Enchantment enchantment, int level) {
		enchantments.put(enchantment, level);
	}

	public ItemMeta getItemMeta() {
		if (meta == null) {
			meta = type == BOOK ? new BookMeta() : new ItemMeta();
		}
		// The same meta object comes back on every call, so edits apply without setItemMeta;
		// Bukkit's getItemMeta gives a copy.
		return meta;
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta;
		return true;
	}

	@Override
	public ItemStack clone() {
		ItemStack is = new ItemStack(type, amount);
		is.enchantments.putAll(enchantments);
		// The copy shares this meta, unlike Bukkit's clone, which copies it.
		is.meta = meta;
		return is;
	}

	// type, amount and the enchantments as name to level
	public Map<String, Object> serialize() {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("type", type);
		values.put("amount", amount);
		if (!enchantments.isEmpty()) {
			Map<String, Integer> names = new LinkedHashMap<String, Integer>();
			for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
				names.put(e.getKey().getName(), e.getValue());
			}
			values.put("enchantments", names);
		}
		return values;
	}

	// type and amount; the caller puts the enchantments back
	public static ItemStack deserialize(Map<String, Object> args) {
		return new ItemStack((Integer) args.get("type"), (Integer) args.get("amount"));
	}
}
