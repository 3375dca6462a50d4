// Bukkit API stand-in.
package org.bukkit;

import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

public class World {
  private final String name;
  private final UUID uid;
  private final Map<Location, Material> blocks = new HashMap<>();
  private final List<Entity> entities = new ArrayList<>();

  public World(String name, UUID uid) { this.name = name; this.uid = uid; }
  public String getName() { return name; }
  public UUID getUID() { return uid; }
  public int getMinHeight() { return -64; }
  public int getMaxHeight() { return 320; }
  public Block getBlockAt(int x, int y, int z) { return new Block(new Location(this, x, y, z)); }
  /**
   * Unset blocks are stone below y 64 and air above, unlike generated terrain.
   */
  public Material getType(Location l) { return blocks.getOrDefault(l, l.getBlockY() < 64 ? Material.STONE : Material.AIR); }
  public void setType(Location l, Material m) { blocks.put(l, m); }
  public List<Entity> getEntities() { return entities; }
  /**
   * The type is ignored and an ArmorStand is always made, unlike Bukkit.
   */
  public Entity spawnEntity(Location l, EntityType type) { Entity e = new ArmorStand(l); entities.add(e); return e; }
  public void dropItemNaturally(Location l, ItemStack is) { System.out.println("dropped " + is + " at " + l); }
}
