// Bukkit API stand-in.
package org.bukkit.block;

import org.bukkit.*;

public class Block {
  private final Location loc;

  public Block(Location loc) { this.loc = loc; }
  public Location getLocation() { return loc.clone(); }
  public Material getType() { return loc.getWorld().getType(loc); }
  public void setType(Material m) { loc.getWorld().setType(loc, m); }
  /**
   * Only air and SHORT_GRASS are passable here, unlike Bukkit's per-block rule.
   */
  public boolean isPassable() { return getType().isAir() || getType() == Material.SHORT_GRASS; }
  public Block getRelative(BlockFace f) { return loc.clone().add(f.x, f.y, f.z).getBlock(); }
  public BlockState getState() { return getType() == Material.CHEST ? new Chest(this) : new BlockState(this); }
}
