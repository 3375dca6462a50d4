/*
 * Holds one grave: its owner, the chest's block location, the millisecond times when protection
 * ends and when it despawns, the stored XP, its own item copies, an optional hologram stand, and
 * whether a compass was handed out.
 */
package com.quamevia;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;

public final class Grave {
  public final UUID owner;
  public final String ownerName;
  public final Location chest;
  public final long protectedUntilMillis;
  public final long despawnAtMillis;      // ≤ 0 = never despawn
  public final int  xp;
  public final List<ItemStack> items;
  public ArmorStand holo;
  public boolean compassGiven;

  public Grave(UUID owner, String ownerName, Location chest,
               long protectedUntil, long despawnAt,
               int xp, List<ItemStack> items, ArmorStand holo) {
    this.owner = owner; this.ownerName = ownerName; this.chest = chest;
    this.protectedUntilMillis = protectedUntil; this.despawnAtMillis = despawnAt;
    this.xp = xp; this.items = new ArrayList<>();
    // Null and air stacks are dropped and the rest cloned, so later changes to the caller's list
    // do not reach the grave.
    for (ItemStack is : items) if (is != null && !is.getType().isAir()) this.items.add(is.clone());
    this.holo = holo;
  }

  public boolean protectedFor(long now) { return now < protectedUntilMillis; }
  /**
   * Integer division truncates, so 1999 ms left gives 1, and a passed deadline gives 0 rather than
   * a negative count.
   */
  public long secondsLeft(long now) { return Math.max(0L, (protectedUntilMillis - now) / 1000L); }
}
