// Bukkit API stand-in.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
  private record Handler(Listener listener, Method method, EventHandler info) {}
  private final List<Handler> handlers = new ArrayList<>();

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    // Scans public methods only, while Bukkit also scans the listener's own non-public ones.
    for (Method m : listener.getClass().getMethods()) {
      EventHandler info = m.getAnnotation(EventHandler.class);
      if (info != null && m.getParameterCount() == 1) handlers.add(new Handler(listener, m, info));
    }
    handlers.sort(Comparator.comparing(h -> h.info().priority()));
  }

  /**
   * Returns the event, whereas Bukkit's callEvent returns void.
   */
  public <T extends Event> T callEvent(T event) {
    for (Handler h : handlers) {
      if (!h.method().getParameterTypes()[0].isInstance(event) || h.info().ignoreCancelled() && event.isCancelled()) continue;
      try { h.method().invoke(h.listener(), event); }
      catch (ReflectiveOperationException ex) { ex.printStackTrace(); }
    }
    return event;
  }
}
