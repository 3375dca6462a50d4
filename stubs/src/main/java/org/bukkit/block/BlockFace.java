// Bukkit API stand-in.
package org.bukkit.block;

public enum BlockFace {
  /**
   * Only DOWN exists here; Bukkit's BlockFace has every direction.
   */
  DOWN(0, -1, 0);

  final int x, y, z;
  BlockFace(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
}
