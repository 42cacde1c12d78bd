/*
 * Runs a pet wolf system for a Bukkit server. Each player may own one named wolf, and the wolf's
 * level, stats, food, mode and death state are kept in Info objects and in a database table; a pet
 * can also have its own inventory, saved to YAML files. onEnable reads the config and language
 * files and loads every pet row into playerHash (owner to pet name) and infoHash (pet name to
 * Info), then registers the event handlers and six repeating timers. Commands, events and timers
 * change Info in memory and send update statements through dao, and food changes are batched in
 * foodChangeHash until SaveFood or onDisable writes them. Live wolf entities are linked to pets
 * through wolfHash and info.wolf, and join, leave, die, back and reborn keep those links in step.
 */
package pet;

import eco.Eco;

import elib.Elib;

import format.Format;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import net.minecraft.server.v1_4_6.EntityCreature;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_4_6.entity.CraftCreature;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import per.Per;

public class Pet extends JavaPlugin implements Listener {

	static final BlockFace upFace = BlockFace.UP;
	static final BlockFace downFace = BlockFace.DOWN;
	static final BlockFace eastFace = BlockFace.EAST;
	static final BlockFace southFace = BlockFace.SOUTH;
	static final BlockFace westFace = BlockFace.WEST;
	static final BlockFace northFace = BlockFace.NORTH;

	/**
	 * Delay in milliseconds for the per-wolf damage window in wolfDamageAndKill. It is divided by
	 * 50 to get ticks, so 500 gives 10 ticks.
	 */
	int FIX = 500;

	Logger log;
	String pn;
	Server server;
	PluginManager pm;
	BukkitScheduler scheduler;

	// files
	String filePath;

	// data about language
	int search;

	// data about dao
	Dao dao;

	// data about config
	FileConfiguration config;

	// data about languages
	Hashtable<Integer, String> hash;

	// data about plugins
	Elib elib;
	Eco eco;
	Per per;
	Format f;

	// data about bukkit
	String packFilePath;
	Plugin plugin;
	Random r;

	// data about permission
	String per_pet_getGuideBook;
	String per_pet_create;
	String per_pet_changeName_self;
	String per_pet_changeName_other;
	String per_pet_back;
	String per_pet_reborn;
	String per_pet_autoReborn;
	String per_pet_showInfo_self;
	String per_pet_showInfo_other;
	String per_pet_giveExp;
	String per_pet_del_self;
	String per_pet_del_other;
	String per_pet_mode_self;
	String per_pet_mode_other;

	// data about config
	boolean clearOnStart;
	int petCost;
	int backCost;
	boolean fullHealthOnUpgrade;
	boolean fullFoodOnUpgrade;
	int maxLevel;
	int maxLength;
	int petRebornCost;
	int costItemId;
	/**
	 * autoRebornCheck, saveDataPerMills, healCheck, checkAttack and attackInterval are read as
	 * milliseconds and divided by 50 when they are used as scheduler ticks.
	 */
	int autoRebornCheck;
	int baseTime;
	int increaseTime;
	int maxHealth_init;
	int maxHealth_startLevel;
	int maxHealth_start;
	int maxHealth_max;
	int maxHealth_level;
	int maxHealth_chance;
	int maxHealth_add;
	int attack_init;
	int attack_startLevel;
	int attack_start;
	int attack_max;
	int attack_level;
	int attack_chance;
	int attack_add;
	int miss_init;
	int miss_startLevel;
	int miss_start;
	int miss_max;
	int miss_level;
	int miss_chance;
	int miss_add;
	int restore_init;
	int restore_startLevel;
	int restore_start;
	int restore_max;
	int restore_level;
	int restore_chance;
	int restore_add;
	int critic_init;
	int critic_startLevel;
	int critic_start;
	int critic_max;
	int critic_level;
	int critic_chance;
	int critic_add;
	int maxFood_init;
	int maxFood_startLevel;
	int maxFood_start;
	int maxFood_max;
	int maxFood_level;
	int maxFood_chance;
	int maxFood_add;
	int pack_init;
	int pack_startLevel;
	int pack_start;
	int pack_max;
	int pack_level;
	int pack_chance;
	int pack_add;
	String guideDisplay;
	String guideAuthor;
	List<String> guideList;
	List<String> pageList;
	double multi_init;
	int multi_startLevel;
	double multi_start;
	double multi_max;
	int multi_level;
	int multi_chance;
	double multi_add;
	boolean cancelHurt;
	boolean hurtShowMessage;
	List<String> hurtMessage;
	int addConsumeWalk;
	int addConsumeSit;
	int addConsumeAttack;
	int addFoodZombie;
	int addFoodChicken;
	int addFoodChicken1;
	int addFoodPig;
	int addFoodPig1;
	int addFoodCow;
	int addFoodCow1;
	int openPackItem;
	boolean openShift;
	int healCheck;
	int autoHealCd;
	int healDistance;
	int minHealHealth;
	int healNeedFoodPer;
	int healFoodNeedFoodPer;
	int healToolItemId;
	boolean healShift;
	boolean freeFirst;
	boolean clearOnJoin;
	int checkAttack;
	int checkRangeX;
	int checkRangeY;
	int checkRangeZ;
	int checkMode;
	int attackInterval;
	double attackRange;
	float attackMoveSpeed;
	int attackMoveMulti;
	int attackMaxDistance;
	String language;
	String guide;
	int initExp;
	int addExp;
	boolean upgradeTip;
	int saveDataPerFood;
	int saveDataPerMills;
	int changeModeItem;
	int changeNameItem;
	int showInfoItem;

	// data about mobs
	Hashtable<String, Integer> expHash;

	// data about pets
	Hashtable<Wolf, String> wolfHash;
	/**
	 * Pet name to the sum of absolute food changes not yet written. changeFood writes at once when
	 * the sum reaches saveDataPerFood, and SaveFood writes the rest on its timer.
	 */
	Hashtable<String, Integer> foodChangeHash;
	/**
	 * Pet name to consumption points below 100. addConsume turns each full 100 into one food point
	 * and keeps the remainder here.
	 */
	Hashtable<String, Integer> foodConsumeHash;

	// data about info
	Hashtable<String, String> playerHash;
	/**
	 * Pet name to its Info. playerHash, declared above, maps each owner to a single pet name, so
	 * an owner holds at most one pet at a time.
	 */
	Hashtable<String, Info> infoHash;

	// data about packs
	Hashtable<String, Inventory> packHash;

	// data about operations
	Hashtable<Player, String> renameHash;
	/**
	 * Command sender to the pet name waiting for /pet confirm. renameHash above holds a player's
	 * pending rename under the pet's current name. Both are dropped on an arm swing, a quit or a
	 * kick.
	 */
	Hashtable<CommandSender, String> delHash;

	// data about attack
	Hashtable<Wolf, Boolean> banHash;
	/**
	 * Wolves inside the attackInterval cooldown after a hit from CheckAttack. banHash above holds
	 * wolves inside the FIX window of wolfDamageAndKill. Delayed CanAttack and Check tasks remove
	 * the entries.
	 */
	Hashtable<Wolf, Boolean> attackHash;

	// data about heal
	Hashtable<String, Long> healHash;

	@Override
	public void onEnable() {

		// initial pet
		initBasic();

		// When elib is missing or the config fails to load, enabling stops here and the maps,
		// listener and timers are never set up. onDisable tests packHash to detect this case.
		if (!initConfig()) {
			return;
		}

		loadData();

		plugin = this;
		packFilePath = filePath + "pack" + File.separator;
		r = new Random();
		foodChangeHash = new Hashtable<String, Integer>();
		foodConsumeHash = new Hashtable<String, Integer>();
		wolfHash = new Hashtable<Wolf, String>();
		renameHash = new Hashtable<Player, String>();
		delHash = new Hashtable<CommandSender, String>();
		banHash = new Hashtable<Wolf, Boolean>();
		attackHash = new Hashtable<Wolf, Boolean>();
		packHash = new Hashtable<String, Inventory>();
		healHash = new Hashtable<String, Long>();

		// add plugin events
		pm.registerEvents(this, this);

		// add plugin tasks
		// attack
		scheduler.scheduleSyncRepeatingTask(this, new CheckAttack(),
				checkAttack / 50, checkAttack / 50);

		// reborn
		scheduler.scheduleSyncRepeatingTask(this, new Time(),
				autoRebornCheck / 50, autoRebornCheck / 50);

		// save data
		scheduler.scheduleSyncRepeatingTask(this, new SaveFood(),
				saveDataPerMills / 50, saveDataPerMills / 50);

		// autoheal
		scheduler.scheduleSyncRepeatingTask(this, new AutoHeal(),
				healCheck / 50, healCheck / 50);

		// restore
		scheduler.scheduleSyncRepeatingTask(this, new Restore(), 20, 20);

		// consume
		scheduler.scheduleSyncRepeatingTask(this, new Consume(), 100, 100);

		// The timers above turn millisecond settings into ticks at 50 ms each, so checkAttack 1000
		// gives a period of 20 ticks. Restore runs every 20 ticks and Consume every 100. Tamed
		// wolves are cleared before the join loop, so the wolves spawned for players already
		// online are kept.
		checkClearOnStart();

		// Players already online, as after a reload, get their wolves and packs as if they had
		// just joined.
		for (Player p : server.getOnlinePlayers()) {
			join(p);
		}

		// If Metrics fails to start, the error is ignored and enabling continues.
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
		}

