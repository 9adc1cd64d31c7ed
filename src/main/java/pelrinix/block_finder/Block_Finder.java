/*
 * Provides one player-only chat command that finds blocks of a numeric type id, optionally with
 * one data value, in a world's loaded chunks and keeps the results as numbered reports in a
 * per-material YAML file. onCommand checks the sender and arguments, resolves the material and its
 * file, then branches on the second argument: search appends a report, while lookup and list only
 * read the file and stop with an error if it does not exist yet. Lookup and list parse the header,
 * date and coordinate lines by fixed positions and separators, so changing how search writes a
 * line means changing every parser of it.
 */
package pelrinix.block_finder;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Block_Finder extends JavaPlugin{

   /**
    * Uses the server-wide logger named "Minecraft", so enable and disable messages go to the main
    * console log.
    */
   Logger log = Logger.getLogger("Minecraft");

   @Override
   public void onEnable(){

      this.log.info("Block Finder v2.0 has been enabled!");
   } 
   @Override
   public void onDisable(){

      this.log.info("Block Finder v2.0 has been disabled.");
   }

   @Override
   public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
   {
      if(cmd.getName().equalsIgnoreCase("blockfinder")){              //If the player typed /blockfinder then execute this command
         if (!(sender instanceof Player)) 
         {
            sender.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE + " This command can be executed only by a player.");
            return true;
         }
         // The first argument must be digits or digits:digits, and the second must be search,
         // lookup or list in any case; list's page and filters are checked later in their own
         // branch.
         if(args.length < 2 || !args[0].matches("\\d+:\\d+|\\d+") || !args[1].toLowerCase().matches("search|lookup|list")){
            sender.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE +  " Syntax error. Syntax: /blockfinder <id>[:data] <search|lookup|list>");
            return true;
         }
         Player player = (Player) sender;
         int id = -1;
         byte data = -1;
         if(args[0].matches("\\d+:\\d+")){
            try{
               // Byte.parseByte throws for values above 127, so "1:200" ends here with the range
               // message; -1 then stays free to mean "any data value".
               data = Byte.parseByte(args[0].split(":")[1]);
            }
            catch(NumberFormatException e){
               player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE +  " Error. The data value must be from 0 to 127.");
               return true;
            }
         }
         try{
            // If the id overflows an int, the exception is swallowed and id keeps -1, leaving the
            // material check below to decide.
            id = Integer.parseInt(args[0].split(":")[0]);
         }
         catch(NumberFormatException e){}
         if(Material.getMaterial(id) == null){
            player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE +  " Error. There is no material by the given id.");
            return true;
         }
         String mat = Material.getMaterial(id).toString();                                                    //Material name.
         // With data 3 the file is "plugins/Block_finder/<MATERIAL>-3.txt", and without data it is
         // "<MATERIAL>.txt", so each id and data pair keeps its own report history.
         File configFile = new File("plugins/Block_finder/" + mat +  (data == -1 ? "" : "-"+data) + ".txt");  //Text file name.
         FileConfiguration conf = YamlConfiguration.loadConfiguration(configFile);
         // The whole log is one string list stored under the material name as key, and size
         // records its length before anything is appended.
         List<String> list = conf.getStringList(mat);
         int size = list.size();
         int i = 0;

         if(args[1].equalsIgnoreCase("search")){                                                              //How to perform the command if args[1] was "search"
            World world = player.getWorld();
            // An optional third argument names the world to scan; without it the player's own
            // world is used.
            if(args.length != 2){
               if(getServer().getWorld(args[2]) == null){
                  player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE +  " Error. There is no world by name '" + args[2] + "'.");
                  return true;
               }
               else{
                  world = getServer().getWorld(args[2]);
               }
            }
            String worldname = world.getName();                                                    //World name.
            // Only chunks loaded at this moment are scanned, so blocks in unloaded areas never
            // appear in a report.
            Chunk[] chunks = world.getLoadedChunks();
            if(chunks.length == 0){
               player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE + " Error. There are no loaded chunks in world " + worldname + ".");
               return true;
            }
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");              //Date format.
            player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE + " Starting to seek for ID " + id + " block [" + mat +  "]" + (data == -1 ? "" : (" (data value: " + data) + ")") + " in world '" + worldname + "'.");
            for(i = size-1; i >= 0; i--){                                                              //Takes the id of the last report in the file and adds one. Result: i
               if(list.get(i).matches(".+Starting of report.+")){
                  i = Integer.parseInt(list.get(i).substring(6, list.get(i).indexOf(" ", 6)))+1;
                  break;
               }
            }
            // When no header is found the loop runs out with i at -1, so the first report in a
            // file is numbered 1; otherwise i already holds the last id plus one.
            if(i == -1){
               i = 1;
            }
            // The report id starts at character 6 after "--- [#", so "--- [#12 by Name]" yields
            // "12" through substring(6, next space); lookup and list depend on this layout.
            list.add("--- [#" + i + " by " + player.getPlayerListName() + "] Starting of report... ---");
            // The time uses colons with no space after them, so lookup's split on ": " leaves the
            // date and time together as one token.
            list.add("Date: " + dateFormat.format(System.currentTimeMillis()) + "; Chunks: " + chunks.length + "; World: " + worldname);
            for(i = 0; i < chunks.length; i++)                                                         //Main part of code. Finds blocks with the given type id with the same data value
            {
               for(int x = 0; x < 16; x++)
               {
                  // Each chunk is scanned as 16 by 256 by 16, that is 65536 block reads per chunk,
                  // on the thread that runs the command.
                  for(int y = 0; y < 256; y++)
                  {
                     for(int z = 0; z < 16; z++)
                     {
                        // A data value of -1 means none was given, so any data value of a block
                        // with this id matches.
                        if(chunks[i].getBlock(x, y, z).getTypeId() == id && (chunks[i].getBlock(x, y, z).getData() == data || data == -1))
                        {
                           // World coordinates are the chunk coordinate times 16 plus the local
                           // offset. Chunk X 3 with x 5 gives 53, and chunk X 40 gives region r.1
                           // by a shift that floors, so chunk X -1 gives r.-1.
                           list.add("x: " + (x + (chunks[i].getX() * 16)) + ", y: " + y + ", z: " + (z + (chunks[i].getZ() * 16)) + ", [File: r." + (chunks[i].getX()>>5) + "." + (chunks[i].getZ()>>5) + ".mcr];");
                        }
                     }
                  }
               }
            }
            list.add("--- End of report. ---");
            // Exactly three added lines means only the header, the date line and the end marker
            // were written, so nothing was found and the file is left unsaved.
            if(list.size() != size + 3){ 
               conf.set(mat, list);
               try {
                  conf.save(configFile);
               } catch (IOException e) {
                  // A failed save is only printed to the console, and the player is still told
                  // "Done."
                  e.printStackTrace();
               }
               player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE + " Done.");
               return true;
            }
            else{
               player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE + " No blocks were found.");
               return true;
            }
         }

         else if(args[1].equalsIgnoreCase("lookup")){      //How to perform the command if args[1] was "lookup"
            int page = 1;
            if(!configFile.exists()){
               player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE +  " Error. There is no log file for this block. Try to search for it first.");
               return true;
            }
            // The report id may be digits or "last", and the page must be digits; the file's
            // existence is checked before this syntax.
            if(args.length < 4 || !args[2].toLowerCase().matches("\\d+|last") || !args[3].matches("\\d+")){
               player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE +  " Syntax error. " + 
                     "Syntax: /blockfinder <material>[-data] lookup <report id> <page>. " + 
                     "To get report IDs use /blockfinder <material>[:data] list <page>.");
               return true;
            }
            int report_id = 0, from_index = -1, to_index = 0;
            try{
               report_id = Integer.parseInt(args[2]);
            }
            catch(NumberFormatException e){
               // "last" fails parseInt and lands here; if the file has no header at all, report_id
               // stays 0 and the search below reports no such id.
               for(i = size-1; i >= 0; i--){                                                              //Takes the id of the last report in the file. Result: report_id
                  if(list.get(i).matches(".+Starting of report.+")){
                     report_id = Integer.parseInt(list.get(i).substring(6, list.get(i).indexOf(" ", 6)));
                     break;
                  }
               }
            }
            try{
               page = Integer.parseInt(args[3]);
            }
            catch(NumberFormatException e){}
            // The first header whose id equals report_id is taken, and i is left on that header so
            // the next loop goes on from there.
            for(i = 0; i < size; i++){
               if(list.get(i).matches(".+Starting of report.+")){
                  if(Integer.parseInt(list.get(i).substring(6, list.get(i).indexOf(" ", 6))) == report_id){
                     from_index = i;
                     break;
                  }
               }
            }
            if(from_index == -1){
               player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE +  " Error. There's no report by the given id.");
               return true;
            }
            for(; i < size; i++){
               if(list.get(i).equals("--- End of report. ---")){
                  // to_index is one past the end marker, so the sublist holds the whole report,
                  // end line included.
                  to_index = i + 1;
                  break;
               }
            }
            List<String> reportLines = list.subList(from_index, to_index);
            String element = null;
            player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE + " ----- Report #" + ChatColor.GOLD + report_id + ChatColor.WHITE + " for " + ChatColor.GOLD + mat + ChatColor.WHITE + " -----");
            player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE + " ----- Page #" + ChatColor.GOLD  + page + ChatColor.WHITE + " -----");
            // Page p shows report lines (p-1)*10 to p*10-1, so page 2 covers indexes 10 to 19, and
            // the loop stops early at the first missing line.
            for(i = (page-1)*10; i < page*10; i++){
               try{
                  element = reportLines.get(i);
                  String[] arg;
                  if(element.matches(".+Starting of report.+")){
                     // Splitting "--- [#12 by Name] Starting..." on space, '#' and ']' gives
                     // "---", "[", "12", "by", "Name", so arg[2] is the id and arg[4] the player.
                     arg = element.split(" |#|]");
                     player.sendMessage("--- [#" + ChatColor.GOLD + arg[2] + ChatColor.WHITE + " by  " + ChatColor.GOLD + arg[4] + ChatColor.WHITE + "] Starting of report... ---");
                  }
                  if(element.matches("Date.+")){
                     // Splitting on "; " and ": " gives Date, date with time, Chunks, count,
                     // World, name, so the odd indexes hold the values.
                     arg = element.split("; |: ");
                     player.sendMessage("Date: " + ChatColor.GOLD + arg[1] + ChatColor.WHITE + "; Chunks: " + arg[3] + "; World: " + ChatColor.GOLD + arg[5]);
                  }
                  if(element.matches("x:.+")){
                     // A line such as "x: 53, y: 64, z: -7, [File: r.1.-1.mcr];" splits into
                     // labels at even indexes and values at odd ones, with the region file name at
                     // index 7.
                     arg = element.split(": |, |];");
                     player.sendMessage("x: " + ChatColor.GOLD + arg[1] + ChatColor.WHITE + ", y: " + ChatColor.GOLD + arg[3] + ChatColor.WHITE + ", z: " + ChatColor.GOLD + arg[5] + ChatColor.WHITE + ", [File: " + ChatColor.GOLD + arg[7] + ChatColor.WHITE + "];");
                  }
                  if(element.equals("--- End of report. ---")){
                     player.sendMessage(element);
                  }
               }
               catch(IndexOutOfBoundsException e){
                  break;
               }
            }
            player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE + " ----- The end of page #" + ChatColor.GOLD + page + ChatColor.WHITE + " -----");
            return true;
         }

         else if(args.length > 2 && (args.length < 3 || args[2].matches("\\d+")) && (args.length < 4 || args[3].matches("p:.+|w:.+|d:.+")) && (args.length < 5 || args[4].matches("p:.+|w:.+|d:.+")) && (args.length < 6 || args[5].matches("p:.+|w:.+|d:.+"))){
            if(!configFile.exists()){
               player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE +  " Error. There is no log file for this block. Try to search for it first.");
               return true;
            }
            String world = ".+";
            String date = ".+";
            String playername = ".+";
            String filter = null, filterValue = null;
            List<String> matchingReports = new ArrayList<String>();
            int page = 1;
            try{
               page = Integer.parseInt(args[2]);
            }
            catch(NumberFormatException e){}
            // Filters are read from arguments 3 to 5, and the first missing argument ends the loop
            // through the index exception.
            for(i = 3; i != 6; i++){
               try{
                  filter = args[i].toLowerCase(); filterValue = args[i].split(":")[1].toLowerCase();
                  // Values are lowercased and quoted to match the lowercased report lines, so a
                  // name containing regex symbols is matched literally.
                  if(filter.startsWith("w")){world = Pattern.quote(filterValue);}
                  if(filter.startsWith("p")){playername = Pattern.quote(filterValue);}
                  // The whole argument must be "d:" plus two digits, a dot, two digits, a dot and
                  // four digits, otherwise the date filter stays ".+".
                  if(filter.matches("d:\\d{2}\\.\\d{2}\\.\\d{4}")){date = filterValue;}
               }
               catch(ArrayIndexOutOfBoundsException e){break;}
            }
            String header = null, dateLine = null;
            // Each line is paired with the one before it, so a report matches only where its
            // header is directly followed by its date line.
            for(i = 1; i < size; i++){
               header = list.get(i-1); dateLine = list.get(i);
               if(header.toLowerCase().matches("---.+ by " + playername + "] starting of report.+") && dateLine.toLowerCase().matches("date: " + date + " .+" + "; chunks: .+; world: " + world)){
                  // The header split on space and ']' puts the player at index 3, and the date
                  // line split on spaces puts the date at index 1 and the world name at index 6.
                  matchingReports.add("Id: " + ChatColor.GOLD + header.substring(6, header.indexOf(" ", 6)) + ChatColor.WHITE + "; Player: " + ChatColor.GOLD + header.split(" |]")[3] + ChatColor.WHITE + "; Date: " + ChatColor.GOLD + dateLine.split(" ")[1] + ChatColor.WHITE + "; World: " + ChatColor.GOLD + dateLine.split(" ")[6]);
               }
            }
            player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE + " ----- List of reports for " + ChatColor.GOLD + mat + ChatColor.WHITE + " -----");
            player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE + " ----- Page #" + ChatColor.GOLD  + page + ChatColor.WHITE + " -----");
            // Paging works as in lookup: ten matching reports per page, stopping at the end of the
            // list.
            for(i = (page-1)*10; i < page*10; i++){
               try{
                  player.sendMessage(matchingReports.get(i));
               }
               catch(IndexOutOfBoundsException e){break;}
            }
            player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE +  " ----- The end of page #" + ChatColor.GOLD + page + ChatColor.WHITE + " -----");
            return true;
         }

         else{
            player.sendMessage(ChatColor.GREEN + "[Block finder]" + ChatColor.WHITE + " Syntax error. " + 
                  "Syntax: /blockfinder <id>[:data] list <page> [p:playername] [w:worldname] [d:dd.mm.yyyy]");
            return true;
         }
      }
      // A command with another name is also reported as handled, so the server shows no usage text
      // for it.
      return true;
   }
}
