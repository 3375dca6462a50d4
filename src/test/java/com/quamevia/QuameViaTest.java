/*
 * Drives the QuameVia plugin through the stub Server by typed lines and checks what was printed
 * and what graves.yml holds. start must run first, because it points System.out at the shared
 * buffer that run resets and reads; restore puts the console back after each test. set edits
 * config.yml and reloads, so a change lasts for the rest of that test. A second start on the same
 * folder acts as a restart.
 */
package com.quamevia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class QuameViaTest {
  static final PrintStream STDOUT = System.out;
  static final String P = "§8[§6Grave§8] ";
  final ByteArrayOutputStream out = new ByteArrayOutputStream();
  @TempDir Path dir;
  Server server;

  void start() throws Exception {
    System.setOut(new PrintStream(out, true, UTF_8));
    server = new Server(dir.toFile());
    server.load(new File("target/classes"));
  }

  // Rewrites a setting of config.yml and reloads it.
  String set(String from, String to) throws Exception {
    Path c = dir.resolve("plugins/QuameVia/config.yml");
    // Plain text replace: if from is missing, the file stays as it was, but the reload still runs.
    Files.writeString(c, Files.readString(c).replace(from, to));
    return run(0, "/quamevia reload");
  }

  // Returns what the lines, then the ticks, printed.
  String run(int ticks, String... lines) {
    out.reset();
    for (String l : lines) server.handle(l);
    for (int i = 0; i < ticks; i++) server.tick();
    return out.toString(UTF_8);
  }

  String graves() throws Exception { return Files.readString(dir.resolve("plugins/QuameVia/graves.yml")); }

  @AfterEach void restore() { System.setOut(STDOUT); }

  @Test void startAndStop() throws Exception {
    start();
    assertEquals("[INFO] [QuameVia] QuameVia enabled\n", out.toString(UTF_8));
    run(0, "join Steve", "kill Steve");
    server.stop();
    assertTrue(graves().contains("owner-name: Steve"));
    assertEquals("", run(0, "entities"));
  }

  @Test void graveOnDeath() throws Exception {
    start();
    run(0, "join Steve", "give Steve DIAMOND 70");
    // Stone at 0 64 0 pushes the grave one block up, to 0 65 0.
    assertEquals("[Steve] " + P + "§aYour items are in a grave, protected for 120s.\nCHEST\n",
        run(0, "setblock 0 64 0 STONE", "kill Steve", "block 0 65 0"));
    // The 70 diamonds fill two stacks, 64 and 6, because each stack caps at 64.
    assertTrue(graves().contains("amount: 64") && graves().contains("amount: 6"));
    // A passable block with a floor takes the chest; no floor up to 8 above: the death block; solid: usual drops.
    run(0, "setblock 5 64 5 SHORT_GRASS", "tp Steve 5 64 5", "kill Steve", "tp Steve 7 70 7", "kill Steve");
    assertEquals("CHEST\nCHEST\n", run(0, "block 5 64 5", "block 7 70 7"));
    // Below 64 the stub fills stone, so no grave is made. 30 points make level 3 (7 + 9 + 11
    // spent), and the game drops min(7 × 3, 100) = 21.
    assertEquals("dropped 1 BREAD at 9.0 40.0 9.0\ndropped 21 xp at 9.0 40.0 9.0\nSTONE\n",
        run(0, "tp Steve 9 40 9", "give Steve BREAD", "xp Steve 30", "kill Steve", "block 9 40 9"));
  }

  @Test void xpModes() throws Exception {
    start();
    // Level 10: 160 points in all, 70 for the game to drop.
    String[] modes = { "FULL", "VANILLA_DROP", "NONE", "bogus", "" }, kept = { "160", "70", "0", "160", "0" };
    for (int i = 0; i < 5; i++) {
      // The config still holds the previous round's mode, so that text is what gets replaced; the
      // final round swaps the xp-mode line for store-xp: false.
      String p = "P" + i, s = set("xp-mode: " + modes[Math.max(0, i - 1)], modes[i].isEmpty() ? "store-xp: false" : "xp-mode: " + modes[i])
          + run(0, "join " + p, "xp " + p + " 160", "kill " + p);
      // XP goes to the grave or to the ground, never both: 70 points drop only where the grave
      // keeps 0.
      assertTrue(graves().contains("xp: " + kept[i]) && s.contains("dropped 70 xp") == kept[i].equals("0"), modes[i]);
      assertEquals(i == 3, s.contains("Unknown grave.xp-mode 'bogus'; using FULL"));
      // Claiming clears the spawn block and the grave's entry, so each round starts fresh.
      run(0, "open " + p + " 0 64 0");
    }
  }

  @Test void xpCurve() {
    Player p = new Player("Steve", new Location(null, 0, 0, 0));
    // Level 15 at half progress: 225 + 90 = 315, plus half of 37, is 333.5, which rounds to 334.
    // Level 31: 1507 + 60.5 rounds to 1568.
    int[][] cases = { { 15, 334 }, { 16, 373 }, { 30, 1451 }, { 31, 1568 }, { 40, 3021 } };
    for (int[] c : cases) {
      p.setLevel(c[0]); p.setExp(.5f);
      assertEquals(c[1], XpUtil.currentExperience(p), "level " + c[0]);
    }
  }

  @Test void claim() throws Exception {
    start();
    // 100 points make level 7 with 9 left over. 2304 bread (36 × 64) fills every slot, so the
    // claimed diamonds drop at the grave.
    run(0, "join Steve", "give Steve DIAMOND 64", "xp Steve 100", "kill Steve", "give Steve BREAD 2304");
    assertEquals("dropped 64 DIAMOND at 0.5 65.0 0.5\n[Steve] " + P + "§aYou took the grave's items.\nAIR\n",
        run(0, "open Steve 0 64 0", "block 0 64 0", "entities"));
    // All 100 points come back: level 7, plus 9 of the 21 points needed for level 8.
    assertTrue(run(0, "inv Steve").contains("level 7 + 0.42857"));
    assertFalse(graves().contains("owner"));
  }

  @Test void protection() throws Exception {
    start();
    run(0, "join Steve", "give Steve DIAMOND", "kill Steve", "join Alex");
    String s = run(0, "open Alex 0 64 0", "inv Alex");
    assertTrue(s.contains(P + "§cThis grave belongs to Steve for 1") && s.endsWith("s more.\n[] level 0 + 0.0, compass null\n"), s);
    assertTrue(run(0, "op Alex", "open Alex 0 64 0").contains("You took"));
    set("protection-seconds: 120", "protection-seconds: 0");
    assertTrue(run(0, "kill Steve", "join Bob", "open Bob 0 64 0").contains("You took"));
  }

  @Test void unbreakable() throws Exception {
    start();
    run(0, "join Steve", "kill Steve");
    // A block explosion spares the chest but clears the stone at 1 63 0; an entity explosion also
    // spares it and clears the placed stone.
    assertEquals("[Steve] " + P + "§cYou cannot break a grave.\nCHEST\nAIR\nCHEST\nAIR\n",
        run(0, "break Steve 0 64 0", "explode 0 64 0 block", "block 0 64 0", "block 1 63 0",
            "setblock 1 64 0 STONE", "explode 0 64 0", "block 0 64 0", "block 1 64 0"));
  }

  @Test void compassOnRespawn() throws Exception {
    start();
    String compass = "[1 COMPASS \"§6Last Grave\"] level 0 + 0.0, compass 0.0 65.0 0.0\n";
    run(0, "join Steve", "kill Steve");
    // Keeps the two deaths at least a millisecond apart, so the second grave, pushed to 0 65 0 by
    // the first chest, is the newer one.
    Thread.sleep(2);
    run(2, "kill Steve", "respawn Steve");
    assertEquals(compass, run(0, "inv Steve"));
    run(2, "respawn Steve");
    // Once that grave is claimed, the compass turns back to the remaining grave at 0 64 0, still
    // as a single compass.
    run(2, "open Steve 0 65 0", "respawn Steve", "quit Steve");
    assertEquals(compass.replace("65", "64"), run(0, "join Steve", "inv Steve"));
  }

  @Test void hologram() throws Exception {
    start();
    run(0, "join Steve", "kill Steve");
    set("protection-seconds: 120", "protection-seconds: 0");
    // Twenty ticks let the holograms refresh. Steve's grave keeps its 120 s even though the
    // setting is now 0, while Alex's grave starts unprotected.
    String s = run(20, "join Alex", "tp Alex 5 64 5", "kill Alex", "entities") + run(0, "entities");
    assertTrue(s.contains("at 0.5 65.0 0.5: §6Steve §7— protected §c1"), s);
    assertTrue(s.contains("at 5.5 65.0 5.5: §6Alex §7— unprotected"));
  }

  @Test void despawn() throws Exception {
    start();
    set("despawn-seconds: 600", "despawn-seconds: 1");
    run(0, "join Steve", "give Steve BREAD 3", "kill Steve");
    Thread.sleep(1000);
    assertEquals("dropped 3 BREAD at 0.5 64.5 0.5\n[Steve] " + P + "§cYour grave at 0 64 0 crumbled.\n", run(20));
    assertEquals("AIR\n", run(0, "block 0 64 0", "entities"));
  }

  @Test void persistence() throws Exception {
    start();
    run(0, "join Steve", "give Steve DIAMOND", "kill Steve", "tp Steve 5 64 5", "kill Steve");
    server.stop();
    String yml = graves();
    start();
    assertEquals("CHEST\nCHEST\n", run(0, "block 0 64 0", "block 5 64 5"));
    assertTrue(run(0, "join Steve", "open Steve 0 64 0", "inv Steve").contains("[1 DIAMOND]"));
    server.stop();
    // UIDs unknown: the first grave is found by its world's name and moved up from stone, the second is lost.
    yml = yml.replaceAll("world: .*", "world: " + UUID.randomUUID()).replace("y: 64", "y: 60");
    Files.writeString(dir.resolve("plugins/QuameVia/graves.yml"), yml.replace("world\n    x: 5", "nether\n    x: 5"));
    start();
    assertEquals("CHEST\nAIR\n", run(0, "block 0 64 0", "block 5 64 5"));
  }

  @Test void reload() throws Exception {
    start();
    assertEquals("[Alex] No permission.\n", run(0, "join Alex", "as Alex /quamevia reload"));
    assertEquals("/quamevia reload\n", run(0, "/quamevia foo bar"));
    run(0, "kill Alex");
    assertEquals("QuameVia config reloaded.\n", set("protection-seconds: 120", "protection-seconds: 5"));
    // Alex's grave keeps the 120 s it was made with; only Bob's later grave gets 5 s.
    assertTrue(run(0, "join Bob", "open Bob 0 64 0").contains("for 1"));
    assertTrue(run(0, "tp Bob 5 64 5", "kill Bob").contains("protected for 5s."));
  }

  @Test void messages() throws Exception {
    start();
    set("prefix: '&8[&6Grave&8] '", "prefix: '&dX&r '");
    set("  grave-opened: '&aYou took the grave''s items.'\n", "");
    assertTrue(run(0, "join Steve", "kill Steve", "open Steve 0 64 0").endsWith("\n[Steve] §dX§r grave-opened\n"));
  }
}
