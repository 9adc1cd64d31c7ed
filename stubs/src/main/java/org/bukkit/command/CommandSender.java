// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.command;

import java.io.PrintStream;

/** Prints what it receives, as received. */
public class CommandSender {

   private final PrintStream out;

   public CommandSender(PrintStream out){
      this.out = out;
   }

   public void sendMessage(String message){
      out.println(message);
   }
}
