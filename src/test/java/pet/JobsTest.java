/*
 * Drives each player-facing feature of Pet end to end through Host. start writes config.yml with
 * the given overrides and boots the server, and run feeds command and action lines and returns
 * what was printed. The assertions then read the printed text, the live tamed wolves, the Pet.db
 * row and the files in the plugin folder. Most tests first adopt Rex for Alice, and their expected
 * numbers come from the shipped config.yml defaults unless start overrides them.
 */
package pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

/**
 * One test a job, in the order of the jobs.
 */
public class JobsTest extends Host {

	/**
	 * Grants op first because a plain player has no permission to adopt, as commandsRefuse shows;
	 * after this Alice owns exactly one tamed wolf named Rex.
	 */
	String adopt() {
		return run("/op Alice", "Alice /pet get Rex");
	}

	@Test
	public void startAndStop() throws Exception {
		assertTrue(start().contains("[Pet] Pet enabled."));
		for (String name : new String[] { "config.yml", "en.yml", "Pet.db", "pack" }) {
			assertTrue(name, new File(folder, name).exists());
		}
		assertEquals(0, new File(folder, "guide.yml").length());
		adopt();
		Wolf old = wolf();
		// restart disables and re-enables the same plugin instance, so the old wolf must die and a
		// new one be spawned from the stored row; a count of exactly one shows it was neither left
		// behind nor doubled.
		String log = restart();
		assertTrue(log.contains("[Pet] Pet disabled.") && log.contains("[Pet] Pet enabled."));
		assertTrue(old.isDead());
		assertNotSame(old, wolf());
		assertEquals(1, wolves().size());
	}

	@Test
	public void help() throws Exception {
		start();
		String out = run("/pet", "/pet ?", "Alice /pet what now");
		// Counts the headings by splitting: the bare command, the ? argument and an unknown
		// subcommand from a player each print the help once, giving four pieces and a count of 3.
		assertEquals(3, out.split("Pet commands:").length - 1);
		assertTrue(out.contains("[to Alice] /pet get <name> - adopt a pet wolf"));
	}

	@Test
	public void adoptsAPet() throws Exception {
		start();
		assertTrue(adopt().contains("[to Alice] You adopted a pet."));
		assertEquals("Alice", wolf().getOwner().getName());
		// The row is expected with dead=1 while the pet lives; revivesForItems and
		// autoReviveCountsDown read other values for a pet that died.
		assertEquals("Alice", db("select owner from pet where name='Rex' and dead=1"));
	}

	@Test
	public void showsInfo() throws Exception {
		start();
		adopt();
		String info = "Rex (owner Alice, follow mode): level 0, exp 0/100, health 20/20, restore 0, attack 2";
		assertTrue(run("Alice /pet info").contains("[to Alice] " + info));
		assertTrue(run("Alice /pet info Rex").contains("[to Alice] " + info));
		// The console form takes a player name, not a pet name, and its reply starts with a line
		// break before the same info text.
		assertTrue(run("/pet infoP Alice").contains("[to console] \n" + info));
		// Clicking while holding item 340 gives the same info text as the command.
		assertTrue(run("Alice !hold 340", "Alice !click").contains(info));
		assertTrue(run("Bob /pet info Rex").contains("[to Bob] Failed: You have no permission."));
	}

	@Test
	public void renames() throws Exception {
		start();
		adopt();
		assertTrue(run("Alice /pet rename Rex Max").contains("The pet is now called Max."));
		// Clicking with item 339 asks for a name in chat; the next chat line becomes the name and
		// is not broadcast, which is why no "<Alice>" appears.
		assertTrue(run("Alice !hold 339", "Alice !click").contains("Say the new name in chat."));
		String out = run("Alice Bolt", "!wait 1");
		assertTrue(out.contains("The pet is now called Bolt.") && !out.contains("<Alice>"));
		assertEquals("Bolt", db("select name from pet"));
		// A second prompt is cancelled by a swing, after which chat goes out as normal again,
		// shown by the "<Alice> Spot" line.
		run("Alice !click");
		assertTrue(run("Alice !swing").contains("Cancelled."));
		assertTrue(run("Alice Spot").contains("<Alice> Spot"));
	}

