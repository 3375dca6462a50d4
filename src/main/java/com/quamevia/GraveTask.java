/*
 * Runs on a timer, refreshing each grave's hologram with the owner and protection time left, and
 * despawning graves whose despawn time has passed.
 */
package com.quamevia;

import java.util.List;

import org.bukkit.scheduler.BukkitRunnable;

public final class GraveTask extends BukkitRunnable {
  private final GraveManager mgr;
  public GraveTask(GraveManager mgr) { this.mgr = mgr; }

  @Override public void run() {
    long now = System.currentTimeMillis();
    // Iterates over a copy because despawn removes graves from the manager's map.
    for (Grave g : List.copyOf(mgr.all())) {
      if (g.holo != null) {
        String s = g.protectedFor(now)
            ? "§6" + g.ownerName + " §7— protected §c" + g.secondsLeft(now) + "s"
            : "§6" + g.ownerName + " §7— unprotected";
        g.holo.setCustomName(s);
      }
      if (g.despawnAtMillis > 0L && now >= g.despawnAtMillis) mgr.despawn(g);
    }
  }
}
