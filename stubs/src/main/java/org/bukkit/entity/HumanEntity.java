// Bukkit API stand-in.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;

public class HumanEntity extends Entity implements InventoryHolder {
  public HumanEntity(Location loc) { super(loc); }
}
