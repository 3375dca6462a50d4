// Bukkit API stand-in.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Has only runTaskTimer, which returns nothing instead of a BukkitTask.
 */
public abstract class BukkitRunnable implements Runnable {
  public void runTaskTimer(JavaPlugin plugin, long delay, long period) { plugin.getServer().getScheduler().schedule(this, delay, period); }
}
