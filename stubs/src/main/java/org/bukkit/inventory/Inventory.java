// Bukkit API stand-in.
package org.bukkit.inventory;

import java.util.*;

public class Inventory {
  private final InventoryHolder holder;
  private final ItemStack[] slots;

  public Inventory(InventoryHolder holder, int size) { this.holder = holder; slots = new ItemStack[size]; }
  public InventoryHolder getHolder() { return holder; }
  public ItemStack[] getContents() { return slots.clone(); }
  public void clear() { Arrays.fill(slots, null); }

  public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
    HashMap<Integer, ItemStack> left = new HashMap<>();
    for (int i = 0; i < items.length; i++) {
      int n = items[i].getAmount();
      for (int s = 0; s < slots.length && n > 0; s++) {
        if (slots[s] != null && !slots[s].isSimilar(items[i])) continue;
        if (slots[s] == null) { slots[s] = items[i].clone(); slots[s].setAmount(0); }
        // Every stack caps at 64 here; Bukkit uses each item's own maximum stack size.
        int k = Math.min(n, 64 - slots[s].getAmount());
        slots[s].setAmount(slots[s].getAmount() + k); n -= k;
      }
      if (n > 0) { ItemStack rest = items[i].clone(); rest.setAmount(n); left.put(i, rest); }
    }
    return left;
  }

  @Override public String toString() { return Arrays.toString(Arrays.stream(slots).filter(Objects::nonNull).toArray()); }
}
