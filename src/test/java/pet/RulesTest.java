/*
 * Checks the refusals, limits and edge cases behind the features in JobsTest through the same Host
 * calls. Each test sets config overrides so that a rule shows up in a single message or number.
 * The tests read the printed replies, the wolves, the Pet.db row and the elib balance, and some
 * sleep before further ticks so that timed waits can pass.
 */
package pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import elib.Elib;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Test;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class RulesTest extends Host {

	/**
	 * Puts the whole output in the failure message so a wrong reply shows what was printed.
	 */
	void refuses(String line, String message) {
		String out = run(line);
		assertTrue(line + " gave " + out, out.contains(message));
	}

	@Test
	public void commandsRefuse() throws Exception {
		// petCost 50 makes adopting cost money, so funding 60 leaves the balance of 10 read from
		// elib's Eco; backCost 2 makes one held item too few to call the pet back.
		start("petCost: 50", "backCost: 2");
		refuses("Bob /pet get Rex", "[to Bob] Failed: You have no permission.");
		refuses("/pet get Rex", "[to console] Only players can do that.");
		refuses("Bob /pet info", "[to Bob] Failed: You have no pet.");
		run("/op Alice", "/op Carol");
		// Alice is op but unfunded here, so the money check fails before the name is looked at.
		refuses("Alice /pet get Rex", "A pet costs 50, and you have less.");
		run("Alice !money 60", "Carol !money 60");
		refuses("Alice /pet get ThisNameIsTooLong", "A name has at most 12 letters.");
		refuses("Alice /pet get Rex", "You adopted a pet.");
		assertEquals(10, ((Elib) server.getPluginManager().getPlugin("elib")).getEco().get("Alice"), 0);
		refuses("Alice /pet get Max", "Failed: You already have a pet.");
		refuses("Carol /pet get Rex", "Failed: That name is taken.");
		refuses("Alice /pet rename Rex Rex", "Failed: That is the same name.");
		refuses("Alice /pet info Max", "Failed: No pet has that name.");
		refuses("/pet infoP Zed", "Failed: That player never played here.");
		refuses("/pet infoP Bob", "Failed: That player has no pet.");
		refuses("Alice /pet give Rex x", "Failed: That is not a number.");
		refuses("Alice /pet guide 0", "Failed: The amount must be above 0.");
		refuses("Alice /pet mode Rex 3", "Failed: The mode is 0, 1 or 2.");
		refuses("Bob /pet mode Rex 1", "[to Bob] Failed: You have no permission.");
		refuses("Alice /pet confirm", "Failed: Nothing to confirm.");
		run("Alice !sneak", "Alice !hold 352 1");
		refuses("Alice !swing", "Failed: Not enough items in your hand.");
		// Once the pet is dead, the same gesture asks for the revive items instead.
		wolf().damage(20, null);
		refuses("Alice !swing", "Failed: Hold the items that revive your pet.");
	}

	@Test
	public void needsElib() throws Exception {
		// Built by hand without elib, so enabling Pet fails and lists the plugins it needs; the
		// join and 100 ticks that follow pass as long as nothing is thrown.
		server = new Server(tmp.getRoot());
		JavaPlugin pet = server.loadPlugin("plugin.yml");
		server.getPluginManager().enablePlugin(pet);
		assertTrue(out.toString().contains("[Pet] Enabling failed!Plugins needed:elib,Vault."));
		server.join(server.player("Alice"));
		ticks(100);
	}

	@Test
	public void foodIsClampedAndSavedInBatches() throws Exception {
		// Food reaches Pet.db only in batches: after the heal the row still reads 30, the next
		// click's row reads 20, and clicks that fill the pet to 30 of 30 leave the row at 20 until
		// 20 ticks run.
		start("maxFood.init: 30", "saveDataPerFood: 50", "saveDataPerMills: 1000");
		run("/op Alice", "Alice /pet get Rex");
		player("Alice").setHealth(16);
		player("Alice").setFoodLevel(10);
		run("Alice !hold 353", "Alice !sneak", "Alice !click", "Alice !hold 320");
		assertEquals("30", db("select food from pet"));
		assertFalse(run("Alice !click").contains("full"));
		assertEquals("20", db("select food from pet"));
		assertTrue(run("Alice !click", "/pet info Rex").contains("[to Alice] Rex: I am full!"));
		assertTrue(run("Alice !click", "/pet info Rex").contains("food 30/30"));
		assertTrue(out.toString().contains("[to Alice] Rex: I am too full!"));
		assertEquals("20", db("select food from pet"));
		ticks(20);
		assertEquals("30", db("select food from pet"));
	}

	@Test
	public void autoReviveCountsDown() throws Exception {
		// Rex reaches level 1 and reports a 1-second wait, while Bob's level-0 pet, with Bob no
		// longer op, only gets a tip; after 300 ms the stored reborn is between 1 and 1000, and
		// 1400 ms in all bring Rex back.
		start("baseTime: 300", "increaseTime: 1000", "autoRebornCheck: 50");
		run("/op Alice", "Alice /pet get Rex", "Alice /pet give Rex 100", "/op Bob", "Bob /pet get Max");
		player("Bob").setOp(false);
		ticks(1);
		wolves().get(1).damage(20, null);
		assertTrue(out.toString().contains("[to Bob] Tip: Your pet died."));
		wolf().damage(20, null);
		assertTrue(out.toString().contains("[to Alice] Your pet died. It comes back in 1 seconds."));
		Thread.sleep(300);
		ticks(1);
		int left = Integer.parseInt(db("select reborn from pet where name='Rex' and dead=0"));
		assertTrue("" + left, left > 0 && left <= 1000);
		Thread.sleep(1100);
		assertTrue(run("!wait 1").contains("[to Alice] Your pet is alive again."));
		assertEquals(1, wolves().size());
	}

	@Test
	public void statsGrowAtTheirLevels() throws Exception {
		// initExp 10 and addExp 0 make every level cost 10, so each give of 10 is one level, up to
		// maxLevel 4; chance 100 makes each stat grow whenever due, and attack stops at its max of
		// 4.
		start("initExp: 10", "addExp: 0", "maxLevel: 4", "maxHealth.chance: 100", "attack.chance: 100",
				"attack.max: 4", "attack.add: 5");
		run("/op Alice", "Alice /pet get Rex");
		assertTrue(run("Alice /pet give Rex 10").contains("Attack unlocked"));
		assertFalse(run("Alice /pet give Rex 10").contains("+"));
		assertTrue(run("Alice /pet give Rex 10").contains("Tip: MaxHealth+2 Attack+1"));
		run("Alice /pet give Rex 10", "Alice /pet give Rex 10");
		String info = run("/pet info Rex");
		assertTrue(info, info.contains("level 4, exp 10/10, health 22/22*, restore 1*, attack 4*, miss 5*"));
	}

	@Test
	public void packKeepsEnchantmentsAndIsRebuiltWhenItGrows() throws Exception {
		// pack.level 1 with chance 100 grows the pack as the level rises; the pack opens with 9
		// slots, and the enchanted sword in its last slot must survive the growth unchanged.
		start("initExp: 10", "addExp: 0", "pack.level: 1", "pack.chance: 100");
		run("/op Alice", "Alice /pet get Rex", "Alice /pet give Rex 10", "Alice /pet give Rex 10");
		run("Alice !hold 54", "Alice !click");
		Player alice = player("Alice");
		ItemStack sword = new ItemStack(276, 1);
		sword.addUnsafeEnchantment(Enchantment.getByName("DAMAGE_ALL"), 10);
		alice.getOpenInventory().setItem(8, sword);
		run("Alice /pet give Rex 10");
		// Growing the pack closes the open view, so it is reopened to see the 18 slots.
		assertNull(alice.getOpenInventory());
		run("Alice !click");
		assertEquals(18, alice.getOpenInventory().getSize());
		assertEquals(sword.serialize(), alice.getOpenInventory().getItem(8).serialize());
	}

	@Test
	public void petsAreKeptAcrossARestart() throws Exception {
		start();
		// The rename, the exp and the mode all go into the row, so the whole info line must match
		// after a restart; a pet dead at a restart stays dead until revived with items.
		run("/op Alice", "Alice /pet get Rex", "Alice /pet rename Rex Max", "Alice /pet give Max 100",
				"Alice /pet mode Max 2");
		String info = run("/pet info Max");
		assertTrue(info.contains("Max (owner Alice, peace mode): level 1"));
		restart();
		assertEquals(info, run("/pet info Max"));
		wolf().damage(20, null);
		restart();
		assertTrue(wolves().isEmpty());
		assertTrue(run("Alice !sneak", "Alice !hold 352 5", "Alice !swing").contains("Your pet is alive again."));
	}

	@Test
	public void ownerHitsHurtWithoutCancelHurtAndAHungryPetTakesNoTarget() throws Exception {
		// cancelHurt false lets the owner's hit take 1 health, hurtShowMessage false hides the
		// complaint, and with maxFood 0 the pet takes no target after the owner attacks.
		start("cancelHurt: false", "hurtShowMessage: false", "maxFood.init: 0");
		run("/op Alice", "Alice /pet get Rex");
		String out = run("Alice !hit", "/pet info Rex");
		assertTrue(out.contains("health 19/20") && !out.contains("Ouch"));
		run("Alice !zombie", "Alice !attack");
		assertNull(wolf().getTarget());
	}

	@Test
	public void missDodgesEveryHitAt100() throws Exception {
		// miss 100 makes the pet dodge a 50-point hit entirely, leaving it at full health.
		start("miss.init: 100");
		run("/op Alice", "Alice /pet get Rex");
		wolf().damage(50, null);
		assertFalse(wolf().isDead());
		assertTrue(run("/pet info Rex").contains("health 20/20"));
	}

	@Test
	public void attackModeTakesTheNearestMonsterAndDropsAFarOne() throws Exception {
		// One tick a step: the first picks the zombie at 3 over the one at 9, the next drops it
		// once it is moved to -20, and only the tick after that takes the far one.
		start("checkAttack: 50", "attackMoveMulti: 1", "attackMaxDistance: 5");
		run("/op Alice", "Alice /pet get Rex", "Alice /pet mode Rex 1");
		World world = wolf().getWorld();
		LivingEntity far = (LivingEntity) world.spawnEntity(new Location(world, 9, 64, 0), EntityType.ZOMBIE);
		LivingEntity near = (LivingEntity) world.spawnEntity(new Location(world, 3, 64, 0), EntityType.ZOMBIE);
		ticks(1);
		assertSame(near, wolf().getTarget());
		near.teleport(new Location(world, -20, 64, 0));
		ticks(1);
		assertNull(wolf().getTarget());
		ticks(1);
		assertSame(far, wolf().getTarget());
	}
}
