// Bukkit API stand-in.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Carries only material, amount and a display name, unlike Bukkit's full item meta.
 */
public class ItemStack {
  private final Material type;
  private int amount;
  private String name;
  public ItemStack(Material type) { this(type, 1); }
  public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
  public Material getType() { return type; }
  public int getAmount() { return amount; }
  public void setAmount(int n) { amount = n; }
  public ItemMeta getItemMeta() { ItemMeta m = new ItemMeta(); m.setDisplayName(name); return m; }
  public void setItemMeta(ItemMeta m) { name = m.getDisplayName(); }
  /**
   * Compares type and display name only, while Bukkit also compares durability and all other meta.
   */
  public boolean isSimilar(ItemStack o) { return type == o.type && Objects.equals(name, o.name); }
  @Override public ItemStack clone() { ItemStack c = new ItemStack(type, amount); c.name = name; return c; }
  @Override public String toString() { return amount + " " + type + (name == null ? "" : " \"" + name + "\""); }

  public Map<String, Object> serialize() {
    Map<String, Object> m = new LinkedHashMap<>(Map.of("==", "ItemStack", "type", type.name(), "amount", amount));
    if (name != null) m.put("name", name);
    return m;
  }

  public static ItemStack deserialize(Map<?, ?> m) {
    ItemStack is = new ItemStack(Material.valueOf((String) m.get("type")), (Integer) m.get("amount"));
    is.name = (String) m.get("name");
    return is;
  }
}
