// Bukkit API stand-in; nothing is drawn, so only the name and place show.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
  public ArmorStand(Location loc) { super(loc); }
  public void setInvisible(boolean b) {}
  public void setMarker(boolean b) {}
  public void setGravity(boolean b) {}
  public void setCustomNameVisible(boolean b) {}
  @Override public String toString() { return "armor stand at " + getLocation() + ": " + getCustomName(); }
}