	@Test
	public void setsTheMode() throws Exception {
		start();
		adopt();
		// Modes are numbered 0 follow, 1 attack and 2 peace, as the replies here and in
		// petsAreKeptAcrossARestart show; the click with item 280 switches to peace.
		assertTrue(run("Alice /pet mode Rex 1").contains("Your pet is now in attack mode."));
		assertTrue(run("Alice !hold 280", "Alice !click").contains("Your pet is now in peace mode."));
		String out = run("/pet mode Rex 0");
		// When the console changes another player's pet, both the console and the owner get a
		// message.
		assertTrue(out.contains("[to console] The pet of Alice is now in follow mode."));
		assertTrue(out.contains("[to Alice] The console put your pet in follow mode."));
		assertEquals("0", db("select mode from pet"));
	}

	@Test
	public void deletes() throws Exception {
		start();
		adopt();
		// A pending delete is dropped by a swing or by quitting, so a later confirm has nothing to
		// act on; only the console's del followed by confirm removes the wolf and the row.
		assertTrue(run("Alice /pet del Rex", "Alice !swing").contains("Cancelled."));
		assertTrue(run("Alice /pet del Rex", "Alice !quit", "Alice /pet confirm").contains("Nothing to confirm."));
		assertTrue(run("/pet del Rex").contains("Type /pet confirm to delete the pet."));
		String out = run("/pet confirm");
		assertTrue(out.contains("[to console] You deleted the pet of Alice."));
		assertTrue(out.contains("[to Alice] The console deleted your pet."));
		assertTrue(wolves().isEmpty());
		assertNull(db("select name from pet"));
	}

	@Test
	public void gainsExpAndLevels() throws Exception {
		start();
		adopt();
		// At level 0 the pet needs 100 exp, so 120 gives level 1 with 20 left; the zombie kill
		// below brings the stored exp to 50, so the kill is worth 30, the amount
		// attacksInAttackMode also expects.
		String out = run("Alice /pet give Rex 120");
		assertTrue(out.contains("Your pet reached level 1!"));
		assertTrue(out.contains("Tip: MaxHealth unlocked Attack unlocked MaxFood unlocked"));
		assertTrue(out.contains("The pet of Alice, Rex, got 120 exp."));
		World world = wolf().getWorld();
		LivingEntity zombie = (LivingEntity) world.spawnEntity(new Location(world, 1, 64, 0), EntityType.ZOMBIE);
		// The zombie keeps 3 health so that one hit kills it, and the row then shows attack 3, up
		// from the 2 that showsInfo prints at level 0.
		zombie.setHealth(3);
		zombie.damage(1, wolf());
		assertTrue(zombie.isDead());
		assertEquals("1 50 3", db("select level||' '||exp||' '||attack from pet"));
	}

	@Test
	public void givesGuideBooks() throws Exception {
		start();
		assertTrue(run("Alice /pet guide").contains("Here is your free guide."));
		assertTrue(run("Alice /pet guide").contains("You already took your free guide."));
		// After the free guide, an op may ask for an amount; slot 0 holds item 387 and slot 1 a
		// stack of 3.
		run("/op Alice", "Alice /pet guide 3");
		ItemStack[] books = { player("Alice").getInventory().getItem(0), player("Alice").getInventory().getItem(1) };
		assertEquals(387, books[0].getTypeId());
		assertEquals(3, books[1].getAmount());
	}

	@Test
	public void callsThePetBack() throws Exception {
		start();
		adopt();
		Wolf wolf = wolf();
		// Moving the wolf away makes the call-back visible: afterwards it stands exactly on
		// Alice's spot, distance 0.
		wolf.teleport(new Location(wolf.getWorld(), 50, 64, 50));
		// Sneaking, holding 3 of item 352 and swinging spends one item, leaving 2 in hand.
		String out = run("Alice !sneak", "Alice !hold 352 3", "Alice !swing");
		assertTrue(out.contains("1 items were taken.") && out.contains("Your pet came back to you."));
		assertEquals(2, player("Alice").getItemInHand().getAmount());
		assertEquals(0, wolf.getLocation().distance(player("Alice").getLocation()), 0);
		// With the entity gone, the same swing brings a live wolf instead of moving the removed
		// one.
		wolf.remove();
		run("Alice !swing");
		assertFalse(wolf().isDead());
	}

