// Bukkit API stand-in.
package org.bukkit.block;

import org.bukkit.inventory.*;

public class Chest extends BlockState implements InventoryHolder {
  /**
   * Each Chest built gets a fresh, empty inventory; a Bukkit chest keeps its stored items.
   */
  private final Inventory inventory = new Inventory(this, 27);

  public Chest(Block block) { super(block); }
  public Inventory getBlockInventory() { return inventory; }
}
