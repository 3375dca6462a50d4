// Bukkit API stand-in.
package org.bukkit.scheduler;

import java.util.*;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
  private final List<long[]> due = new ArrayList<>(); // {tick, period} of the task at the same index
  private final List<Runnable> tasks = new ArrayList<>();
  private long now;

  public void runTaskLater(JavaPlugin plugin, Runnable r, long delay) { schedule(r, delay, 0); }
  public void schedule(Runnable r, long delay, long period) { tasks.add(r); due.add(new long[] { now + Math.max(1, delay), period }); }

  public void tick() {
    now++;
    for (int i = 0; i < tasks.size(); i++) {
      long[] d = due.get(i); Runnable r = tasks.get(i);
      if (d[0] > now) continue;
      if (d[1] > 0) d[0] += d[1]; else { tasks.remove(i); due.remove(i--); }
      r.run();
    }
  }
}