	@Test
	public void revivesForItems() throws Exception {
		start();
		adopt();
		// Alice loses op before the death and regains it to revive; the restart in between spawns
		// no wolf for the dead pet.
		player("Alice").setOp(false);
		wolf().damage(20, null);
		restart();
		assertTrue(wolves().isEmpty());
		player("Alice").setOp(true);
		// Reviving takes all 5 held items, emptying the hand, and the row then reads dead=1 and
		// reborn=0.
		String out = run("Alice !sneak", "Alice !hold 352 5", "Alice !swing");
		assertTrue(out.contains("5 items were taken.") && out.contains("Your pet is alive again."));
		assertNull(player("Alice").getItemInHand());
		assertEquals(1, wolves().size());
		assertEquals("1 0", db("select dead||' '||reborn from pet"));
	}

	@Test
	public void revivesItself() throws Exception {
		// The 150 ms sleep outlasts the baseTime of 100, so the next run line brings the pet back.
		start("baseTime: 100", "autoRebornCheck: 50");
		adopt();
		ticks(1);
		wolf().damage(20, null);
		Thread.sleep(150);
		assertTrue(run("!wait 1").contains("[to Alice] Your pet is alive again."));
		assertEquals(1, wolves().size());
	}

	@Test
	public void eats() throws Exception {
		// Feeding adds 20 and leaves 120 of a cap of 150, so the pet held 100 before eating.
		start("maxFood.start: 150");
		adopt();
		run("Alice /pet give Rex 100");
		assertTrue(run("Alice !hold 320", "Alice !click").contains("[to Alice] Your pet ate 20 food."));
		assertTrue(run("/pet info Rex").contains("food 120/150"));
		assertEquals("120", db("select food from pet"));
	}

	@Test
	public void healsTheOwner() throws Exception {
		// With maxFood 30 the heal raises Alice from 16 to 20 health and from 10 to 15 food and
		// the pet reports hunger; at full health a second click fails.
		start("maxFood.init: 30");
		adopt();
		Player alice = player("Alice");
		alice.setHealth(16);
		alice.setFoodLevel(10);
		String out = run("Alice !hold 353", "Alice !sneak", "Alice !click");
		assertTrue(out.contains("Your pet healed you.") && out.contains("Rex: I am hungry!"));
		assertEquals(20, alice.getHealth());
		assertEquals(15, alice.getFoodLevel());
		assertTrue(run("Alice !click").contains("Failed: Nothing to heal."));
	}

	@Test
	public void healsTheOwnerByItself() throws Exception {
		// The first automatic heal covers all 15 missing health and leaves the pet at 25 of 100
		// food; a second hurt soon after gets no heal, while after the 250 ms sleep, past
		// autoHealCd 200, only 5 of the 14 is healed.
		start("healCheck: 50", "autoHealCd: 200");
		adopt();
		assertTrue(run("Alice !hurt 15", "!wait 1").contains("Your pet healed you by 15."));
		assertEquals(20, player("Alice").getHealth());
		assertTrue(run("/pet info Rex").contains("food 25/100"));
		assertFalse(run("Alice !hurt 14", "!wait 1").contains("healed"));
		Thread.sleep(250);
		assertTrue(run("!wait 1").contains("Your pet healed you by 5."));
	}

	@Test
	public void carriesAPack() throws Exception {
		start();
		adopt();
		// Before the pack is unlocked, clicking with item 54 reports no pack; giving 100 and then
		// 150 exp raises the level enough for it.
		assertTrue(run("Alice !hold 54", "Alice !click").contains("Your pet has no pack."));
		run("Alice /pet give Rex 100", "Alice /pet give Rex 150");
		run("Alice !click", "Alice !put 264 7", "Alice !close");
		Player alice = player("Alice");
		// Closing saves the pack as a file per owner, and after a restart it reopens with 9 slots
		// and the 7 items still in slot 0.
		assertTrue(new File(folder, "pack/pack-Alice.yml").exists());
		assertTrue(run("Bob !hold 54", "Bob !click").contains("[to Bob] Failed: Only the owner opens the pack."));
		restart();
		run("Alice !click");
		assertEquals(9, alice.getOpenInventory().getSize());
		assertEquals(7, alice.getOpenInventory().getItem(0).getAmount());
	}

