/*
 * Keeps every live grave in a map keyed by block location. It rewrites graves.yml after each
 * creation, claim, despawn and shutdown, and reads it back when constructed. A grave is created by
 * finding an open block above solid ground, placing a chest there and recording cloned items. It
 * ends by claim, which gives the items and XP to the opener, or by despawn, which drops the items
 * at the chest. Event lookups go through blockLocation so that fractional positions match the
 * stored keys.
 */
package com.quamevia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class GraveManager {
  private final QuameViaPlugin plugin;
  /**
   * Not final, so a reload can swap it through updateConfig; later searches, holograms and
   * durations read the new values.
   */
  private QuameViaPlugin.Config cfg;
  /**
   * Location equality includes world, coordinates, yaw and pitch, so only block-aligned keys from
   * blockLocation match reliably.
   */
  private final Map<Location, Grave> graves = new HashMap<>();
  private final File storageFile;

  public GraveManager(QuameViaPlugin plugin, QuameViaPlugin.Config cfg) {
    this.plugin = plugin; this.cfg = cfg;
    storageFile = new File(plugin.getDataFolder(), "graves.yml");
    loadGraves();
  }

  public void updateConfig(QuameViaPlugin.Config cfg) { this.cfg = cfg; }

  public Grave get(Location loc) { return graves.get(blockLocation(loc)); }
  public Collection<Grave> all() { return graves.values(); }
  public QuameViaPlugin.XpMode xpMode() { return cfg.xpMode(); }

  /** Places a grave chest near the player and records the items and XP; returns false if none could be placed. */
  public boolean createGrave(Player p, List<ItemStack> items, int xp) {
    Block b = findSpot(p.getLocation());
    if (b == null) return false;
    b.setType(Material.CHEST);
    // If the placed block does not turn out to be a chest, it is reset to air and false makes the
    // caller restore the vanilla drops.
    if (!(b.getState() instanceof Chest chest)) {
      b.setType(Material.AIR);
      return false;
    }
    // The chest is only a marker; the contents live in the Grave and are handed out on claim.
    chest.getBlockInventory().clear();
    List<ItemStack> clone = new ArrayList<>();
    for (ItemStack is : items) {
      if (is == null || is.getType().isAir()) continue;
      clone.add(is.clone());
    }
    long now = System.currentTimeMillis();
    Location where = blockLocation(b.getLocation());
    ArmorStand holo = cfg.hologram() ? spawnHologram(where) : null;
    // For example, protection 120 s at now = 1,000,000 gives 1,120,000; a despawn setting of 0 or
    // less stores 0, meaning it never despawns.
    Grave g = new Grave(p.getUniqueId(), p.getName(), where,
        now + cfg.protectionSeconds() * 1000L,
        cfg.despawnSeconds() <= 0L ? 0L : now + cfg.despawnSeconds() * 1000L, xp, clone, holo);
    graves.put(where, g); saveGraves();
    msg(p, msg("grave-created").replace("%time%", String.valueOf(cfg.protectionSeconds())));
    return true;
  }

  /**
   * Checks heights dy = 0 to maxSearchHeight above the death block, clamped to at most
   * maxHeight-2. It takes the first air or passable block with solid ground below, so death at
   * y=64 with 8 scans y=64 to 72. If none fits, it falls back to the death height clamped into
   * range, with no ground check.
   */
  private Block findSpot(Location death) {
    World w = death.getWorld(); if (w == null) return null;
    int x = death.getBlockX(), z = death.getBlockZ();
    int startY = death.getBlockY(), minY = w.getMinHeight() + 1,
        maxY = w.getMaxHeight() - 2;
    for (int dy = 0; dy <= cfg.maxSearchHeight(); dy++) {
      int y = Math.min(startY + dy, maxY);
      // A death below the usable range skips low heights; larger dy may still reach minY.
      if (y < minY) continue;
      Block c = w.getBlockAt(x, y, z);
      boolean open = c.getType().isAir() || c.isPassable(); // do not overwrite solid terrain
      if (open && c.getRelative(BlockFace.DOWN).getType().isSolid()) return c;
    }
    // A death at y=-70 in a world whose minimum height is -64 gives a fallback at y=-63.
    int fallbackY = Math.max(minY, Math.min(startY, maxY));
    Block fallback = w.getBlockAt(x, fallbackY, z);
    return fallback.getType().isAir() || fallback.isPassable() ? fallback : null;
  }

  /**
   * True only while protection lasts and the viewer is neither the owner nor holding the bypass
   * permission.
   */
  public boolean protectedFrom(Player viewer, Grave g) {
    long now = System.currentTimeMillis();
    if (!g.protectedFor(now)) return false;
    // The owner, and players with quamevia.bypass, may open the grave while it is still
    // protected.
    if (viewer.getUniqueId().equals(g.owner)) return false;
    return !viewer.hasPermission("quamevia.bypass");
  }

  public void claim(Player p, Grave g) {
    // Items are handed over before the grave is removed; stacks that do not fit drop above the
    // chest.
    giveItems(p, g.chest, g.items);
    if (g.xp > 0) p.giveExp(g.xp);
    remove(g, true); saveGraves();
    msg(p, msg("grave-opened"));
  }

  public void despawn(Grave g) {
    dropItems(g.chest, g.items); remove(g, true); saveGraves();
    // The owner is told only if online; the coordinates shown are the chest's block position.
    Player owner = plugin.getServer().getPlayer(g.owner);
    if (owner != null)
      msg(owner, msg("grave-broken").replace("%loc%", g.chest.getBlockX() + " "
          + g.chest.getBlockY() + " " + g.chest.getBlockZ()));
  }

  public void remove(Grave g, boolean clearBlock) {
    Block cb = g.chest.getBlock();
    // The block is cleared only if it is still a chest, so a block that has since been replaced is
    // not wiped.
    if (clearBlock && cb.getType() == Material.CHEST) cb.setType(Material.AIR);
    if (g.holo != null) g.holo.remove();
    graves.remove(blockLocation(g.chest));
  }

  /**
   * Picks the owner's grave whose protection ends last, points the compass there at once, then
   * re-checks two ticks later before giving one named compass. compassGiven stops a second compass
   * for the same grave on later respawns.
   */
  public void handleRespawn(Player p) {
    if (!cfg.returnCompass()) return;
    Grave latest = null;
    for (Grave g : graves.values())
      if (g.owner.equals(p.getUniqueId()))
        if (latest == null || g.protectedUntilMillis > latest.protectedUntilMillis)
          latest = g; // the grave whose protection ends last
    if (latest == null) return;
    Grave selected = latest;
    p.setCompassTarget(selected.chest);

    Bukkit.getScheduler().runTaskLater(plugin, () -> {
      Grave g = get(selected.chest); // the grave may have been claimed or removed meanwhile
      if (g == null || g.compassGiven || !g.owner.equals(p.getUniqueId()) || !p.isOnline()) return;
      g.compassGiven = true;
      p.setCompassTarget(g.chest);
      ItemStack it = new ItemStack(Material.COMPASS);
      ItemMeta meta = it.getItemMeta();
      if (meta != null) {
        meta.setDisplayName("§6Last Grave");
        it.setItemMeta(meta);
      }
      // Compass stacks that do not fit the inventory drop at the player's feet.
      p.getInventory().addItem(it).values().forEach(left -> p.getWorld().dropItemNaturally(p.getLocation(), left));
    }, 2L);
  }

  private void giveItems(Player p, Location loc, List<ItemStack> items) {
    for (ItemStack is : items) {
      if (is == null || is.getType().isAir()) continue;
      // Each stack is cloned, and leftovers drop centred one block above the chest.
      p.getInventory().addItem(is.clone()).values()
          .forEach(leftover -> p.getWorld().dropItemNaturally(loc.clone().add(.5, 1, .5), leftover));
    }
  }

  private void dropItems(Location l, List<ItemStack> items) {
    World w = l.getWorld(); if (w == null) return;
    for (ItemStack it : items) {
      if (it == null || it.getType().isAir()) continue;
      w.dropItemNaturally(l.clone().add(.5, .5, .5), it.clone());
    }
  }

  /**
   * An invisible marker stand with no gravity, centred one block above the chest; GraveTask fills
   * in its name each second.
   */
  private ArmorStand spawnHologram(Location chest) {
    ArmorStand as = (ArmorStand) chest.getWorld()
        .spawnEntity(chest.clone().add(.5, 1.0, .5), EntityType.ARMOR_STAND);
    as.setInvisible(true); as.setMarker(true); as.setGravity(false);
    as.setCustomNameVisible(true); return as;
  }

  public void shutdown() {
    // The graves are saved before their holograms are removed; loading spawns new stands, while
    // the chest blocks stay in the world.
    saveGraves();
    for (Grave g : graves.values())
      if (g.holo != null) g.holo.remove();
    graves.clear();
  }

  /**
   * Each entry's world is resolved by UID, then by name. Entries with no world, no spot for a
   * chest or an unreadable owner UUID are skipped.
   */
  private void loadGraves() {
    if (!storageFile.isFile()) return;
    YamlConfiguration y = YamlConfiguration.loadConfiguration(storageFile);
    ConfigurationSection root = y.getConfigurationSection("graves");
    if (root == null) return;
    for (String id : root.getKeys(false)) {
      String p = "graves." + id;
      World w = null; String worldUid = y.getString(p + ".world");
      if (worldUid != null) {
        try { w = plugin.getServer().getWorld(UUID.fromString(worldUid)); } catch (IllegalArgumentException ignored) {}
      }
      if (w == null) {
        String name = y.getString(p + ".world-name");
        if (name != null) w = plugin.getServer().getWorld(name);
      }
      if (w == null) continue;
      Location requested = new Location(w, y.getInt(p + ".x"), y.getInt(p + ".y"), y.getInt(p + ".z"));
      Block block = ensureChestMarker(requested);
      if (block == null) continue;
      UUID owner; try { owner = UUID.fromString(y.getString(p + ".owner", "")); } catch (IllegalArgumentException ex) { continue; }
      List<ItemStack> items = new ArrayList<>();
      for (Object o : y.getList(p + ".items", List.of()))
        if (o instanceof ItemStack is) items.add(is.clone());
      Location where = blockLocation(block.getLocation());
      ArmorStand holo = cfg.hologram() ? spawnHologram(where) : null;
      Grave g = new Grave(owner, y.getString(p + ".owner-name", "unknown"), where,
          y.getLong(p + ".protected-until"), y.getLong(p + ".despawn-at"),
          y.getInt(p + ".xp"), items, holo);
      // A missing flag defaults to true, so such graves never hand out a compass.
      g.compassGiven = y.getBoolean(p + ".compass-given", true);
      graves.put(where, g);
    }
  }

  /** Restores the chest block of a saved grave, moving it upwards if its spot is now blocked. */
  private Block ensureChestMarker(Location requested) {
    Block at = requested.getBlock();
    if (at.getType() == Material.CHEST) return at;
    // A solid block at the saved spot starts an upward search that stops below maxHeight-1; null
    // makes loadGraves skip the entry.
    if (!at.getType().isAir() && !at.isPassable()) {
      World w = requested.getWorld(); if (w == null) return null;
      for (int dy = 1; dy <= cfg.maxSearchHeight(); dy++) {
        int y = requested.getBlockY() + dy;
        if (y >= w.getMaxHeight() - 1) break;
        Block b = w.getBlockAt(requested.getBlockX(), y, requested.getBlockZ());
        if (b.getType().isAir() || b.isPassable()) { b.setType(Material.CHEST); return b; }
      }
      return null;
    }
    at.setType(Material.CHEST); return at;
  }

  private void saveGraves() {
    // The whole file is rebuilt on each call with sequential index keys, so keys are not stable
    // between saves; a failed write is only logged.
    YamlConfiguration y = new YamlConfiguration();
    int i = 0;
    for (Grave g : graves.values()) {
      String p = "graves." + (i++);
      World w = g.chest.getWorld(); if (w == null) continue;
      y.set(p + ".world", w.getUID().toString());
      y.set(p + ".world-name", w.getName());
      y.set(p + ".x", g.chest.getBlockX()); y.set(p + ".y", g.chest.getBlockY());
      y.set(p + ".z", g.chest.getBlockZ()); y.set(p + ".owner", g.owner.toString());
      y.set(p + ".owner-name", g.ownerName); y.set(p + ".protected-until", g.protectedUntilMillis);
      y.set(p + ".despawn-at", g.despawnAtMillis); y.set(p + ".xp", g.xp);
      y.set(p + ".compass-given", g.compassGiven); y.set(p + ".items", g.items);
    }
    try {
      File parent = storageFile.getParentFile(); if (parent != null) parent.mkdirs();
      y.save(storageFile);
    } catch (IOException ex) { plugin.getLogger().severe("Could not save graves.yml: " + ex.getMessage()); }
  }

  /**
   * Drops fractions, yaw and pitch; getBlockX floors, so x = -0.5 becomes -1.
   */
  private Location blockLocation(Location l) {
    return new Location(l.getWorld(), l.getBlockX(), l.getBlockY(), l.getBlockZ());
  }

  public String msg(String key) {
    // A missing message falls back to the key text itself.
    return plugin.getConfig().getString("messages." + key, key);
  }
  public void msg(Player p, String m) {
    String prefix = plugin.getConfig().getString("prefix", "");
    // The & codes become § after the prefix is joined, so every & in the prefix and the text is
    // converted.
    p.sendMessage((prefix + m).replace('&', '§'));
  }
}
