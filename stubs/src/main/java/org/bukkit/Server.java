// Stand-in for the Bukkit API, which no registry here serves: a server console that loads the plug-in
// through its plugin.yml and hands it the commands typed at standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

   private final Map<String, World> worlds = new HashMap<String, World>();
   private final Set<String> commands = new HashSet<String>();
   private final CommandSender console;
   private final Player player;
   private JavaPlugin plugin;

   public Server(String playerName, PrintStream out){
      for(String name : new String[] {"world", "world_nether", "world_the_end"}){
         worlds.put(name, new World(name));
      }
      console = new CommandSender(out);
      player = new Player(playerName, worlds.get("world"), out);
   }

   public World getWorld(String name){
      return worlds.get(name);
   }

   /** Creates plugin.yml's main class, takes its commands and enables it. */
   @SuppressWarnings("unchecked")
   public void load() throws Exception{
      Map<String, Object> description;
      try(InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")){
         description = new Yaml().load(in);
      }
      plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
      // Only command names are taken from plugin.yml; Bukkit also registers the aliases listed
      // there, which this stub ignores.
      commands.addAll(((Map<String, Object>) description.get("commands")).keySet());
      plugin.init(this);
      plugin.onEnable();
   }

   /** Handles one console line; false once the server has stopped. */
   public boolean handle(String line){
      String[] words = line.trim().split("\\s+");
      if(words[0].isEmpty()){
         return true;
      }
      if(words[0].equals("stop")){
         plugin.onDisable();
         return false;
      }
      if(words[0].equals("setblock")){
         try{
            String[] type = words[4].split(":");
            getWorld(words.length > 5 ? words[5] : "world").getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]))
               .setTypeIdAndData(Integer.parseInt(type[0]), type.length > 1 ? Byte.parseByte(type[1]) : 0);
         }
         catch(RuntimeException e){
            console.sendMessage("Usage: setblock <x> <y> <z> <id>[:data] [world]");
         }
         return true;
      }
      CommandSender sender = words[0].startsWith("/") ? player : console;
      String label = words[0].substring(sender == player ? 1 : 0);
      if(!commands.contains(label.toLowerCase())){
         sender.sendMessage("Unknown command");
         return true;
      }
      // The return value is dropped here, whereas Bukkit sends the command's usage text from
      // plugin.yml when onCommand returns false.
      plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length));
      return true;
   }

   /** Starts the server with the player's name as its argument. */
   public static void main(String[] args) throws Exception{
      if(args.length != 1){
         System.out.println("Usage: java -cp <class path> org.bukkit.Server <player>");
         return;
      }
      Server server = new Server(args[0], new PrintStream(System.out, true, StandardCharsets.UTF_8));
      server.load();
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
      String line;
      while((line = in.readLine()) != null){
         if(!server.handle(line)){
            return;
         }
      }
      server.plugin.onDisable();
   }
}