	@Test
	public void fights() throws Exception {
		// With critic 100, multi 1.5 and attack 4 a boosted hit deals 4 × 1.5 = 6; of two hits in
		// a row only one deals 6 and the other 1, so 20 becomes 13, and after 10 ticks another 6
		// leaves 7.
		start("critic.init: 100", "multi.init: 1.5", "attack.init: 4");
		adopt();
		Wolf wolf = wolf();
		LivingEntity zombie = (LivingEntity) wolf.getWorld().spawnEntity(wolf.getLocation(), EntityType.ZOMBIE);
		zombie.damage(1, wolf);
		zombie.damage(1, wolf);
		assertEquals(20 - 6 - 1, zombie.getHealth());
		ticks(10);
		zombie.damage(1, wolf);
		assertEquals(7, zombie.getHealth());
		// Hits from Bob and from Alice each take 1 health, and only the owner's hit draws a
		// complaint; the check accepts either reply.
		assertTrue(run("Bob !hit", "/pet info Rex").contains("health 19/20"));
		String out = run("Alice !hit", "/pet info Rex");
		assertTrue(out.contains("health 19/20") && (out.contains("Rex: Ouch!") || out.contains("Rex: Why me?")));
		wolf.damage(19, zombie);
		assertTrue(wolf.isDead());
		// The dead wolf is revived with items in peace mode, and after Alice's attack line the new
		// wolf has no target.
		run("Alice /pet mode Rex 2", "Alice !hold 352 5", "Alice !sneak", "Alice !swing", "Alice !attack");
		assertNull(wolf().getTarget());
	}

	@Test
	public void attacksInAttackMode() throws Exception {
		start("checkAttack: 50", "attackMoveMulti: 1", "attackInterval: 500", "attack.init: 10");
		adopt();
		// With attackMoveMulti 1 the wolf is moved right onto the zombie it targets; attack 10
		// takes 20 down to 10, the zombie dies within the next 20 ticks, and 30 exp is stored.
		run("Alice /pet mode Rex 1", "Alice !zombie", "!wait 1");
		LivingEntity zombie = wolf().getTarget();
		assertEquals(0, zombie.getLocation().distance(wolf().getLocation()), 0);
		run("!wait 1");
		assertEquals(10, zombie.getHealth());
		run("!wait 20");
		assertTrue(zombie.isDead());
		assertEquals("30", db("select exp from pet"));
	}

	@Test
	public void restoresAndConsumes() throws Exception {
		// restore 1 brings health from 18 back to 19 within 20 ticks; with addConsumeSit 0 a
		// sitting pet keeps 2 of 2 food, while standing with addConsumeWalk 100 it loses 1 over
		// 100 ticks and announces hunger within the next 100.
		start("restore.init: 1", "addConsumeWalk: 100", "addConsumeSit: 0", "maxFood.init: 2");
		adopt();
		run("Bob !hit", "Bob !hit");
		assertTrue(run("!wait 20", "/pet info Rex").contains("health 19/20"));
		wolf().setSitting(true);
		assertTrue(run("!wait 80", "/pet info Rex").contains("food 2/2"));
		wolf().setSitting(false);
		assertTrue(run("!wait 100", "/pet info Rex").contains("food 1/2"));
		assertTrue(run("!wait 100").contains("[to Alice] Rex: I am hungry!"));
	}

	@Test
	public void joinsAndLeaves() throws Exception {
		start();
		adopt();
		// The wolf leaves with its owner and returns on join; a tamed stray spawned while Alice is
		// away is killed when she next joins, so she still has exactly one wolf.
		run("Alice !quit");
		assertTrue(wolves().isEmpty());
		run("Alice !join");
		assertEquals(1, wolves().size());
		run("Alice !kick");
		Wolf stray = (Wolf) player("Alice").getWorld().spawnEntity(player("Alice").getLocation(), EntityType.WOLF);
		stray.setTamed(true);
		run("Alice !join");
		assertTrue(stray.isDead());
		assertEquals(1, wolves().size());
	}
}
