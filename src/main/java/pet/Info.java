/*
 * Holds one pet wolf's stats, owner and entity as package-visible fields, filled once by the
 * constructor and then open to direct access within the package.
 */
package pet;

import org.bukkit.entity.Wolf;

public class Info
{
  String name;
  int food, mode, level, exp, reborn, health, maxHealth, restore;
  int attack, miss, critic, maxFood, pack;
  String owner;
  boolean dead;
  Wolf wolf;
  double multi;
  
  /**
   * Copies each argument into its same-named field without checks, so nulls and out-of-range
   * numbers are stored as given; the parameter order differs from the field declaration order.
   */
  public Info(String name, int food, int mode, String owner, 
              int level, int exp, boolean dead, 
              int reborn, int health, int maxHealth, 
              int restore, int attack, int miss, 
              int critic, double multi, int maxFood, 
              int pack, Wolf wolf)
  {
    this.name = name;
    this.food = food;
    this.mode = mode;
    this.owner = owner;
    this.level = level;
    this.exp = exp;
    this.dead = dead;
    this.reborn = reborn;
    this.health = health;
    this.maxHealth = maxHealth;
    this.restore = restore;
    this.attack = attack;
    this.miss = miss;
    this.critic = critic;
    this.multi = multi;
    this.maxFood = maxFood;
    this.pack = pack;
    this.wolf = wolf;
  }
}
