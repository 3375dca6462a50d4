/*
 * Routes server events into the grave manager. A death moves the drops and the chosen XP into a
 * new grave, and a respawn may give a compass. Opening a grave chest either claims it or reports
 * its protection. Breaking or blowing up grave blocks is blocked.
 */
package com.quamevia;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public final class GraveListener implements Listener {
  private final GraveManager mgr;
  public GraveListener(GraveManager mgr) { this.mgr = mgr; }

  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void onDeath(PlayerDeathEvent e) {
    Player p = e.getEntity();
    // The drops are copied before the event list is cleared, so the copy survives and can be put
    // back if no grave is created.
    List<ItemStack> drops = new ArrayList<>(e.getDrops());
    int vanillaXp = e.getDroppedExp();
    // FULL stores the player's whole current experience, VANILLA_DROP stores only what would have
    // dropped as orbs, and NONE stores nothing.
    int storedXp = switch (mgr.xpMode()) {
      case FULL -> XpUtil.currentExperience(p);
      case VANILLA_DROP -> vanillaXp;
      case NONE -> 0;
    };
    e.getDrops().clear();
    // XP stored in the grave must not also drop as orbs.
    if (mgr.xpMode() != QuameViaPlugin.XpMode.NONE) e.setDroppedExp(0);
    // No grave could be placed: fall back to the vanilla drops.
    if (!mgr.createGrave(p, drops, storedXp)) {
      e.getDrops().addAll(drops);
      e.setDroppedExp(vanillaXp);
    }
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onRespawn(PlayerRespawnEvent e) { mgr.handleRespawn(e.getPlayer()); }

  @EventHandler(ignoreCancelled = true)
  public void onOpen(InventoryOpenEvent e) {
    // Non-chest holders return at once; the manager lookup uses block coordinates, so ordinary
    // chests that are not graves are left alone.
    if (!(e.getInventory().getHolder() instanceof Chest c)) return;
    Grave g = mgr.get(c.getLocation());
    if (g == null) return;
    if (!(e.getPlayer() instanceof Player p)) return;
    e.setCancelled(true); // the grave chest itself is empty; contents are handed out on claim
    // While another player is locked out, they see the owner's name and the seconds left, and
    // nothing is handed out.
    if (mgr.protectedFrom(p, g)) {
      mgr.msg(p, mgr.msg("grave-protected").replace("%owner%", g.ownerName)
          .replace("%time%", String.valueOf(g.secondsLeft(System.currentTimeMillis()))));
      return;
    }
    mgr.claim(p, g);
  }

  @EventHandler(ignoreCancelled = true)
  public void onBreak(BlockBreakEvent e) {
    if (mgr.get(e.getBlock().getLocation()) == null) return;
    e.setCancelled(true); mgr.msg(e.getPlayer(), "§cYou cannot break a grave.");
  }

  @EventHandler(ignoreCancelled = true)
  public void onEntityExplode(EntityExplodeEvent e) {
    // Grave blocks are taken out of the explosion's block list, so the blast leaves them standing
    // while other blocks still break.
    e.blockList().removeIf(b -> mgr.get(b.getLocation()) != null);
  }

  @EventHandler(ignoreCancelled = true)
  public void onBlockExplode(BlockExplodeEvent e) {
    e.blockList().removeIf(b -> mgr.get(b.getLocation()) != null);
  }
}
