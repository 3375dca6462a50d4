// Bukkit API stand-in.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.*;

public class YamlConfiguration extends FileConfiguration {
  @SuppressWarnings("unchecked")
  public static YamlConfiguration loadConfiguration(File file) {
    YamlConfiguration c = new YamlConfiguration();
    try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      if (convert(new Yaml().load(r), false) instanceof Map<?, ?> m) c.map = (Map<String, Object>) m;
    } catch (IOException ex) { System.out.println("Cannot load " + file + ": " + ex); }
    return c;
  }

  public void save(File file) throws IOException {
    DumperOptions o = new DumperOptions();
    o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    // Unlike Bukkit, save creates no parent folders, and ItemStack is the only object turned into
    // a map; other objects go to SnakeYAML unchanged.
    Files.writeString(file.toPath(), new Yaml(o).dump(convert(map, true)), StandardCharsets.UTF_8);
  }

  private static Object convert(Object o, boolean out) {
    if (out && o instanceof ItemStack is) return is.serialize();
    if (o instanceof List<?> l) return l.stream().map(v -> convert(v, out)).toList();
    if (!(o instanceof Map<?, ?> m)) return o;
    if (!out && "ItemStack".equals(m.get("=="))) return ItemStack.deserialize(m);
    Map<String, Object> r = new LinkedHashMap<>();
    m.forEach((k, v) -> r.put(String.valueOf(k), convert(v, out)));
    return r;
  }
}
