// Stand-in for the elib plug-in (and the Vault behind it), see README: only what Pet calls.
package elib;

import eco.Eco;

import format.Format;

import org.bukkit.plugin.java.JavaPlugin;

import per.Per;

/**
 * The plug-in named elib: it hands out one Format, one Eco and one Per.
 */
public class Elib extends JavaPlugin {
	private final Format f = new Format();
	private final Eco eco = new Eco();
	private final Per per = new Per(this);

	public Format getF() {
		return f;
	}

	public Eco getEco() {
		return eco;
	}

	public Per getPer() {
		return per;
	}
}
