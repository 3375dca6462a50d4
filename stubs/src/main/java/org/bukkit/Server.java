// Minecraft server stand-in: loads plugins/*.jar, ticks 20 times a second, plays the game from typed lines.
package org.bukkit;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public class Server {
  static final String USAGE = "join NAME|quit NAME|op NAME|give NAME MATERIAL [AMOUNT]|xp NAME POINTS|tp NAME X Y Z"
      + "|setblock X Y Z MATERIAL|kill NAME|respawn NAME|open NAME X Y Z|break NAME X Y Z|explode X Y Z [block]"
      + "|inv NAME|block X Y Z|entities|/COMMAND ARGS|as NAME /COMMAND ARGS|stop";
  private final File dir;
  private final World world = new World("world", UUID.nameUUIDFromBytes("world".getBytes()));
  private final Map<String, Player> players = new HashMap<>();
  private final Map<String, JavaPlugin> commands = new HashMap<>();
  private final List<JavaPlugin> plugins = new ArrayList<>();
  private final PluginManager pluginManager = new PluginManager();
  private final BukkitScheduler scheduler = new BukkitScheduler();
  private final CommandSender console = new CommandSender() {
    public boolean hasPermission(String perm) { return true; } public void sendMessage(String m) { System.out.println(m); }
  };

  public Server(File dir) { this.dir = dir; Bukkit.server = this; }

  public static void main(String[] args) throws Exception {
    Server s = new Server(new File("."));
    for (File j : Objects.requireNonNullElse(new File("plugins").listFiles((d, n) -> n.endsWith(".jar")), new File[0])) s.load(j);
    BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread in = new Thread(() -> {
      for (Scanner sc = new Scanner(System.in); sc.hasNextLine(); ) lines.add(sc.nextLine());
      lines.add("stop");
    });
    in.setDaemon(true); in.start();
    while (true) {
      long next = System.currentTimeMillis() + 50;
      s.tick();
      for (String l; (l = lines.poll()) != null; ) if (!s.handle(l)) { s.stop(); return; }
      Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
    }
  }

  @SuppressWarnings("unchecked")
  public void load(File jar) throws Exception {
    URLClassLoader cl = new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader());
    Map<String, Object> desc;
    try (InputStream in = cl.findResource("plugin.yml").openStream()) { desc = new Yaml().load(in); }
    JavaPlugin p = (JavaPlugin) cl.loadClass((String) desc.get("main")).getDeclaredConstructor().newInstance();
    p.init(this, (String) desc.get("name"), new File(dir, "plugins/" + desc.get("name")));
    for (String c : ((Map<String, Object>) desc.getOrDefault("commands", Map.of())).keySet()) commands.put(c, p);
    plugins.add(p);
    p.onEnable();
  }

  /**
   * A tick only runs scheduled tasks here; no other game state advances as it would on a real
   * server.
   */
  public void tick() { scheduler.tick(); }
  public void stop() { plugins.forEach(JavaPlugin::onDisable); System.out.println("stopped"); }

  // Handles one typed line; false once the server is to stop.
  public boolean handle(String line) {
    String[] a = line.trim().split("\\s+");
    try {
      switch (a[0]) {
        case "stop" -> { return false; }
        // Join and quit fire no PlayerJoinEvent or PlayerQuitEvent, unlike Bukkit; a returning
        // name reuses its Player and is moved back to 0 64 0.
        case "join" -> { Player p = players.computeIfAbsent(a[1], k -> new Player(k, spawn())); p.setOnline(true); p.teleport(spawn()); }
        case "quit" -> player(a[1]).setOnline(false);
        case "op" -> player(a[1]).setOp(true);
        case "give" -> {
          Player p = player(a[1]);
          ItemStack is = new ItemStack(Material.valueOf(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
          p.getInventory().addItem(is).values().forEach(left -> world.dropItemNaturally(p.getLocation(), left));
        }
        case "xp" -> player(a[1]).giveExp(Integer.parseInt(a[2]));
        case "tp" -> player(a[1]).teleport(at(a, 2));
        case "setblock" -> at(a, 1).getBlock().setType(Material.valueOf(a[4]));
        case "kill" -> kill(player(a[1]));
        case "respawn" -> { Player p = player(a[1]); pluginManager.callEvent(new PlayerRespawnEvent(p)); p.teleport(spawn()); }
        case "open" -> {
          Player p = player(a[1]);
          // Opening only fires the event and prints the contents; Bukkit would also show the
          // inventory to the player.
          if (!(at(a, 2).getBlock().getState() instanceof Chest c)) throw new IllegalArgumentException("no chest there");
          if (!pluginManager.callEvent(new InventoryOpenEvent(p, c.getBlockInventory())).isCancelled())
            System.out.println("chest holds " + c.getBlockInventory());
        }
        case "break" -> {
          Player p = player(a[1]); Block b = at(a, 2).getBlock();
          if (!pluginManager.callEvent(new BlockBreakEvent(b, p)).isCancelled()) b.setType(Material.AIR);
        }
        case "explode" -> explode(at(a, 1), a.length > 4 && a[4].equals("block"));
        case "inv" -> {
          Player p = player(a[1]);
          System.out.println(p.getInventory() + " level " + p.getLevel() + " + " + p.getExp() + ", compass " + p.getCompassTarget());
        }
        case "block" -> System.out.println(at(a, 1).getBlock().getType());
        case "entities" -> world.getEntities().forEach(System.out::println);
        case "as" -> command(player(a[1]), Arrays.copyOfRange(a, 2, a.length));
        default -> command(console, a);
      }
    } catch (RuntimeException e) {
      System.out.println(e.getMessage() + "; usage: " + Arrays.stream(USAGE.split("\\|"))
          .filter(u -> u.startsWith(a[0] + " ") || u.equals(a[0])).findFirst().orElse(USAGE));
    }
    return true;
  }

  private void kill(Player p) {
    List<ItemStack> drops = new ArrayList<>(Arrays.asList(p.getInventory().getContents()));
    drops.removeIf(Objects::isNull);
    PlayerDeathEvent e = pluginManager.callEvent(new PlayerDeathEvent(p, drops, Math.min(7 * p.getLevel(), 100)));
    e.getDrops().forEach(is -> world.dropItemNaturally(p.getLocation(), is));
    if (e.getDroppedExp() > 0) System.out.println("dropped " + e.getDroppedExp() + " xp at " + p.getLocation());
    p.getInventory().clear(); p.setLevel(0); p.setExp(0);
  }

  private void explode(Location c, boolean byBlock) {
    List<Block> blocks = new ArrayList<>();
    // The blast always covers the 3×3×3 cube of non-air blocks around the point, whereas a game
    // explosion's reach depends on its power and on block resistance.
    for (int i = 0; i < 27; i++) blocks.add(c.clone().add(i % 3 - 1, i / 3 % 3 - 1, i / 9 - 1).getBlock());
    blocks.removeIf(b -> b.getType().isAir());
    (byBlock ? pluginManager.callEvent(new BlockExplodeEvent(blocks)).blockList()
        : pluginManager.callEvent(new EntityExplodeEvent(blocks)).blockList()).forEach(b -> b.setType(Material.AIR));
  }

  private void command(CommandSender sender, String[] a) {
    JavaPlugin p = a[0].startsWith("/") ? commands.get(a[0].substring(1)) : null;
    if (p == null) throw new IllegalArgumentException("unknown line");
    p.onCommand(sender, new Command(), a[0].substring(1), Arrays.copyOfRange(a, 1, a.length));
  }

  private Player player(String name) {
    Player p = players.get(name);
    if (p == null || !p.isOnline()) throw new IllegalArgumentException(name + " is not online");
    return p;
  }

  private Location at(String[] a, int i) {
    return new Location(world, Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
  }

  private Location spawn() { return new Location(world, 0, 64, 0); }
  /**
   * Only this one world exists, so any other name or UID gives null, whereas Bukkit searches every
   * loaded world.
   */
  public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
  public World getWorld(UUID uid) { return world.getUID().equals(uid) ? world : null; }
  public Player getPlayer(UUID uid) {
    return players.values().stream().filter(p -> p.isOnline() && p.getUniqueId().equals(uid)).findFirst().orElse(null);
  }
  public PluginManager getPluginManager() { return pluginManager; }
  public BukkitScheduler getScheduler() { return scheduler; }
}
