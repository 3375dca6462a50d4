// Bukkit API stand-in.
package org.bukkit.scheduler;

import java.util.*;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
  private static final class Task { Runnable run; long due, period; }
  private final List<Task> tasks = new ArrayList<>();
  private long now;

  public void runTaskLater(JavaPlugin plugin, Runnable r, long delay) { schedule(r, delay, 0); }
  public void schedule(Runnable r, long delay, long period) {
    Task t = new Task(); t.run = r; t.due = now + Math.max(1, delay); t.period = period; tasks.add(t);
  }

  /**
   * The clock moves only when this is called, and tasks run here rather than on a server thread.
   */
  public void tick() {
    now++;
    for (Task t : List.copyOf(tasks)) {
      if (t.due > now) continue;
      if (t.period > 0) t.due += t.period; else tasks.remove(t);
      t.run.run();
    }
  }
}