		log.info(hash.get(0));
	}

	@Override
	public void onDisable() {
		scheduler.cancelAllTasks();
		// The maps and language lines are null when enabling stopped at initConfig.
		if (packHash == null) {
			dao.close();
			return;
		}
		// Food changes below saveDataPerFood are written before the database closes.
		new SaveFood().run();
		dao.close();
		// closePack writes pack files and not the table, so it can run after dao is closed.
		closePack();

		log.info(hash.get(1));

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		String cn = cmd.getName();
		Player p = null;
		if (sender instanceof Player) {
			p = (Player) sender;
		}

		// pet
		if (cn.equalsIgnoreCase("pet")) {

			if (args.length != 1 || !args[0].equals("?")) {
				if (args.length == 1) {
					if (args[0].equalsIgnoreCase("confirm")) {
						if (!delHash.containsKey(sender)) {
							sender.sendMessage(f.f(pn, "fail", hash.get(50)));
							return true;
						}
						del(sender);
						return true;
					} else if (args[0].equalsIgnoreCase("info")) {
						if (p == null) {
							sender.sendMessage(hash.get(8));
						} else {
							// The one-argument info shows the caller's own pet, which is found
							// through playerHash.
							if (!playerHash.containsKey(p.getName())) {
								p.sendMessage(f.f(pn, "fail", hash.get(12)));
							} else {
								showInfo(sender, playerHash.get(p.getName()));
							}
						}
						return true;
					} else if (args[0].equalsIgnoreCase("guide")) {
						if (p == null) {
							sender.sendMessage(hash.get(8));
						} else {
							getFirstFree(p);
						}
						return true;
					}
				} else if (args.length == 2) {
					if (args[0].equalsIgnoreCase("get")) {
						if (p == null) {
							sender.sendMessage(hash.get(8));
						} else {
							create(p, args[1]);
						}
						return true;
					} else if (args[0].equalsIgnoreCase("info")) {
						if (!infoHash.containsKey(args[1])) {
							sender.sendMessage(f.f(pn, "fail", hash.get(27)));
							return true;
						}
						showInfo(sender, args[1]);

						return true;
					} else if (args[0].equalsIgnoreCase("infoP")) {
						// infoP looks a pet up by owner name. The owner must have played before
						// and must own a pet.
						if (!server.getOfflinePlayer(args[1]).hasPlayedBefore()) {
							sender.sendMessage(f.f(pn, "fail", hash.get(28)));
							return true;
						}
						if (!playerHash.containsKey(args[1])) {
							sender.sendMessage(f.f(pn, "fail", hash.get(29)));
							return true;
						}
						showInfo(sender, playerHash.get(args[1]));

						return true;
					} else if (args[0].equalsIgnoreCase("del")) {
						if (!infoHash.containsKey(args[1])) {
							sender.sendMessage(f.f(pn, "fail", hash.get(27)));
							return true;
						}
						Info info = infoHash.get(args[1]);

						// Console senders skip both permission checks. A player needs the self or
						// the other delete permission, depending on who owns the pet.
						if (p != null) {
							if (info.owner.equals(p.getName())) {
								if (!per.has(p, per_pet_del_self)) {
									p.sendMessage(f.f(pn, "fail", hash.get(9)));
									return true;
								}
							} else {
								if (!per.has(p, per_pet_del_other)) {
									p.sendMessage(f.f(pn, "fail", hash.get(9)));
									return true;
								}
							}
						}
						// Nothing is removed yet. The name is staged for this sender until
						// confirm, and an arm swing by the player cancels it.
						delHash.put(sender, args[1]);
						sender.sendMessage(f.f(pn, "warn", hash.get(49)));
						return true;
					} else if (args[0].equalsIgnoreCase("guide")) {
						if (p == null) {
							sender.sendMessage(hash.get(8));
						} else {
							getGuideBook(p, args[1]);
						}
						return true;
					}
				} else if (args.length == 3) {

					// give, rename and mode each parse their arguments and check permissions
					// themselves.
					if (args[0].equalsIgnoreCase("give")) {
						giveExp(sender, args[1], args[2]);
						return true;
					} else if (args[0].equalsIgnoreCase("rename")) {
						rename(sender, args[1], args[2]);
						return true;
					} else if (args[0].equalsIgnoreCase("mode")) {
						mode(sender, args[1], args[2]);
						return true;
					}
				}
			}

			// command help
			sender.sendMessage(f.f(pn, "cmdHelpHeader", hash.get(3)));

			sender.sendMessage(f.f(pn, "cmdHelpItem",
					new String[] { hash.get(16), hash.get(17) }));
			sender.sendMessage(f.f(pn, "cmdHelpItem",
					new String[] { hash.get(4), hash.get(5) }));
			sender.sendMessage(f.f(pn, "cmdHelpItem",
					new String[] { hash.get(47), hash.get(48) }));
			sender.sendMessage(f.f(pn, "cmdHelpItem",
					new String[] { hash.get(42), hash.get(43) }));
			sender.sendMessage(f.f(pn, "cmdHelpItem",
					new String[] { hash.get(60), hash.get(61) }));
			sender.sendMessage(f.f(pn, "cmdHelpItem",
					new String[] { hash.get(45), hash.get(46) }));
			sender.sendMessage(f.f(pn, "cmdHelpItem",
					new String[] { hash.get(25), hash.get(26) }));
			sender.sendMessage(f.f(pn, "cmdHelpItem",
					new String[] { hash.get(56), hash.get(57) }));
		}

		return true;
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void playerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		join(p);
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void playerQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		leave(p);
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void playerKick(PlayerKickEvent e) {
		Player p = e.getPlayer();
		leave(p);
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
	public void playerAnimation(PlayerAnimationEvent e) {
		Player p = e.getPlayer();

		// operation cancel
		if (renameHash.containsKey(p) || delHash.containsKey(p)) {
			renameHash.remove(p);
			delHash.remove(p);

			p.sendMessage(f.f(pn, "fail", hash.get(24)));
			return;
		}

		// Sneaking with costItemId in hand revives a dead pet, or calls back a living one. The
		// swing is cancelled whenever that item is held, even when the player has no pet.
		if (p.isSneaking()) {
			ItemStack is = p.getItemInHand();
			if (is != null && is.getTypeId() == costItemId) {

				// reborn
				if (playerHash.containsKey(p.getName())) {
					Info info = infoHash.get(playerHash.get(p.getName()));
					if (info.dead) {
						reborn(p);
					} else {
						back(p);
					}
				}
				e.setCancelled(true);
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void playerInteract(PlayerInteractEntityEvent e) {
		Player p = e.getPlayer();
		if (e.getRightClicked() instanceof Wolf) {
			Wolf wolf = (Wolf) e.getRightClicked();
			// Only tracked pet wolves react. The item checks below run in order and the first
			// matching id wins, so if two configured ids are equal, the earlier action takes the
			// click.
			if (wolfHash.containsKey(wolf)) {
				String name = wolfHash.get(wolf);
				ItemStack is = p.getItemInHand();
				// An empty hand counts as id 0. The heal tool acts only when healShift is set and
				// the player sneaks. Otherwise its id falls through to the later checks.
				int id = 0;
				if (is != null) {
					id = is.getTypeId();
				}

				// heal
				if (id == healToolItemId && healShift && p.isSneaking()) {
					heal(p, name);
					e.setCancelled(true);
					return;
				}

				// change name
				if (id == changeNameItem) {
					Info info = infoHash.get(name);
					if (info.owner.equals(p.getName())) {
						if (!per.has(p, per_pet_changeName_self)) {
							p.sendMessage(f.f(pn, "fail", hash.get(9)));
							return;
						}
					} else {
						if (!per.has(p, per_pet_changeName_other)) {
							p.sendMessage(f.f(pn, "fail", hash.get(9)));
							return;
						}
					}

					// The pet's current name is stored, so the player's next chat line becomes the
					// new name in playerChat.
					renameHash.put(p, info.name);
					p.sendMessage(f.f(pn, "tip", hash.get(19)));
					e.setCancelled(true);
					return;
				}

				// show info
				if (id == showInfoItem) {
					showInfo(p, name);
					e.setCancelled(true);
					return;
				}

				// change mode
				if (id == changeModeItem) {
					mode(p, name);
					e.setCancelled(true);
					return;
				}

				// open pack
				if (id == openPackItem) {
					// The pack opens when the sneaking state matches openShift: while sneaking if
					// it is true, while standing if it is false.
					if (openShift && p.isSneaking()
							|| (!openShift && !p.isSneaking())) {
						openPack(p, name);
						e.setCancelled(true);
						return;
					}
				}

				// add food
				if (infoHash.containsKey(name)) {
					int amount = 0;
					// Each listed item id maps to one configured food amount. Other ids leave the
					// amount at zero, and a configured amount of zero or less adds nothing.
					switch (id) {
					case 319:
						amount = addFoodPig;
						break;
					case 320:
						amount = addFoodPig1;
						break;
					case 365:
						amount = addFoodChicken;
						break;
					case 366:
						amount = addFoodChicken1;
						break;
					case 363:
						amount = addFoodCow;
						break;
					case 364:
						amount = addFoodCow1;
						break;
					case 367:
						amount = addFoodZombie;
						break;
					default:
						break;
					}
					if (amount > 0) {
						changeFood(name, amount);
					}
				}
			}
		}
	}

	/**
	 * Runs on the async chat thread. The player's next line is taken as the new pet name and
	 * cancelled, so it is not broadcast. The rename runs on the main thread, as the timers do.
	 */
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void playerChat(AsyncPlayerChatEvent e) {
		final Player p = e.getPlayer();
		final String msg = e.getMessage();
		if (renameHash.containsKey(p)) {
			e.setCancelled(true);
			final String old = renameHash.get(p);
			// rename checks existence, permission, length and duplicates again on the main thread,
			// where infoHash and the database are changed everywhere else.
			scheduler.scheduleSyncDelayedTask(this, new Runnable() {
				@Override
				public void run() {
					rename(p, old, msg);
				}
			}, 0);
			// The entry is removed on the chat thread right away. A second line typed before the
			// task runs is therefore not cancelled and is broadcast.
			renameHash.remove(p);
			return;
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void wolfDamageAndKill(EntityDamageByEntityEvent e) {

		// damage mobs
		if (e.getEntity() instanceof LivingEntity
				&& e.getDamager() instanceof Wolf) {
			Wolf wolf = (Wolf) e.getDamager();
			if (wolfHash.containsKey(wolf)) {
				String name = wolfHash.get(wolf);
				Info info = infoHash.get(name);
				if (info == null) {
					return;
				}

				// check attack
				if (banHash.containsKey(wolf)) {
					return;
				}
				// A hit inside the ban window has already returned above, with the event's damage
				// left as it was. This hit opens a new window of FIX / 50 ticks, 10 with FIX at
				// 500, which Check ends.
				this.banHash.put(wolf, true);
				scheduler.scheduleSyncDelayedTask(this, new Check(wolf),
						FIX / 50);

				// add food consume
				addConsume(name, addConsumeAttack);

				// attack
				double multi = 1;
				// info.critic is a percent chance. nextInt(100) returns 0 to 99, so critic 25
				// matches 25 values and multiplies attack by info.multi. With attack 6 and multi
				// 1.5, a critical hit deals (int) 9.0 = 9.
				if (r.nextInt(100) < info.critic) {
					multi = info.multi;
				}
				int damage = (int) (multi * info.attack);
				e.setDamage(damage);

				// add exp and check upgrade
				if (damage >= ((LivingEntity) e.getEntity()).getHealth()) {
					// A hit that reaches the target's current health counts as a kill. The exp
					// comes from expHash under the entity type name, and unlisted types give none.
					addExp(name, e.getEntity().getType().getName());
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void wolfDamagedByOwner(EntityDamageByEntityEvent e) {
		if (e.getEntity() instanceof Wolf && e.getDamager() instanceof Player) {
			Wolf wolf = (Wolf) e.getEntity();
			if (wolfHash.containsKey(wolf)) {
				Info info = infoHash.get(wolfHash.get(wolf));
				if (info == null) {
					return;
				}

				Player p = (Player) e.getDamager();
				// Hits by the owner are zeroed when cancelHurt is set. hurtShowMessage picks one
				// random line from hurtMessage, so that list must not be empty while the option is
				// on, because nextInt(0) throws.
				if (info.owner.equals(p.getName())) {
					if (cancelHurt) {
						e.setDamage(0);
					}
					if (hurtShowMessage) {
						p.sendMessage(f.f(pn, "wolfSay", new String[] {
								wolfHash.get(wolf),
								hurtMessage.get(r.nextInt(hurtMessage.size())) }));
					}
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void wolfDamaged(EntityDamageEvent e) {
		if (!(e.getEntity() instanceof Wolf)) {
			return;
		}

		// miss
		Wolf wolf = (Wolf) e.getEntity();
		// For a tracked wolf, the health stored in Info is what counts. The event damage ends at 0
		// on every path, and the entity is given the Info value, capped at its max health.
		if (wolfHash.containsKey(wolf)) {
			Info info = infoHash.get(wolfHash.get(wolf));

			// info.miss is a percent chance to take no damage at all.
			if (r.nextInt(100) < info.miss) {
				e.setDamage(0);
				return;
			}

			info.health -= e.getDamage();
			if (info.health < 0) {
				info.health = 0;
			}

			// At zero health, die marks the pet dead and sets up revival. The entity is then
			// removed rather than killed.
			if (info.health == 0) {
				die(wolf);
				e.setDamage(0);
				wolf.remove();
				return;
			} else {
				if (info.health > wolf.getMaxHealth()) {
					wolf.setHealth(wolf.getMaxHealth());
				} else {
					wolf.setHealth(info.health);
				}
				e.setDamage(0);
			}
		}
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void wolfDead(EntityDeathEvent e) {
		if (e.getEntity() instanceof Wolf) {
			Wolf wolf = (Wolf) e.getEntity();
			// die ignores untracked wolves and pets already marked dead, so a later death event
			// for a handled pet changes nothing.
			die(wolf);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void target(EntityTargetLivingEntityEvent e) {
		if (e.getEntity() instanceof Wolf) {
			Wolf wolf = (Wolf) e.getEntity();

			if (wolfHash.containsKey(wolf)) {
				Info info = infoHash.get(wolfHash.get(wolf));
				if (info == null) {
					return;
				}
				// Mode 2, or an empty food store, stops the wolf from picking any target.
				if (info.mode == 2 || info.food <= 0) {
					e.setCancelled(true);
					return;
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void closePack(InventoryCloseEvent e) {
		// Closing any inventory saves the player's pack file whenever a pack is loaded for them,
		// whether or not the closed view was the pack.
		if (packHash.containsKey(e.getPlayer().getName())) {
			savePack(e.getPlayer().getName());
		}
	}

	private void initBasic() {
		log = getLogger();
		pn = this.getName();
		server = getServer();
		pm = server.getPluginManager();
		scheduler = server.getScheduler();

		// Data files are kept in a folder named after the plugin, next to the plugin jar.
		filePath = getFile().getParentFile().getAbsolutePath() + File.separator
				+ pn + File.separator;

		// connect database
		dao = new Dao(filePath, pn);

		// Both tables are created through dao.create before any data is read.
		createTables();

	}

	private boolean initConfig() {

		// check plugins
		if (pm.getPlugin("elib") == null) {
			log.info("Enabling failed!Plugins needed:elib,Vault.");
			return false;
		} else {
			elib = (Elib) pm.getPlugin("elib");
		}

		// bind plugins
		if (!elib.isEnabled()) {
			pm.enablePlugin(elib);
		}
		// Messages, economy and permission helpers all come from elib, which is enabled first if
		// it is not yet running.
		f = elib.getF();
		eco = elib.getEco();
		per = elib.getPer();

		// init config and get data
		saveDefaultConfig();
		// saveDefaultConfig writes config.yml only when it is missing. The file is then read by
		// path into a fresh YamlConfiguration.
		config = new YamlConfiguration();
		String temp;
		int i;
		try {
			config.load(filePath + "config.yml");

			language = config.getString("language");
			// The language file is written from the jar when missing.
			if (!new File(filePath + language).exists()) {
				saveResource(language, false);
			}

			YamlConfiguration languageConfig = new YamlConfiguration();
			languageConfig.load(filePath + language);

			// init main options
			search = languageConfig.getInt("search");

			// data read
			hash = new Hashtable<Integer, String>();
			// Language lines use the keys lang_0 to lang_<search>. An absent key leaves a gap, and
			// hash.get returns null for it.
			for (i = 0; i <= search; i++) {
				temp = languageConfig.getString("lang_" + i, null);
				if (temp != null) {
					hash.put(i, convert(temp));
				}
			}

			// set expansions
			f.register(pn, filePath + language, search);

			// get data about book
			guide = config.getString("guide");
			String bookFileConfig = filePath + guide;
			if (!new File(bookFileConfig).exists()) {
				// A missing guide file is created empty. Every book field then takes its default,
				// and getGuideBookItem sets nothing on the book.
				new File(bookFileConfig).createNewFile();
			}

			YamlConfiguration config2 = new YamlConfiguration();
			config2.load(bookFileConfig);

			guideDisplay = convert(config2.getString("guideDisplay", ""));
			guideAuthor = convert(config2.getString("guideAuthor", ""));
			guideList = config2.getStringList("guideList");
			convert(guideList);

			pageList = new ArrayList<String>();
			i = 0;
			// Pages are read from page-0 upward and stop at the first missing number, so a gap
			// drops every later page.
			while (true) {
				temp = config2.getString("page-" + i, null);

				if (temp == null) {
					break;
				}
				pageList.add(temp);
				i++;
			}
			convert(pageList);

			// get data about permission
			per_pet_getGuideBook = config.getString("per_pet_getGuideBook");
			per_pet_create = config.getString("per_pet_create");
			per_pet_changeName_self = config.getString("per_pet_changeName_self");
			per_pet_changeName_other = config.getString("per_pet_changeName_other");
			per_pet_back = config.getString("per_pet_back");
			per_pet_reborn = config.getString("per_pet_reborn");
			per_pet_autoReborn = config.getString("per_pet_autoReborn");
			per_pet_showInfo_self = config.getString("per_pet_showInfo_self");
			per_pet_showInfo_other = config.getString("per_pet_showInfo_other");
			per_pet_giveExp = config.getString("per_pet_giveExp");
			per_pet_del_self = config.getString("per_pet_del_self");
			per_pet_del_other = config.getString("per_pet_del_other");
			per_pet_mode_self = config.getString("per_pet_mode_self");
			per_pet_mode_other = config.getString("per_pet_mode_other");

			// get data about config
			clearOnStart = config.getBoolean("clearOnStart");
			petCost = config.getInt("petCost");
			backCost = config.getInt("backCost");
			fullHealthOnUpgrade = config.getBoolean("fullHealthOnUpgrade");
			fullFoodOnUpgrade = config.getBoolean("fullFoodOnUpgrade");
			maxLevel = config.getInt("maxLevel");
			maxLength = config.getInt("maxLength");
			petRebornCost = config.getInt("petRebornCost");
			costItemId = config.getInt("costItemId");
			autoRebornCheck = config.getInt("autoRebornCheck");
			baseTime = config.getInt("baseTime");
			increaseTime = config.getInt("increaseTime");
			maxHealth_init = config.getInt("maxHealth.init");
			maxHealth_startLevel = config.getInt("maxHealth.startLevel");
			maxHealth_start = config.getInt("maxHealth.start");
			maxHealth_max = config.getInt("maxHealth.max");
			maxHealth_level = config.getInt("maxHealth.level");
			maxHealth_chance = config.getInt("maxHealth.chance");
			maxHealth_add = config.getInt("maxHealth.add");
			attack_init = config.getInt("attack.init");
			attack_startLevel = config.getInt("attack.startLevel");
			attack_start = config.getInt("attack.start");
			attack_max = config.getInt("attack.max");
			attack_level = config.getInt("attack.level");
			attack_chance = config.getInt("attack.chance");
			attack_add = config.getInt("attack.add");
			miss_init = config.getInt("miss.init");
			miss_startLevel = config.getInt("miss.startLevel");
			miss_start = config.getInt("miss.start");
			miss_max = config.getInt("miss.max");
			miss_level = config.getInt("miss.level");
			miss_chance = config.getInt("miss.chance");
			miss_add = config.getInt("miss.add");
			restore_init = config.getInt("restore.init");
			restore_startLevel = config.getInt("restore.startLevel");
			restore_start = config.getInt("restore.start");
			restore_max = config.getInt("restore.max");
			restore_level = config.getInt("restore.level");
			restore_chance = config.getInt("restore.chance");
			restore_add = config.getInt("restore.add");
			critic_init = config.getInt("critic.init");
			critic_startLevel = config.getInt("critic.startLevel");
			critic_start = config.getInt("critic.start");
			critic_max = config.getInt("critic.max");
			critic_level = config.getInt("critic.level");
			critic_chance = config.getInt("critic.chance");
			critic_add = config.getInt("critic.add");
			multi_init = config.getDouble("multi.init");
			multi_startLevel = config.getInt("multi.startLevel");
			multi_start = config.getDouble("multi.start");
			multi_max = config.getDouble("multi.max");
			multi_level = config.getInt("multi.level");
			multi_chance = config.getInt("multi.chance");
			multi_add = config.getDouble("multi.add");
			maxFood_init = config.getInt("maxFood.init");
			maxFood_startLevel = config.getInt("maxFood.startLevel");
			maxFood_start = config.getInt("maxFood.start");
			maxFood_max = config.getInt("maxFood.max");
			maxFood_level = config.getInt("maxFood.level");
			maxFood_chance = config.getInt("maxFood.chance");
			maxFood_add = config.getInt("maxFood.add");
			pack_init = config.getInt("pack.init");
			pack_startLevel = config.getInt("pack.startLevel");
			pack_start = config.getInt("pack.start");
			pack_max = config.getInt("pack.max");
			pack_level = config.getInt("pack.level");
			pack_chance = config.getInt("pack.chance");
			pack_add = config.getInt("pack.add");
			saveDataPerFood = config.getInt("saveDataPerFood");
			saveDataPerMills = config.getInt("saveDataPerMills");
			changeModeItem = config.getInt("changeModeItem");
			changeNameItem = config.getInt("changeNameItem");
			showInfoItem = config.getInt("showInfoItem");
			cancelHurt = config.getBoolean("cancelHurt");
			hurtShowMessage = config.getBoolean("hurtShowMessage");
			hurtMessage = config.getStringList("hurtMessage");
			for (i = 0; i < hurtMessage.size(); i++) {
				hurtMessage.set(i, convert(hurtMessage.get(i)));
			}
			addConsumeWalk = config.getInt("addConsumeWalk");
			addConsumeSit = config.getInt("addConsumeSit");
			addConsumeAttack = config.getInt("addConsumeAttack");
			addFoodZombie = config.getInt("addFoodZombie");
			addFoodChicken = config.getInt("addFoodChicken");
			addFoodChicken1 = config.getInt("addFoodChicken1");
			addFoodPig = config.getInt("addFoodPig");
			addFoodPig1 = config.getInt("addFoodPig1");
			addFoodCow = config.getInt("addFoodCow");
			addFoodCow1 = config.getInt("addFoodCow1");
			openPackItem = config.getInt("openPackItem");
			openShift = config.getBoolean("openShift");
			healCheck = config.getInt("healCheck");
			autoHealCd = config.getInt("autoHealCd");
			healDistance = config.getInt("healDistance");
			minHealHealth = config.getInt("minHealHealth");
			healNeedFoodPer = config.getInt("healNeedFoodPer");
			healFoodNeedFoodPer = config.getInt("healFoodNeedFoodPer");
			healToolItemId = config.getInt("healToolItemId");
			healShift = config.getBoolean("healShift");
			freeFirst = config.getBoolean("freeFirst");
			clearOnJoin = config.getBoolean("clearOnJoin");
			checkAttack = config.getInt("checkAttack");
			checkRangeX = config.getInt("checkRangeX");
			checkRangeY = config.getInt("checkRangeY");
			checkRangeZ = config.getInt("checkRangeZ");
			checkMode = config.getInt("checkMode");
			attackInterval = config.getInt("attackInterval");
			attackRange = config.getDouble("attackRange");
			attackMoveSpeed = (float) config.getDouble("attackMoveSpeed");
			attackMoveMulti = config.getInt("attackMoveMulti");
			attackMaxDistance = config.getInt("attackMaxDistance");
			initExp = config.getInt("initExp");
			addExp = config.getInt("addExp");
			upgradeTip = config.getBoolean("upgradeTip");

			// Exp rewards are read as pairs name<i> and exp<i> from 0 upward, stopping at the
			// first missing name. addExp matches each name against an entity type name.
			i = 0;
			expHash = new Hashtable<String, Integer>();
			while (true) {
				temp = config.getString("name" + i, null);
				if (temp == null) {
					break;
				} else {
					expHash.put(temp, config.getInt("exp" + i));
				}
				i++;
			}
			// pack dir create
			new File(filePath + "pack").mkdirs();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}
		// Any load or parse error ends here, and onEnable stops.
		log.info("config error!");
		return false;

	}

	private void checkLoadPack(String name) {
		// Packs are built lazily, once per owner name, and an existing pack is kept as it is. A
		// pack needs an owned pet with pack above 0 and an online owner, because the player is the
		// inventory holder.
		if (packHash.containsKey(name)) {
			return;
		}
		if (playerHash.get(name) == null) {
			return;
		}
		Info info = infoHash.get(playerHash.get(name));
		if (info == null || info.pack <= 0) {
			return;
		}
		Player tar = server.getPlayer(name);
		if (tar == null) {
			return;
		}

		// info.pack is used as the inventory size. The inventory is stored in packHash and then
		// filled from the owner's file.
		Inventory inv = server.createInventory(tar, info.pack, hash.get(69));
		packHash.put(name, inv);
		loadPack(packFilePath + "pack-" + name + ".yml", inv);
	}

	@SuppressWarnings("deprecation")
	private void loadPack(String path, Inventory inv) {
		// Read and parse errors are ignored, and whatever was loaded before the error stays in the
		// inventory.
		try {
			if (!new File(path).exists()) {
				return;
			}

			// read
			YamlConfiguration configTemp = new YamlConfiguration();
			configTemp.load(path);
			MemorySection ms = null;
			MemorySection ms1 = null;
			Enchantment enchantment = null;
			// Sections are keyed by slot number, and 0 to 53 are tried whatever the inventory
			// size. Enchantments are added again by name, skipping unknown names and non-integer
			// levels. If the slot is already filled, the item goes to the first free place
			// instead.
			for (int i = 0; i <= 53; i++) {
				ms = (MemorySection) configTemp.get(String.valueOf(i));
				if (ms != null) {
					ItemStack is = ItemStack.deserialize(ms.getValues(true));
					Map<String, Object> args = ms.getValues(true);
					if (args.containsKey("enchantments")) {
						ms1 = (MemorySection) args.get("enchantments");
						for (Map.Entry<?, ?> entry : ms1.getValues(true)
								.entrySet()) {
							enchantment = Enchantment.getByName(entry.getKey()
									.toString());
							if (enchantment != null
									&& (entry.getValue() instanceof Integer)) {
								is.addUnsafeEnchantment(enchantment,
										(Integer) entry.getValue());
							}
						}
					}
					if (inv.getItem(i) == null) {
						inv.setItem(i, is);
					} else {
						inv.addItem(is);
					}
				}
			}

		} catch (IllegalArgumentException e) {
		} catch (IOException e) {
		} catch (InvalidConfigurationException e) {
		}
	}

	private void savePack(String name) {
		try {
			YamlConfiguration configTemp = new YamlConfiguration();
			Inventory inv = packHash.get(name);
			if (inv == null) {
				return;
			}
			// Each non-empty slot is written under its index, which is the layout loadPack reads.
			// The file is written whole, so slots emptied since the last save are gone from it.
			for (int i = 0; i < inv.getSize(); i++) {
				if (inv.getItem(i) != null && inv.getItem(i).getAmount() > 0) {
					configTemp.createSection(String.valueOf(i), inv.getItem(i)
							.clone().serialize());
				}
			}
			configTemp.save(packFilePath + "pack-" + name + ".yml");
		} catch (IOException e) {
		}
	}

	private void createTables() {
		// In this table dead=0 marks a dead pet and dead=1 a living one; loadData, die, create and
		// reborn all follow that rule. The reborn column holds the remaining revival delay in
		// milliseconds.
		String sql = "create table pet(name varchar(30),food integer,mode integer,owner varchar(30),level integer,exp integer,dead integer,reborn integer,maxHealth integer,restore integer,attack integer,miss integer,critic integer,multi real,maxFood integer,pack integer)";
		dao.create(sql, "pet");
		// The first table records the names that have already received the free guide book.
		sql = "create table first(name varchar(30))";
		dao.create(sql, "first");
	}

	private void loadData() {
		try {
			this.playerHash = new Hashtable<String, String>();
			this.infoHash = new Hashtable<String, Info>();

			String sql = "select * from pet";
			ResultSet rs = dao.query(sql);
			if (rs != null) {
				while (rs.next()) {
					String name = rs.getString("name");
					int mode = rs.getInt("mode");
					String owner = rs.getString("owner");
					int level = rs.getInt("level");

					int exp = rs.getInt("exp");

					boolean dead;
					if (rs.getInt("dead") == 0) {
						dead = true;
					} else {
						dead = false;
					}

					int reborn = rs.getInt("reborn");

					int maxHealth = rs.getInt("maxHealth");
					int restore = rs.getInt("restore");
					int attack = rs.getInt("attack");
					int miss = rs.getInt("miss");
					int critic = rs.getInt("critic");
					double multi = rs.getDouble("multi");
					int food = rs.getInt("food");
					int maxFood = rs.getInt("maxFood");
					int pack = rs.getInt("pack");

					// Health is not stored, so each loaded pet starts at its maxHealth. The wolf
					// entity is null until join or back creates one.
					Info info = new Info(name, food, mode, owner, level, exp,
							dead, reborn, maxHealth, maxHealth, restore,
							attack, miss, critic, multi, maxFood, pack, null);
					// If two rows have the same owner, the later row replaces the earlier one in
					// playerHash.
					playerHash.put(owner, name);
					infoHash.put(name, info);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void die(Wolf wolf) {
		String name = wolfHash.get(wolf);
		// The mapping is dropped before anything else, so later lookups of this entity find
		// nothing even when the pet was already dead.
		wolfHash.remove(wolf);
		if (name == null) {
			return;
		}
		Info info = infoHash.get(name);
		if (info.dead) {
			return;
		}

		// set info
		info.dead = true;
		info.wolf = null;

		Player tar = server.getPlayer(info.owner);
		if (tar != null && tar.getOpenInventory() != null) {
			tar.closeInventory();
		}

		// data change
		if ((tar != null && per.has(tar, per_pet_autoReborn))
				|| (tar == null && per.has(info.owner, per_pet_autoReborn))) {
			// With the auto-reborn permission, checked on the player when online and on the name
			// when not, the delay is baseTime + level * increaseTime milliseconds, never below 0.
			// baseTime 60000, increaseTime 10000 and level 3 give 90000, shown as 90 seconds. Time
			// counts this down.
			int level = info.level;
			int rebornTime = Math.max(0, baseTime + level * increaseTime);
			info.reborn = rebornTime;
			String sql = "update pet set dead=0,reborn=" + rebornTime
					+ " where name='" + escape(name) + "'";
			dao.execute(sql);

			// dead tip
			if (tar != null) {
				tar.sendMessage(f.f(pn, "deadTip", String.valueOf(rebornTime
						/ 1000)));
			}

		} else {
			// The pet stays dead after a restart, until it is revived.
			dao.execute("update pet set dead=0 where name=?", name);

			// dead tip
			if (tar != null) {
				tar.sendMessage(f.f(pn, "tip", hash.get(21)));
			}
		}
	}

	private void create(Player p, String name) {
		String sql;
		// Checks run in this order: permission, an existing pet, name length, a name already
		// taken, then eco.get against petCost. Nothing is charged until all of them pass, and
		// eco.del is skipped when petCost is 0 or less.
		if (!per.has(p, per_pet_create)) {
			p.sendMessage(f.f(pn, "fail", hash.get(9)));
			return;
		}
		if (playerHash.containsKey(p.getName())) {
			p.sendMessage(f.f(pn, "fail", hash.get(10)));
			return;
		}
		if (name.length() > maxLength) {
			p.sendMessage(f.f(pn, "nameLength", String.valueOf(maxLength)));
			return;
		}
		if (infoHash.containsKey(name)) {
			p.sendMessage(f.f(pn, "fail", hash.get(11)));
			return;
		}
		if (eco.get(p.getName()) < petCost) {
			p.sendMessage(f.f(pn, "cost", String.valueOf(petCost)));
			return;
		}

		if (petCost > 0) {
			eco.del(p.getName(), petCost);
		}

		Wolf wolf = (Wolf) p.getWorld().spawnEntity(p.getLocation(),
				EntityType.WOLF);
		wolf.setOwner(p);
		wolf.setTamed(true);

		// A new pet starts at level 0 in mode 0, with food and stats from the _init settings. Its
		// row is inserted with dead=1, which means alive.
		Info info = new Info(name, maxFood_init, 0, p.getName(), 0, 0, false,
				0, maxHealth_init, maxHealth_init, restore_init, attack_init,
				miss_init, critic_init, multi_init, maxFood_init, pack_init,
				wolf);
		wolfHash.put(wolf, name);
		playerHash.put(p.getName(), name);
		infoHash.put(name, info);

		sql = "insert into pet(name,food,mode,owner,level,exp,dead,reborn,maxHealth,restore,attack,miss,critic,multi,maxFood,pack) values('"
				+ escape(name)
				+ "',"
				+ maxFood_init
				+ ",0,'"
				+ p.getName()
				+ "',0,0,1,0,"
				+ info.maxHealth
				+ ","
				+ info.restore
				+ ","
				+ info.attack
				+ "," + info.miss + "," + info.critic + "," + info.multi + ","
				+ maxFood_init + "," + pack_init + ")";

		dao.execute(sql);

		p.sendMessage(f.f(pn, "success", hash.get(2)));
	}

	private void del(CommandSender sender) {
		String name = delHash.get(sender);
		delHash.remove(sender);
		Info info = infoHash.get(name);
		if (info == null) {
			sender.sendMessage(f.f(pn, "fail", hash.get(27)));
			return;
		}
		// The owner, pet and pack entries are dropped together, and a living wolf entity is
		// untracked and removed.
		playerHash.remove(info.owner);
		infoHash.remove(name);
		packHash.remove(info.owner);

		Wolf wolf = info.wolf;
		if (wolf != null) {
			wolfHash.remove(wolf);
			wolf.remove();
		}

		String sql = "delete from pet where name='" + escape(name) + "'";
		dao.execute(sql);

		if ((sender instanceof Player)
				&& ((Player) sender).getName().equals(info.owner)) {
			sender.sendMessage(f.f(pn, "success", hash.get(51)));
		} else {
			sender.sendMessage(f.f(pn, "delTip", info.owner));
			Player tar = server.getPlayer(info.owner);
			String from;
			if (sender instanceof Player) {
				from = ((Player) sender).getName();
			} else {
				from = hash.get(52);
			}
			if (tar != null) {
				tar.sendMessage(f.f(pn, "delTip2", from));
			}
		}
	}

	private void back(Player p) {
		if (!per.has(p, per_pet_back)) {
			p.sendMessage(f.f(pn, "fail", hash.get(9)));
			return;
		}

		String owner = p.getName();
		if (!playerHash.containsKey(owner)) {
			p.sendMessage(f.f(pn, "fail", hash.get(12)));
			return;
		}
		String name = playerHash.get(owner);
		if (!infoHash.containsKey(name)) {
			p.sendMessage(f.f(pn, "fail", hash.get(14)));
			return;
		}
		Info info = infoHash.get(name);
		Wolf wolf = info.wolf;
		if (info.dead) {
			p.sendMessage(f.f(pn, "fail", hash.get(15)));
			return;
		}

		// delete item in hand if need
		if (backCost > 0) {
			// This is reached only from playerAnimation, where the hand already holds costItemId.
			// backCost items are taken from that stack, and a hand left empty is cleared.
			ItemStack is = p.getItemInHand();
			if (is == null || is.getAmount() < backCost) {
				p.sendMessage(f.f(pn, "fail", hash.get(59)));
				return;
			}
			is.setAmount(Math.max(0, is.getAmount() - backCost));
			if (is.getAmount() <= 0) {
				p.setItemInHand(null);
			}
		}

		// get wolf
		if (wolf == null) {
			// When info.wolf is unset, the tracked entities are searched by pet name. If none is
			// found, or the one found is dead, a new tamed wolf is spawned at the owner.
			for (Wolf w : wolfHash.keySet()) {
				if (wolfHash.get(w).equals(name)) {
					wolf = w;
					info.wolf = w;
					break;
				}
			}
		}
		if (wolf == null || wolf.isDead()) {
			wolf = (Wolf) p.getWorld().spawnEntity(p.getLocation(),
					EntityType.WOLF);
			wolf.setOwner(p);
			wolf.setTamed(true);
			wolfHash.put(wolf, name);
			info.wolf = wolf;
		}

		if (backCost > 0) {
			p.sendMessage(f.f(pn, "reborn", String.valueOf(backCost)));
		}
		wolf.teleport(p);
		p.sendMessage(f.f(pn, "success", hash.get(13)));
	}

	private void reborn(Player p) {
		if (!per.has(p, per_pet_reborn)) {
			p.sendMessage(f.f(pn, "fail", hash.get(9)));
			return;
		}
		String owner = p.getName();
		if (!playerHash.containsKey(owner)) {
			p.sendMessage(f.f(pn, "fail", hash.get(12)));
			return;
		}
		String name = playerHash.get(owner);
		Info info = infoHash.get(name);
		Wolf wolf = info.wolf;
		// Revival is refused while a live wolf exists. It costs petRebornCost items of costItemId
		// from the hand, clears a hand left empty, and leaves the rest of the work to
		// reborn(name).
		if (wolf != null && !wolf.isDead()) {
			p.sendMessage(f.f(pn, "fail", hash.get(18)));
			return;
		}

		ItemStack is = p.getItemInHand();
		if (is != null) {
			if (is.getTypeId() == costItemId && is.getAmount() >= petRebornCost) {
				is.setAmount(Math.max(0, is.getAmount() - petRebornCost));
				// if amount is 0
				if (is.getAmount() <= 0) {
					p.setItemInHand(null);
				}
				p.sendMessage(f.f(pn, "reborn", String.valueOf(petRebornCost)));
				reborn(name);
				return;
			}
		}
		p.sendMessage(f.f(pn, "fail", hash.get(78)));
	}

	private void reborn(String name) {
		if (!infoHash.containsKey(name)) {
			return;
		}

		// set info
		Info info = infoHash.get(name);
		if (!info.dead) {
			return;
		}

		// Called for the owner, or by Time when the delay has run out. dead=1 marks the pet alive
		// in the table, and health is restored to maxHealth.
		String sql = "update pet set dead=1,reborn=0 where name='" + escape(name) + "'";
		dao.execute(sql);

		info.reborn = 0;
		info.dead = false;
		info.health = info.maxHealth;
		Wolf wolf = info.wolf;
		if (wolf != null) {
			wolfHash.remove(wolf);
		}

		// An offline owner gets no entity now. Because the pet is no longer marked dead, join
		// spawns its wolf when the owner returns.
		Player p = server.getPlayer(info.owner);

		// if owner is offline now
		if (p == null) {
			return;
		}

		wolf = (Wolf) p.getWorld().spawnEntity(p.getLocation(),
				EntityType.WOLF);
		wolf.setOwner(p);
		wolf.setTamed(true);
		wolfHash.put(wolf, name);
		playerHash.put(info.owner, name);

		info.wolf = wolf;
		p.sendMessage(f.f(pn, "success", hash.get(22)));
	}

	private void checkClearOnStart() {
		if (clearOnStart) {
			// With clearOnStart, every tamed wolf in every world is removed, so no tamed wolf from
			// before the start remains.
			for (World w : server.getWorlds()) {
				for (LivingEntity le : w.getLivingEntities()) {
					if (le instanceof Wolf) {
						if (((Wolf) le).isTamed()) {
							le.remove();
						}
					}
				}
			}
		}
	}

	private void join(Player p) {

		// check openInventory
		if (p.getOpenInventory() != null) {
			p.closeInventory();
		}

		// check summon
		String name = playerHash.get(p.getName());
		// A living pet gets a fresh tamed wolf at the owner. setHealth is called only when the
		// stored health is below the entity's max.
		if (name != null) {
			if (infoHash.get(name).dead) {
				return;
			}

			Wolf wolf = (Wolf) p.getWorld().spawnEntity(p.getLocation(),
					EntityType.WOLF);
			wolf.setOwner(p);
			wolf.setTamed(true);
			wolfHash.put(wolf, name);

			// check health
			int health = infoHash.get(name).health;
			if (health < wolf.getMaxHealth()) {
				wolf.setHealth(health);
			}

			infoHash.get(name).wolf = wolf;
		}

		// load packs
		checkLoadPack(p.getName());

		// clear
		if (clearOnJoin) {
			// With clearOnJoin, tamed wolves within 30 blocks on each axis that are not tracked
			// pets are removed.
			for (Entity e : p.getNearbyEntities(30, 30, 30)) {
				if (e != null && (e instanceof Wolf)) {
					if (!wolfHash.containsKey(e)) {
						if (((Wolf) e).isTamed()) {
							e.remove();
						}
					}
				}
			}
		}
	}

	private void leave(Player p) {
		renameHash.remove(p);
		delHash.remove(p);

		// The owner's wolf entity is removed and unlinked, but the Info stays in memory, so join
		// spawns a new wolf next time.
		String name = playerHash.get(p.getName());
		if (name != null) {
			Wolf wolf = infoHash.get(name).wolf;

			// remove wolf
			if (wolf != null) {
				wolfHash.remove(wolf);
				infoHash.get(name).wolf = null;
				wolf.remove();
			}
		}
	}

	private void addExp(String name, String entityName) {
		// Kills of entity types missing from expHash give no exp.
		if (entityName == null || !expHash.containsKey(entityName)) {
			return;
		}
		addExp(name, expHash.get(entityName));
	}

	private void addExp(String name, int amount) {
		Info info = infoHash.get(name);
		info.exp += amount;
		// The exp needed for the next level is initExp + level * addExp. With initExp 100, addExp
		// 50 and level 2 the need is 200. Exp 180 plus 30 makes 210, so more is 10: the pet
		// reaches level 3 and keeps 10 exp. One call raises at most one level.
		int more = info.exp - (initExp + info.level * addExp);

		// give exp
		if (more >= 0) {
			// upgrade
			if (info.level >= maxLevel) {
				// At maxLevel the call ends here, before both update statements below.
				return;
			}

			int i = 0;
			String result = "";

			info.exp = more;
			info.level++;

			int level = info.level;
			// Every stat follows the same rule. At its startLevel it is set to the start value.
			// After that, every _level levels a _chance percent roll adds up to _add without
			// passing _max. With attack startLevel 5 and level 3, the rolls come at levels 8, 11
			// and 14. A _level of 0 makes the modulo throw once the level passes startLevel.
			if (level == maxHealth_startLevel) {
				info.maxHealth = maxHealth_start;
				result += hash.get(36);
			} else {
				if (level > maxHealth_startLevel
						&& ((level - maxHealth_startLevel) % maxHealth_level) == 0
						&& (r.nextInt(100) < maxHealth_chance)) {
					i = maxHealth_max - info.maxHealth;
					i = Math.min(i, maxHealth_add);
					if (i > 0) {
						info.maxHealth += i;
						result += hash.get(30) + i;
					}
				}
			}

			// fullHealthOnUpgrade refills health only after the new maxHealth is known.
			if (fullHealthOnUpgrade) {
				info.health = info.maxHealth;
			}
			if (level == restore_startLevel) {
				info.restore = restore_start;
				result += hash.get(37);
			} else {
				if (level > restore_startLevel
						&& (level - restore_startLevel) % restore_level == 0
						&& r.nextInt(100) < restore_chance) {
					i = restore_max - info.restore;
					i = Math.min(i, restore_add);
					if (i > 0) {
						info.restore += i;
						result += hash.get(31) + i;
					}
				}
			}

			if (level == attack_startLevel) {
				info.attack = attack_start;
				result += hash.get(38);
			} else {
				if (level > attack_startLevel
						&& (level - attack_startLevel) % attack_level == 0
						&& r.nextInt(100) < attack_chance) {
					i = attack_max - info.attack;
					i = Math.min(i, attack_add);
					if (i > 0) {
						info.attack += i;
						result += hash.get(32) + i;
					}
				}
			}
			if (level == miss_startLevel) {
				info.miss = miss_start;
				result += hash.get(39);
			} else {
				if (level > miss_startLevel
						&& (level - miss_startLevel) % miss_level == 0
						&& r.nextInt(100) < miss_chance) {
					i = miss_max - info.miss;
					i = Math.min(i, miss_add);
					if (i > 0) {
						info.miss += i;
						result += hash.get(33) + i;
					}
				}
			}
			if (level == critic_startLevel) {
				info.critic = critic_start;
				result += hash.get(40);
			} else {
				if (level > critic_startLevel
						&& (level - critic_startLevel) % critic_level == 0
						&& r.nextInt(100) < critic_chance) {
					i = critic_max - info.critic;
					i = Math.min(i, critic_add);
					if (i > 0) {
						info.critic += i;
						result += hash.get(34) + i;
					}
				}
			}
			if (level == multi_startLevel) {
				info.multi = multi_start;
				result += hash.get(41);
			} else {
				if (level > multi_startLevel
						&& (level - multi_startLevel) % multi_level == 0
						&& r.nextInt(100) < multi_chance) {
					double d = multi_max - info.multi;
					d = Math.min(d, multi_add);
					// getDouble cuts the multiplier gain to two decimals before it is added.
					d = getDouble(d);
					if (d > 0) {
						info.multi += d;
						result += hash.get(35) + d;
					}
				}
			}

			if (level == maxFood_startLevel) {
				info.maxFood = maxFood_start;
				result += hash.get(64);
			} else {
				if (level > maxFood_startLevel
						&& (level - maxFood_startLevel) % maxFood_level == 0
						&& r.nextInt(100) < maxFood_chance) {
					i = maxFood_max - info.maxFood;
					i = Math.min(i, maxFood_add);
					if (i > 0) {
						info.maxFood += i;
						result += hash.get(65) + i;
					}
				}
			}

			if (fullFoodOnUpgrade) {
				info.food = info.maxFood;
			}

			if (level == pack_startLevel) {
				info.pack = pack_start;
				// reload pack
				if (packHash.containsKey(info.owner)) {
					// A loaded pack is closed, saved and built again, so the inventory takes its
					// new size and the saved items are read back into it.
					Player tar = server.getPlayer(info.owner);
					if (tar != null && tar.getOpenInventory() != null) {
						tar.closeInventory();
					}
					savePack(info.owner);
					packHash.remove(info.owner);

					checkLoadPack(info.owner);
				}

				result += hash.get(77);
			} else {
				if (level > pack_startLevel
						&& (level - pack_startLevel) % pack_level == 0
						&& r.nextInt(100) < pack_chance) {
					i = pack_max - info.pack;
					i = Math.min(i, pack_add);
					if (i > 0) {
						info.pack += i;

						// reload pack
						if (packHash.containsKey(info.owner)) {
							Player tar = server.getPlayer(info.owner);
							if (tar != null && tar.getOpenInventory() != null) {
								tar.closeInventory();
							}
							savePack(info.owner);
							packHash.remove(info.owner);

							checkLoadPack(info.owner);
						}

						result += hash.get(72) + i;
					}
				}
			}

			// save
			String sql = "update pet set " + "maxHealth=" + info.maxHealth
					+ ",restore=" + info.restore + "," + "attack=" + info.attack
					+ "," + "miss=" + info.miss + "," + "critic=" + info.critic
					+ "," + "multi=" + info.multi + ",maxFood=" + info.maxFood
					+ ",pack=" + info.pack + " where name='" + escape(name)
					+ "'";
			// All stats are written in one update. Level and exp follow in the update below, which
			// also runs when no level was gained.
			dao.execute(sql);

			// upgrade tip
			if (upgradeTip) {
				Player tar = server.getPlayer(info.owner);
				if (tar != null) {
					tar.sendMessage(f.f(pn, "upgradeTip",
							String.valueOf(info.level)));
					if (!result.isEmpty()) {
						// A leading space in the joined stat lines is dropped before the tip is
						// sent.
						if (result.charAt(0) == ' ') {
							result = result.substring(1, result.length());
						}
						tar.sendMessage(f.f(pn, "tip", result));
					}
				}
			}
		}

		// save
		String sql = "update pet set exp=" + info.exp + ",level=" + info.level
				+ " where name='" + escape(info.name) + "'";
		dao.execute(sql);
	}

	private void giveExp(CommandSender sender, String name, String s) {
		try {
			int give = Integer.parseInt(s);
			if ((sender instanceof Player)
					&& !per.has((Player) sender, per_pet_giveExp)) {
				sender.sendMessage(f.f(pn, "fail", hash.get(9)));
				return;
			}
			if (!infoHash.containsKey(name)) {
				sender.sendMessage(f.f(pn, "fail", hash.get(27)));
				return;
			}
			addExp(name, give);
			sender.sendMessage(f.f(pn, "giveExpTip",
					new String[] { infoHash.get(name).owner, name, s }));
		} catch (NumberFormatException e) {
			sender.sendMessage(f.f(pn, "fail", hash.get(44)));
		}
	}

	private void showInfo(CommandSender sender, String name) {
		if (!(name == null || !infoHash.containsKey(name))) {

			// check permission
			Info info = infoHash.get(name);
			if (sender instanceof Player) {
				Player pp = (Player) sender;
				if ((info.owner.equals(sender.getName()) && !per.has(pp,
						per_pet_showInfo_self))
						|| (!info.owner.equals(sender.getName()) && !per.has(
								pp, per_pet_showInfo_other))) {
					sender.sendMessage(f.f(pn, "fail", hash.get(9)));
					return;
				}
			}

			// display
			String z1 = "";
			String z2 = "";
			String z3 = "";
			String z4 = "";
			String z5 = "";
			String z6 = "";
			if (info.level >= maxHealth_startLevel) {
				z1 = hash.get(63);
			}
			if (info.level >= restore_startLevel) {
				z2 = hash.get(63);
			}
			if (info.level >= attack_startLevel) {
				z3 = hash.get(63);
			}
			if (info.level >= miss_startLevel) {
				z4 = hash.get(63);
			}
			if (info.level >= critic_startLevel || info.level >= multi_startLevel) {
				z5 = hash.get(63);
			}
			if (info.level >= maxFood_startLevel) {
				z6 = hash.get(63);
			}

			// add one \n if console
			String add = "";
			if ((sender instanceof ConsoleCommandSender)) {
				add = "\n";
			}

			sender.sendMessage(add+f.f(
					pn,
					"showInfo",
					new String[] { hash.get(53 + info.mode), name,
							String.valueOf(info.level), String.valueOf(info.exp),
							String.valueOf(initExp + info.level * addExp),
							String.valueOf(info.health),
							String.valueOf(info.maxHealth),
							String.valueOf(info.restore),
							String.valueOf(info.attack),
							String.valueOf(info.miss),
							String.valueOf(info.critic),
							String.valueOf(getDouble(info.multi)),
							String.valueOf(info.food),
							String.valueOf(info.maxFood), info.owner, z1, z2, z3,
							z4, z5, z6 }));
		} else {
			sender.sendMessage(f.f(pn, "fail", hash.get(14)));
		}
	}

	private double getDouble(double d) {

		// Truncates without rounding to at most two decimals, using the string form: 1.2389
		// becomes 1.23 and 2.0 stays 2.0.
		String s = String.valueOf(d);
		if (s.split("\\.").length == 2) {
			String[] ss = s.split("\\.");
			return Double.parseDouble(ss[0]
					+ "."
					+ ss[1].substring(0, Math.min(2, ss[1].length())));
		} else {
			return d;
		}
	}

	private void rename(CommandSender sender, String name, String newName) {
		if (!infoHash.containsKey(name)) {
			sender.sendMessage(f.f(pn, "fail", hash.get(27)));
			return;
		}
		Info info = infoHash.get(name);

		// check permission
		if (sender instanceof Player) {
			if ((((Player) sender).getName().equals(info.owner) && !per.has(
					(Player) sender, per_pet_changeName_self))
					|| (!((Player) sender).getName().equals(info.owner) && !per
							.has((Player) sender, per_pet_changeName_other))) {
				sender.sendMessage(f.f(pn, "fail", hash.get(9)));
				return;
			}
		}

		if (newName.length() > maxLength) {
			sender.sendMessage(f.f(pn, "nameLength", String.valueOf(maxLength)));
			return;
		}
		if (newName.equals(name)) {
			sender.sendMessage(f.f(pn, "fail", hash.get(20)));
			return;
		}
		if (infoHash.containsKey(newName)) {
			sender.sendMessage(f.f(pn, "fail", hash.get(11)));
			return;
		}
		// The pet keeps its Info object and only the keys change. The new name is added before the
		// old one is removed, and the row is found by its old name.
		Wolf wolf = info.wolf;
		if (wolf != null) {
			wolfHash.put(wolf, newName);
		}
		playerHash.put(info.owner, newName);
		info.name = newName;
		infoHash.put(newName, info);
		infoHash.remove(name);

		String sql = "update pet set name='" + escape(newName) + "' where name='"
				+ escape(name) + "'";
		dao.execute(sql);

		sender.sendMessage(f.f(pn, "rename", newName));
	}

	private void mode(CommandSender sender, String name) {
		Info info = infoHash.get(name);
		if (info == null) {
			sender.sendMessage(f.f(pn, "fail", hash.get(27)));
			return;
		}
		// Cycles the mode 0, 1, 2 and back to 0, then passes it on as a string, so the permission
		// checks and messages are shared with the command form.
		int mode = info.mode;
		mode++;
		if (mode >= 3) {
			mode = 0;
		}

		mode(sender, name, String.valueOf(mode));

	}

	private void mode(CommandSender sender, String name, String s) {
		try {
			int mode = Integer.parseInt(s);
			Player p = null;

			Info info = infoHash.get(name);

			if (info == null) {
				sender.sendMessage(f.f(pn, "fail", hash.get(27)));
				return;
			}

			// check permission
			if ((sender instanceof Player)) {
				p = (Player) sender;
				if (p.getName().equals(info.owner)) {
					if (!per.has(p, per_pet_mode_self)) {
						sender.sendMessage(f.f(pn, "fail", hash.get(9)));
						return;
					}
				} else {
					if (!per.has(p, per_pet_mode_other)) {
						sender.sendMessage(f.f(pn, "fail", hash.get(9)));
						return;
					}
				}
			}

			if (mode >= 0 && mode <= 2) {
				info.mode = mode;
				String sql = "update pet set mode=" + mode + " where name='"
						+ escape(name) + "'";
				dao.execute(sql);
			} else {
				sender.sendMessage(f.f(pn, "fail", hash.get(58)));
				return;
			}
			String from = null;
			if (p == null) {
				from = hash.get(52);
			} else {
				from = p.getName();
			}
			// The owner gets modeTip. Anyone else gets modeTip2, and the owner, if online, gets
			// modeTip3 naming who changed the mode.
			if (p != null && p.getName().equals(info.owner)) {
				sender.sendMessage(f.f(pn, "modeTip", hash.get(53 + mode)));
			} else {
				sender.sendMessage(f.f(pn, "modeTip2", new String[] {
						info.owner, hash.get(53 + mode) }));
				Player tar = server.getPlayer(info.owner);
				if (tar != null) {
					tar.sendMessage(f.f(
							pn,
							"modeTip3",
							new String[] { from, hash.get(53 + mode) }));

				}
			}

		} catch (NumberFormatException e) {
			sender.sendMessage(f.f(pn, "fail", hash.get(44)));
		}
	}

	private void getFirstFree(Player p) {
		try {
			if (!freeFirst) {
				p.sendMessage(f.f(pn, "fail", hash.get(76)));
				return;
			}
			// A row in first means this name has already had its book. Otherwise the row is added
			// before one book is given.
			String sql = "select * from first where name='" + p.getName() + "'";
			ResultSet rs = dao.query(sql);
			// if the player has been given
			if (!(rs == null || !rs.next())) {
				p.sendMessage(f.f(pn, "fail", hash.get(71)));
			} else {
				sql = "insert into first(name) values('" + p.getName() + "')";
				dao.execute(sql);
				p.getInventory().addItem(getGuideBookItem(1));
				p.sendMessage(f.f(pn, "success", hash.get(75)));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void getGuideBook(Player p, String s) {
		try {
			if (!per.has(p, per_pet_getGuideBook)) {
				p.sendMessage(f.f(pn, "fail", hash.get(9)));
				return;
			}
			// The permission is checked first. The amount must then parse and be above 0.
			int amount = Integer.parseInt(s);

			if (amount <= 0) {
				p.sendMessage(f.f(pn, "fail", hash.get(62)));
				return;
			}
			p.getInventory().addItem(getGuideBookItem(amount));

		} catch (NumberFormatException e) {
			p.sendMessage(f.f(pn, "fail", hash.get(44)));
		}
	}

	@SuppressWarnings("deprecation")
	private ItemStack getGuideBookItem(int amount) {
		ItemStack is = new ItemStack(387, amount);
		BookMeta book = (BookMeta) is.getItemMeta();
		// Only the non-empty settings from the guide file are applied to the book meta.
		if (!guideDisplay.isEmpty()) {
			book.setDisplayName(guideDisplay);
		}
		if (!guideAuthor.isEmpty()) {
			book.setAuthor(guideAuthor);
		}
		if (!guideList.isEmpty()) {
			book.setLore(guideList);

		}
		if (!pageList.isEmpty()) {
			book.setPages(pageList);
		}

		is.setItemMeta(book);
		return is;
	}

	private String convert(String s) {
		// Turns & into the section sign used for colour codes, while an escaped \& stays a plain
		// &. The escaped form is first parked as a NUL character, so \&a&b becomes &a§b.
		s = s.replaceAll("\\\\&", "\0");
		s = s.replaceAll("&", "\u00A7");
		s = s.replaceAll("\0", "&");
		return s;

	}

	private void convert(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			list.set(i, convert(list.get(i)));
		}
	}

	// doubles single quotes so the value is safe inside an SQL string literal
	private String escape(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("'", "''");
	}

	private void changeFood(String name, int amount) {
		Info info = infoHash.get(name);
		// Food changes are ignored for a pet that is dead or has no wolf entity.
		if (info == null || info.dead || info.wolf == null) {
			return;
		}

		// Tips fire when a bound is crossed. Hungry fires when food above 0 would fall to 0 or
		// below. Full fires when food below maxFood would reach it. Too full fires when food is
		// already at maxFood and more is added. Food 3 with amount -5 sends hungry and is clamped
		// to 0.
		if (info.food > 0 && info.food + amount <= 0) {
			tipHungry(name);
		}
		if (info.food < info.maxFood && info.food + amount >= info.maxFood) {
			tipFull(name);
		}
		if (info.food >= info.maxFood && amount > 0) {
			tipTooFull(name);
		}
		info.food += amount;
		if (info.food <= 0) {
			info.food = 0;
		} else {
			if (info.food > info.maxFood) {
				info.food = info.maxFood;
			}
		}

		// save data
		int change = 0;
		// Writes are batched: the absolute change is summed per pet, and the row is written once
		// the sum reaches saveDataPerFood. With saveDataPerFood 10, changes of 4, 4 and 3 are
		// written on the third call. Smaller sums wait for SaveFood.
		if (foodChangeHash.containsKey(name)) {
			change = foodChangeHash.get(name);
		}
		change += Math.abs(amount);
		if (change >= saveDataPerFood) {
			foodChangeHash.remove(name);
			String sql = "update pet set food=" + infoHash.get(name).food
					+ " where name='" + escape(name) + "'";
			dao.execute(sql);
		} else {
			foodChangeHash.put(name, change);
		}

		// food add tip
		if (amount > 0) {
			Player tar = server.getPlayer(info.owner);
			if (tar != null) {
				tar.sendMessage(f.f(pn, "tipFoodAdd", String.valueOf(amount)));
			}
		}

	}

	private void tipHungry(String name) {
		Info info = infoHash.get(name);
		if (info == null) {
			return;
		}
		Player tar = server.getPlayer(info.owner);
		if (tar != null) {
			tar.sendMessage(f.f(pn, "wolfSay", new String[] { name,
					hash.get(66) }));
		}
	}

	private void tipFull(String name) {
		Info info = infoHash.get(name);
		if (info == null) {
			return;
		}
		Player tar = server.getPlayer(info.owner);
		if (tar != null) {
			tar.sendMessage(f.f(pn, "wolfSay", new String[] { name,
					hash.get(67) }));
		}
	}

	private void tipTooFull(String name) {
		Info info = infoHash.get(name);
		if (info == null) {
			return;
		}
		Player tar = server.getPlayer(info.owner);
		if (tar != null) {
			tar.sendMessage(f.f(pn, "wolfSay", new String[] { name,
					hash.get(68) }));
		}
	}

	private void addConsume(String name, int amount) {
		Info info = infoHash.get(name);
		if (info == null) {
			return;
		}

		// Consumption is counted in hundredths of a food point. Amounts add up, and when the sum
		// reaches 100 one food point is taken and the rest is kept. At 30 per call the sum goes
		// 30, 60, 90, then 120, which takes one point and leaves 20.
		if (!foodConsumeHash.containsKey(name)) {
			foodConsumeHash.put(name, 0);
		}
		int have = foodConsumeHash.get(name);
		if (have + amount >= 100) {
			foodConsumeHash.put(name, have + amount - 100);
			changeFood(name, -1);
		} else {
			foodConsumeHash.put(name, have + amount);
		}
	}

	private void openPack(Player p, String name) {
		Info info = infoHash.get(name);
		if (info == null) {
			return;
		}

		if (!info.owner.equals(p.getName())) {
			p.sendMessage(f.f(pn, "fail", hash.get(73)));
		} else {
			openPack(p);
		}
	}

	private void openPack(Player p) {
		checkLoadPack(p.getName());
		Inventory inv = packHash.get(p.getName());
		if (inv != null) {
			p.openInventory(inv);
		} else {
			p.sendMessage(f.f(pn, "fail", hash.get(70)));
		}
	}

	private void closePack() {
		// On disable, the loaded pack of each online player with an open view is saved to its
		// file.
		for (Player p : server.getOnlinePlayers()) {
			if (packHash.containsKey(p.getName())
					&& p.getOpenInventory() != null) {
				savePack(p.getName());
			}
		}
	}

	private void heal(Player p, String name) {
		Info info = infoHash.get(name);
		if (info == null) {
			return;
		}

		if (!info.owner.equals(p.getName())) {
			return;
		}

		// can heal
		int heal = Math.min(info.food / healNeedFoodPer, p.getMaxHealth()
				- p.getHealth());
		// heal is the health the pet's food can buy, at healNeedFoodPer food per point, up to what
		// the owner lacks. heal2 here only decides whether anything can be done at all.
		int heal2 = Math.min(info.food / healFoodNeedFoodPer,
				20 - p.getFoodLevel());

		if (heal > 0 || heal2 > 0) {
			p.setHealth(Math.min(p.getMaxHealth(), p.getHealth() + heal));
			// heal2 is counted again from the food left after healing, so the two together never
			// cost more food than the pet has. With food 50, healNeedFoodPer 5 and 6 health
			// missing, heal is 6 for 30 food. With healFoodNeedFoodPer 4 and food level 15, heal2
			// is min(5, 5) = 5 for 20 more, 50 in all.
			heal2 = Math.min((info.food - heal * healNeedFoodPer) / healFoodNeedFoodPer,
					20 - p.getFoodLevel());
			if (heal2 > 0) {
				p.setFoodLevel((Math.min(20, p.getFoodLevel() + heal2)));
			}
			p.sendMessage(f.f(pn, "success", hash.get(7)));
			changeFood(name, -(heal * healNeedFoodPer + heal2
					* healFoodNeedFoodPer));
		} else {
			p.sendMessage(f.f(pn, "fail", hash.get(6)));
		}

	}

	// timer tasks
	class Time implements Runnable {
		/**
		 * Time of the previous run, so each run counts down exactly the milliseconds that have
		 * passed since then.
		 */
		long time = System.currentTimeMillis();

		public Time() {
		}

		@Override
		public void run() {
			checkAutoReborn();
		}

		private void checkAutoReborn() {
			try {
				long past = System.currentTimeMillis() - time;
				time = System.currentTimeMillis();

				// Rows whose remaining time equals the elapsed time are marked -1 first, and the
				// other rows above 0 are reduced by the elapsed time. Rows now below 0 are
				// collected, reset to 0 and revived through reborn(name), which skips pets not
				// marked dead in memory.
				String sql = "update pet set reborn=-1 where reborn=" + past;
				dao.execute(sql);

				sql = "update pet set reborn=reborn-" + past + " where reborn>0";
				dao.execute(sql);

				sql = "select * from pet where reborn<0";
				ResultSet rs = dao.query(sql);
				List<String> list = new LinkedList<String>();
				if (rs != null) {
					while (rs.next()) {
						list.add(rs.getString("name"));
					}
				}

				sql = "update pet set reborn=0 where reborn<0";
				dao.execute(sql);

				for (String s : list) {
					reborn(s);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	class Restore implements Runnable {

		@Override
		public void run() {
			restore();
		}

		private void restore() {
			// Every second, each living pet's stored health grows by restore, capped at maxHealth.
			// Only Info changes here; the entity gets the new value the next time wolfDamaged
			// handles a hit.
			for (Info info : infoHash.values()) {
				if (info.dead) {
					continue;
				}
				info.health += info.restore;
				info.health = Math.min(info.maxHealth, info.health);
			}
		}
	}

	class Check implements Runnable {
		Wolf wolf;

		public Check(Wolf wolf) {
			this.wolf = wolf;
		}

		@Override
		public void run() {
			// Ends the FIX window of wolfDamageAndKill for this wolf.
			if (this.wolf != null) {
				banHash.remove(this.wolf);
			}
		}
	}

	class CanAttack implements Runnable {
		Wolf wolf;

		public CanAttack(Wolf wolf) {
			this.wolf = wolf;
		}

		@Override
		public void run() {
			// Ends the attackInterval cooldown, so attack may hit with this wolf again.
			if (wolf != null) {
				attackHash.remove(wolf);
			}

		}

	}

	class CheckAttack implements Runnable {

		/**
		 * Counts runs. Every attackMoveMulti runs the wider target search runs too, so with
		 * checkAttack 500 and attackMoveMulti 4, attack runs every 10 ticks and the search every
		 * 40.
		 */
		int check = 0;

		@Override
		public void run() {
			attack();
			check++;
			if (check >= attackMoveMulti) {
				check = 0;
				checkAttack();
			}

		}

		private void attack() {
			// Only pets in mode 1 with food, a live standing wolf and no cooldown attack. A dead
			// target is dropped. A live target within attackRange takes 1 damage with the wolf as
			// source, consumption is added, and the wolf then waits attackInterval / 50 ticks.
			for (Info info : infoHash.values()) {
				if (info.wolf == null || info.mode != 1 || info.food <= 0
						|| attackHash.containsKey(info.wolf) || info.dead
						|| info.wolf.isSitting()) {
					continue;
				}

				LivingEntity le = info.wolf.getTarget();
				if (le == null) {
					continue;
				} else {
					if (le.isDead()) {
						info.wolf.setTarget(null);
						continue;
					}
					if (le.getLocation().distance(info.wolf.getLocation()) > attackRange) {
						continue;
					} else {
						le.damage(1, info.wolf);
						addConsume(info.name, addConsumeAttack);
						attackHash.put(info.wolf, true);
						scheduler.scheduleSyncDelayedTask(plugin, new CanAttack(
								info.wolf), attackInterval / 50);
					}
				}
			}

		}

		private void checkAttack() {
			Monster monster = null;
			boolean first = false;
			for (Info info : infoHash.values()) {
				// first is reset for each pet, so the nearest-monster search takes min from the
				// first monster it meets.
				first = true;
				if (info.mode != 1 || info.food <= 0 || info.wolf == null
						|| info.dead || info.wolf.isSitting()) {
					continue;
				}
				// Without a Monster target, a new one is searched within the check ranges.
				// checkMode 0 takes the first monster listed; any other mode takes the nearest by
				// whole-block distance, keeping the earlier one on ties. A current Monster target
				// farther than attackMaxDistance is dropped.
				if (info.wolf.getTarget() == null
						|| !(info.wolf.getTarget() instanceof Monster)) {
					monster = null;
					// first monster found
					if (checkMode == 0) {
						for (Entity e : info.wolf.getNearbyEntities(checkRangeX,
								checkRangeY, checkRangeZ)) {
							if (e instanceof Monster) {
								monster = (Monster) e;
								break;
							}
						}
					} else {
						// nearest monster
						Location l = info.wolf.getLocation();
						int min = 0;
						for (Entity e : info.wolf.getNearbyEntities(
								checkRangeX, checkRangeY, checkRangeZ)) {
							if (!(e instanceof Monster)) {
								continue;
							}
							int i = (int) e.getLocation().distance(l);
							if (first) {
								first = false;
								min = i;
								monster = (Monster) e;
								continue;
							}
							if (i < min) {
								min = i;
								monster = (Monster) e;
							}
						}

					}
				} else {
					monster = (Monster) info.wolf.getTarget();
					if (monster.getLocation().distance(info.wolf.getLocation()) > attackMaxDistance) {
						info.wolf.setTarget(null);
						continue;
					}

				}
				if (monster != null) {
					info.wolf.setTarget(monster);
					// After the target is set, the monster's coordinates and attackMoveSpeed are
					// passed to the wolf's navigation through the server-internal creature handle.
					EntityCreature ec = ((CraftCreature) info.wolf).getHandle();
					Location ll = monster.getLocation();
					ec.getNavigation().a(ll.getX(), ll.getY(), ll.getZ(),
							attackMoveSpeed);

				}
			}
		}
	}

	class AutoHeal implements Runnable {

		@Override
		public void run() {
			autoHeal();
		}

		private void autoHeal() {
			for (Wolf w : wolfHash.keySet()) {
				if(w.isDead()){
					continue;
				}
				Info info = infoHash.get(wolfHash.get(w));
				if (info == null) {
					continue;
				}
				Player tar = server.getPlayer(info.owner);
				if (tar != null) {
					// The owner is helped when at or below minHealHealth, in the same world and
					// closer than healDistance. The world check comes first because
					// Location.distance throws across worlds. A cooldown of autoHealCd
					// milliseconds applies per pet name, and the time is recorded only when
					// healing happens. Food 40 at healNeedFoodPer 10 with 8 health missing heals 4
					// for 40 food.
					if (tar.getHealth() <= minHealHealth
							&& tar.getWorld().equals(w.getWorld())
							&& tar.getLocation().distance(w.getLocation()) < healDistance) {

						if (!healHash.containsKey(info.name)
								|| System.currentTimeMillis()
										- healHash.get(info.name) >= autoHealCd) {

							int heal = Math.min(
									info.food / healNeedFoodPer,
									tar.getMaxHealth() - tar.getHealth());

							if (heal > 0) {
								tar.setHealth(Math.min(tar.getMaxHealth(),
										tar.getHealth() + heal));
								tar.sendMessage(f.f(pn, "autoHealTip",
										String.valueOf(heal)));
								changeFood(info.name, -heal * healNeedFoodPer);
								healHash.put(info.name,
										System.currentTimeMillis());
							}

						}
					}
				}
			}
		}

	}

	// save data
	class SaveFood implements Runnable {

		@Override
		public void run() {
			saveFood();
		}

		private void saveFood() {
			// Writes the current food of each pet with a pending change, then clears the map.
			// Names no longer in infoHash, after a delete or rename, are skipped.
			for (String s : foodChangeHash.keySet()) {
				if (foodChangeHash.get(s) == 0) {
					continue;
				}
				if (!infoHash.containsKey(s)) {
					continue;
				}
				String sql = "update pet set food=" + infoHash.get(s).food
						+ " where name='" + escape(s) + "'";
				dao.execute(sql);
			}
			foodChangeHash.clear();
		}
	}

	class Consume implements Runnable {
		@Override
		public void run() {
			consume();
		}

		private void consume() {
			// Every 100 ticks, each living pet with an entity adds addConsumeSit or addConsumeWalk
			// to its consumption count, depending on whether the wolf sits.
			for (String s : infoHash.keySet()) {
				if (infoHash.get(s).wolf == null || infoHash.get(s).dead) {
					continue;
				}
				if (infoHash.get(s).wolf.isSitting()) {
					addConsume(s, addConsumeSit);
				} else {
					addConsume(s, addConsumeWalk);
				}
			}

		}

	}
}
