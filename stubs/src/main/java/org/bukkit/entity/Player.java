// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

   private final String name;
   private final World world;

   public Player(String name, World world, PrintStream out){
      super(out);
      this.name = name;
      this.world = world;
   }

   public World getWorld(){
      return world;
   }

   public String getPlayerListName(){
      return name;
   }
}
