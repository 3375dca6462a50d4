// Bukkit API stand-in.
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
  protected Map<String, Object> map;
  public ConfigurationSection(Map<String, Object> map) { this.map = map; }

  public Object get(String path, Object def) {
    Object o = map;
    for (String k : path.split("\\.")) {
      if (!(o instanceof Map<?, ?> m) || !m.containsKey(k)) return def;
      o = m.get(k);
    }
    return o;
  }

  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    String[] k = path.split("\\.");
    Map<String, Object> m = map;
    for (int i = 0; i < k.length - 1; i++) m = (Map<String, Object>) m.computeIfAbsent(k[i], x -> new LinkedHashMap<>());
    m.put(k[k.length - 1], value);
  }

  /**
   * The deep flag is ignored, so only top-level keys come back; Bukkit with true also lists nested
   * paths such as a.b.
   */
  public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
  public String getString(String path) { return getString(path, null); }
  public String getString(String path, String def) { Object o = get(path, def); return o == null ? null : o.toString(); }
  public int getInt(String path) { return getInt(path, 0); }
  public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
  public long getLong(String path) { return getLong(path, 0L); }
  public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }
  public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }
  public List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> l ? l : def; }
  @SuppressWarnings("unchecked")
  public ConfigurationSection getConfigurationSection(String path) {
    return get(path, null) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : null;
  }
}
