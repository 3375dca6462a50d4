// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends HumanEntity implements CommandSender {
  private final String name;
  private final UUID uid;
  private final Inventory inventory = new Inventory(this, 36);
  private boolean online = true, op;
  private int level;
  private float exp;
  private Location compassTarget;

  public Player(String name, Location loc) {
    super(loc); this.name = name;
    uid = UUID.nameUUIDFromBytes(name.getBytes());
  }
  public String getName() { return name; }
  public UUID getUniqueId() { return uid; }
  public Inventory getInventory() { return inventory; }
  public boolean isOnline() { return online; }
  public void setOnline(boolean b) { online = b; }
  public void setOp(boolean b) { op = b; }
  /**
   * Permissions follow op alone here; Bukkit also weighs granted nodes and defaults.
   */
  public boolean hasPermission(String perm) { return op; }
  public void sendMessage(String m) { System.out.println("[" + name + "] " + m); }
  /**
   * Null until set, whereas Bukkit's compass target starts at the world spawn.
   */
  public Location getCompassTarget() { return compassTarget; }
  public void setCompassTarget(Location l) { compassTarget = l; }
  public int getLevel() { return level; }
  public void setLevel(int l) { level = l; }
  public float getExp() { return exp; }
  public void setExp(float e) { exp = e; }
  public int getExpToLevel() { return toNext(level); }

  public void giveExp(int amount) {
    double points = exp * toNext(level) + amount;
    while (points >= toNext(level)) points -= toNext(level++);
    exp = (float) (points / toNext(level));
  }

  private static int toNext(int l) { return l <= 15 ? 2 * l + 7 : l <= 30 ? 5 * l - 38 : 9 * l - 158; }
}
