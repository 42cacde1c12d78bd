// Stand-in for the elib plug-in (and the Vault behind it), see README: only what Pet calls.
package eco;

import java.util.Hashtable;

/**
 * Balances by player name, 0 for a new name.
 */
public class Eco {
	private final Hashtable<String, Double> balances = new Hashtable<String, Double>();

	public double get(String name) {
		Double balance = balances.get(name);
		return balance == null ? 0 : balance;
	}

	public void del(String name, double amount) {
		balances.put(name, get(name) - amount);
	}

	// the host's way to fund a player
	public void add(String name, double amount) {
		balances.put(name, get(name) + amount);
	}
}
