// Bukkit API stand-in.
package org.bukkit.entity;

import org.bukkit.*;

public class Entity {
  private Location loc;
  private String customName;

  public Entity(Location loc) { this.loc = loc.clone(); }
  public Location getLocation() { return loc.clone(); }
  public World getWorld() { return loc.getWorld(); }
  /**
   * Always moves and returns nothing here, unlike Bukkit, whose teleport returns a boolean result.
   */
  public void teleport(Location to) { loc = to.clone(); }
  public void remove() { getWorld().getEntities().remove(this); }
  public String getCustomName() { return customName; }
  public void setCustomName(String name) { customName = name; }
}
