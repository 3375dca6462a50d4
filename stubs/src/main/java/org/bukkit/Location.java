// Bukkit API stand-in.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;

public class Location {
  private final World world;
  private double x, y, z;

  public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }
  public World getWorld() { return world; }
  public int getBlockX() { return (int) Math.floor(x); }
  public int getBlockY() { return (int) Math.floor(y); }
  public int getBlockZ() { return (int) Math.floor(z); }
  public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }
  public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
  @Override public Location clone() { return new Location(world, x, y, z); }
  @Override public boolean equals(Object o) {
    return o instanceof Location l && Objects.equals(world, l.world) && x == l.x && y == l.y && z == l.z;
  }
  @Override public int hashCode() { return Objects.hash(world, x, y, z); }
  /**
   * Prints only the coordinates, as in 0.5 65.0 0.5, unlike Bukkit's Location{world=…} form.
   */
  @Override public String toString() { return x + " " + y + " " + z; }
}
