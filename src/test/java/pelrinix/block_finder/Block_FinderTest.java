/*
 * Runs the plug-in through org.bukkit.Server: each test deletes the plugins folder, starts a
 * Server for a player name (construct, then load), and feeds it console lines through type. Lines
 * beginning with "/" come from the player and the rest come from the console. Every sender prints
 * into the one buffer that type resets and reads. Searches are checked through the YAML report
 * files under plugins/Block_finder, and lookup and list through the coloured text sent back.
 */
package pelrinix.block_finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Before;
import org.junit.Test;

/** Runs the plug-in as the stand-in server loads it, in a server folder under target/. */
public class Block_FinderTest {

   /**
    * ChatColor.toString gives the section sign plus the code, so expected coloured text is built
    * with GOLD before each value and WHITE after it.
    */
   private static final String GOLD = ChatColor.GOLD.toString(), WHITE = ChatColor.WHITE.toString();
   /**
    * Shared by every Server a test starts, so type cannot tell the console's output from the
    * player's.
    */
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();

   /**
    * Runs before every test so report ids start again at #1 and the "no log file" checks hold; the
    * path is relative to the working directory.
    */
   @Before
   public void emptyPluginsFolder(){
      delete(new File("plugins"));
   }

   /**
    * Removes children before their folder, because File.delete fails on a non-empty directory;
    * listFiles gives null for a plain file or missing path, which ends the recursion.
    */
   private static void delete(File file){
      File[] children = file.listFiles();
      if(children != null){
         for(File child : children){
            delete(child);
         }
      }
      file.delete();
   }

   private Server start(String player) throws Exception{
      Server server = new Server(player, new PrintStream(out, true, StandardCharsets.UTF_8));
      // handle calls the plug-in that load creates, so load must come first.
      server.load();
      return server;
   }

   /** Hands the lines to the server and gives what the senders received. */
   private String type(Server server, String... lines){
      // Keeps output from earlier lines out of the result.
      out.reset();
      for(String line : lines){
         server.handle(line);
      }
      return out.toString(StandardCharsets.UTF_8);
   }

   /**
    * Empty when the file or the key is missing, for example report("STONE.txt", "STONE") before
    * any stone search.
    */
   private static List<String> report(String file, String material){
      return YamlConfiguration.loadConfiguration(new File("plugins/Block_finder/" + file)).getStringList(material);
   }

   @Test
   public void searchAppendsANumberedReportPerMaterialAndData() throws Exception{
      Server server = start("Alice");
      // x = -1 falls in chunk floorDiv(-1, 16) = -1, so world has two loaded chunks, 0,0 and -1,0,
      // which the "Chunks: 2" line expects; the dirt block at 5,5,5 must stay out of the stone
      // report.
      type(server, "setblock 3 10 5 1", "setblock 4 20 6 1:3", "setblock -1 64 5 1", "setblock 5 5 5 3");
      // A plain id also matches the 1:3 block, as its position in STONE.txt shows.
      assertTrue(type(server, "/blockfinder 1 search").endsWith("Done.\n"));
      List<String> stone = report("STONE.txt", "STONE");
      // Header, date line, three positions and footer.
      assertEquals(6, stone.size());
      assertEquals("--- [#1 by Alice] Starting of report... ---", stone.get(0));
      assertTrue(stone.get(1).matches("Date: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d; Chunks: 2; World: world"));
      assertTrue(stone.contains("x: 3, y: 10, z: 5, [File: r.0.0.mcr];"));
      assertTrue(stone.contains("x: 4, y: 20, z: 6, [File: r.0.0.mcr];"));
      assertTrue(stone.contains("x: -1, y: 64, z: 5, [File: r.-1.0.mcr];"));
      assertEquals("--- End of report. ---", stone.get(5));

      type(server, "/blockfinder 1 search");
      // A second search appends to the file, so report #2's header follows the first six lines.
      assertEquals("--- [#2 by Alice] Starting of report... ---", report("STONE.txt", "STONE").get(6));

      // An id with data writes its own file, STONE-3.txt, holding only the 1:3 block: 2 + 1 + 1 =
      // 4 lines.
      type(server, "/blockfinder 1:3 search");
      List<String> stone3 = report("STONE-3.txt", "STONE");
      assertEquals(4, stone3.size());
      assertEquals("x: 4, y: 20, z: 6, [File: r.0.0.mcr];", stone3.get(2));

      // x 640 lies in chunk 40 and z -1 in chunk -1, the only chunk loaded in world_nether.
      type(server, "setblock 640 0 -1 56 world_nether", "/blockfinder 56 search world_nether");
      List<String> diamond = report("DIAMOND_ORE.txt", "DIAMOND_ORE");
      assertTrue(diamond.get(1).endsWith("; Chunks: 1; World: world_nether"));
      assertEquals("x: 640, y: 0, z: -1, [File: r.1.-1.mcr];", diamond.get(2));
   }

