// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

public enum ChatColor {
   GREEN('a'), WHITE('f'), GOLD('6');

   private final char code;

   ChatColor(char code){
      this.code = code;
   }

   /** The colour code as a client receives it. */
   @Override
   public String toString(){
      return "\u00a7" + code;
   }
}
