// Stand-in for the CraftBukkit 1.4.6 server (see README), with only the members that are called.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public class Enchantment {
	private static final Map<String, Enchantment> byName = new HashMap<String, Enchantment>();
	static {
		for (String name : new String[] { "DAMAGE_ALL", "DURABILITY", "DIG_SPEED", "PROTECTION_ENVIRONMENTAL" }) {
			byName.put(name, new Enchantment(name));
		}
	}

	private final String name;

	private Enchantment(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static Enchantment getByName(String name) {
		return byName.get(name);
	}
}
