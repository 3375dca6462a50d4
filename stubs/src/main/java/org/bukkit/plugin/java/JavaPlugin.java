// Bukkit API stand-in.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.logging.*;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;

/**
 * Gets its server, folder and logger from a public init call rather than Bukkit's plugin loader,
 * and unlike Bukkit's class it is not abstract.
 */
public class JavaPlugin {
  private Server server;
  private File dataFolder;
  private Logger logger;
  private FileConfiguration config;

  public final void init(Server server, String name, File dataFolder) {
    this.server = server; this.dataFolder = dataFolder;
    logger = Logger.getAnonymousLogger(); logger.setUseParentHandlers(false);
    logger.addHandler(new Handler() {
      public void publish(LogRecord r) { System.out.println("[" + r.getLevel() + "] [" + name + "] " + r.getMessage()); }
      public void flush() {} public void close() {}
    });
  }

  public void onEnable() {}
  public void onDisable() {}
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
  public Server getServer() { return server; }
  public File getDataFolder() { return dataFolder; }
  public Logger getLogger() { return logger; }
  public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
  public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

  public void saveDefaultConfig() {
    File f = new File(dataFolder, "config.yml");
    if (f.exists()) return;
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
      dataFolder.mkdirs(); Files.copy(in, f.toPath());
    } catch (IOException ex) { throw new UncheckedIOException(ex); }
  }
}
