/*
 * Rebuilds a player's total XP points from level and progress with a three-part curve; level 10
 * with no progress gives 100 + 60 = 160.
 */
package com.quamevia;

import org.bukkit.entity.Player;

public final class XpUtil {
  private XpUtil() {}

  /** The player's whole XP in points: what reaching the level took, plus the progress within it. */
  public static int currentExperience(Player p) {
    int l = p.getLevel();
    double reach = l <= 16 ? l * l + 6 * l : l <= 31 ? 2.5 * l * l - 40.5 * l + 360 : 4.5 * l * l - 162.5 * l + 2220;
    return (int) Math.round(reach + p.getExp() * p.getExpToLevel());
  }
}