   @Test
   public void lookupShowsAReportTenLinesAPage() throws Exception{
      Server server = start("Alice");
      for(int y = 1; y <= 12; y++){
         type(server, "setblock 0 " + y + " 0 1");
      }
      // Report 2 adds y 13.
      type(server, "/blockfinder 1 search", "setblock 0 13 0 1", "/blockfinder 1 search");

      String page1 = type(server, "/blockfinder 1 lookup 1 1");
      assertTrue(page1.contains("Report #" + GOLD + "1" + WHITE));
      // Two spaces follow "by" in the expected text.
      assertTrue(page1.contains("--- [#" + GOLD + "1" + WHITE + " by  " + GOLD + "Alice" + WHITE + "] Starting of report... ---"));
      assertTrue(page1.contains("; Chunks: 1; World: " + GOLD + "world\n"));
      assertTrue(page1.contains("x: " + GOLD + "0" + WHITE + ", y: " + GOLD + "8" + WHITE + ", z: " + GOLD + "0" + WHITE + ", [File: " + GOLD + "r.0.0.mcr" + WHITE + "];"));
      assertFalse(page1.contains("y: " + GOLD + "9" + WHITE));

      String page2 = type(server, "/blockfinder 1 lookup 1 2");
      assertTrue(page2.contains("y: " + GOLD + "9" + WHITE) && page2.contains("y: " + GOLD + "12" + WHITE));
      assertFalse(page2.contains("y: " + GOLD + "13" + WHITE));
      assertTrue(page2.contains("\n--- End of report. ---\n"));

      // The subcommand is matched regardless of case, and "last" picks the highest report id, #2.
      String last = type(server, "/blockfinder 1 LOOKUP last 2");
      assertTrue(last.contains("Report #" + GOLD + "2" + WHITE) && last.contains("y: " + GOLD + "13" + WHITE));
   }

   @Test
   public void listNarrowsByPlayerWorldAndDate() throws Exception{
      // Each start loads a new plug-in, but all of them share the plugins folder on disk, so Bob's
      // report gets #2 and JimBob's #3.
      type(start("Alice"), "setblock 1 1 1 1", "/blockfinder 1 search");
      type(start("Bob"), "setblock 1 1 1 1 world_nether", "/blockfinder 1 search world_nether");
      type(start("JimBob"), "setblock 1 1 1 1", "/blockfinder 1 search");
      Server server = start("Carol");
      // Same dd.MM.yyyy form as the listed dates.
      String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
      String alice = "Id: " + GOLD + "1" + WHITE + "; Player: " + GOLD + "Alice" + WHITE + "; Date: " + GOLD + today + WHITE + "; World: " + GOLD + "world\n";
      String bob = "Id: " + GOLD + "2" + WHITE + "; Player: " + GOLD + "Bob" + WHITE + "; Date: " + GOLD + today + WHITE + "; World: " + GOLD + "world_nether\n";

      String all = type(server, "/blockfinder 1 list 1");
      assertTrue(all.contains(alice) && all.contains(bob));
      // Lower-case p:bob still matches Bob, and JimBob must not match.
      String byPlayer = type(server, "/blockfinder 1 list 1 p:bob");
      assertTrue(byPlayer.contains(bob) && !byPlayer.contains(alice) && !byPlayer.contains("JimBob"));
      String byWorld = type(server, "/blockfinder 1 list 1 w:world");
      assertTrue(byWorld.contains(alice) && !byWorld.contains(bob));
      // Filters combine: only Bob's report is both from today and in world_nether.
      String byDate = type(server, "/blockfinder 1 list 1 d:" + today + " w:world_nether");
      assertTrue(byDate.contains(bob) && !byDate.contains(alice));
      assertFalse(type(server, "/blockfinder 1 list 1 d:01.01.2000").contains("Id: "));
      // All three reports fit on page 1, so page 2 lists none.
      assertFalse(type(server, "/blockfinder 1 list 2").contains("Id: "));
   }

   @Test
   public void refusesBadCommandsBeforeAnyReport() throws Exception{
      Server server = start("Alice");
      // Without a leading slash the console sends the command.
      assertTrue(type(server, "blockfinder 1 search").contains("can be executed only by a player."));
      for(String bad : new String[] {"/blockfinder 1", "/blockfinder stone search", "/blockfinder 1 find"}){
         assertTrue(bad, type(server, bad).contains("Syntax error. Syntax: /blockfinder <id>[:data] <search|lookup|list>"));
      }
      assertTrue(type(server, "/blockfinder 999 search").contains("There is no material by the given id."));
      assertTrue(type(server, "/blockfinder 1 search nowhere").contains("There is no world by name 'nowhere'."));
      // world_the_end exists, but no block in it has been reached, so it has no loaded chunks.
      assertTrue(type(server, "/blockfinder 1 search world_the_end").contains("There are no loaded chunks in world world_the_end."));
      assertTrue(type(server, "/blockfinder 1 lookup last 1").contains("There is no log file for this block."));
      assertTrue(type(server, "/blockfinder 1 list 1").contains("There is no log file for this block."));
      assertTrue(type(server, "setblock 0 0 0 1", "/blockfinder 1:200 search").contains("The data value must be from 0 to 127."));
      // Dirt replaces the only stone block, so the search finds nothing.
      assertTrue(type(server, "setblock 0 0 0 3", "/blockfinder 1 search").contains("No blocks were found."));
      // None of the refused commands created a report file.
      assertFalse(new File("plugins/Block_finder/STONE.txt").exists());
   }

   @Test
   public void refusesBadLookupAndListArguments() throws Exception{
      Server server = start("Alice");
      // Makes report #1, the only one, so id 2 is refused below.
      type(server, "setblock 0 0 0 1", "/blockfinder 1 search");
      for(String bad : new String[] {"/blockfinder 1 lookup 1", "/blockfinder 1 lookup first 1", "/blockfinder 1 lookup 1 x"}){
         assertTrue(bad, type(server, bad).contains("Syntax error. Syntax: /blockfinder <material>[-data] lookup <report id> <page>."));
      }
      assertTrue(type(server, "/blockfinder 1 lookup 2 1").contains("There's no report by the given id."));
      // list needs a page number, and a filter prefix other than p:, w: or d: is refused.
      for(String bad : new String[] {"/blockfinder 1 list", "/blockfinder 1 list x", "/blockfinder 1 list 1 q:x"}){
         assertTrue(bad, type(server, bad).contains("Syntax error. Syntax: /blockfinder <id>[:data] list <page>"));
      }
   }
}
