// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

/** Block materials with their numeric ids: a short table of the classic ones. */
public enum Material {
   AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAPLING(6), BEDROCK(7), WATER(8), STATIONARY_WATER(9),
   LAVA(10), STATIONARY_LAVA(11), SAND(12), GRAVEL(13), GOLD_ORE(14), IRON_ORE(15), COAL_ORE(16), LOG(17), LEAVES(18), DIAMOND_ORE(56);

   private final int id;

   Material(int id){
      this.id = id;
   }

   /** The material with that id, or null. */
   public static Material getMaterial(int id){
      for(Material material : values()){
         if(material.id == id){
            return material;
         }
      }
      return null;
   }
}
