// Bukkit API stand-in.
package org.bukkit;

public enum Material {
  AIR, STONE, DIRT, SHORT_GRASS, CHEST, COMPASS, DIAMOND, IRON_INGOT, BREAD;

  public boolean isAir() { return this == AIR; }
  /**
   * Only STONE, DIRT and CHEST count as solid here; Bukkit decides this per material.
   */
  public boolean isSolid() { return this == STONE || this == DIRT || this == CHEST; }
}
