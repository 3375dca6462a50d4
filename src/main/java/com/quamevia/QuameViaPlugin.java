/*
 * Plugin entry point. On enable it writes the default config if missing and reads the grave
 * settings into an immutable Config. It then builds the manager, which loads saved graves,
 * registers the listener and starts the grave task. On disable the manager saves and clears the
 * graves. The reload command rereads the settings and hands them to the manager.
 */
package com.quamevia;

import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class QuameViaPlugin extends JavaPlugin {
  public enum XpMode { FULL, VANILLA_DROP, NONE }
  public record Config(long protectionSeconds, long despawnSeconds, int maxSearchHeight,
                       boolean hologram, XpMode xpMode, boolean returnCompass) {}

  private GraveManager manager;
  private Config cfg;

  @Override public void onEnable() {
    saveDefaultConfig();
    load();
    manager = new GraveManager(this, cfg);
    getServer().getPluginManager().registerEvents(new GraveListener(manager), this);
    // 20 ticks is one second at the normal tick rate; the first run comes after one second.
    new GraveTask(manager).runTaskTimer(this, 20L, 20L);
    getLogger().info("QuameVia enabled");
  }

  private void load() {
    FileConfiguration c = getConfig();
    // grave.xp-mode wins. If it is absent, the boolean grave.store-xp (default true) selects FULL
    // or NONE, and an unknown value falls back to FULL with a warning.
    String xpSetting = c.getString("grave.xp-mode", c.getBoolean("grave.store-xp", true) ? "FULL" : "NONE");
    XpMode xpMode;
    try {
      xpMode = XpMode.valueOf(xpSetting.toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException ex) {
      getLogger().warning("Unknown grave.xp-mode '" + xpSetting + "'; using FULL");
      xpMode = XpMode.FULL;
    }
    cfg = new Config(
        c.getLong("grave.protection-seconds", 120L),
        c.getLong("grave.despawn-seconds", 600L),
        c.getInt("grave.max-search-height", 8),
        c.getBoolean("grave.hologram", true),
        xpMode,
        c.getBoolean("grave.return-compass", true));
  }

  @Override public void onDisable() {
    if (manager != null) manager.shutdown();
  }

  @Override public boolean onCommand(CommandSender s, Command cmd, String l, String[] a) {
    // The permission is checked first; any arguments other than a lone "reload" just print the
    // usage line.
    if (!s.hasPermission("quamevia.admin")) { s.sendMessage("No permission."); return true; }
    if (a.length == 1 && a[0].equalsIgnoreCase("reload")) {
      reloadConfig(); load();
      if (manager != null) manager.updateConfig(cfg);
      s.sendMessage("QuameVia config reloaded."); return true;
    }
    s.sendMessage("/" + l + " reload"); return true;
  }
}
