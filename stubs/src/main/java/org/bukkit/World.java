// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;

/** A world of air; a chunk is loaded once a block in it is reached. */
public class World {

   private final String name;
   private final Map<String, Chunk> chunks = new LinkedHashMap<String, Chunk>();

   public World(String name){
      this.name = name;
   }

   public String getName(){
      return name;
   }

   public Chunk[] getLoadedChunks(){
      return chunks.values().toArray(new Chunk[0]);
   }

   /** The block at these world coordinates, which loads its chunk. */
   public Block getBlockAt(int x, int y, int z){
      int chunkX = Math.floorDiv(x, 16), chunkZ = Math.floorDiv(z, 16);
      return chunks.computeIfAbsent(chunkX + "," + chunkZ, key -> new Chunk(chunkX, chunkZ)).getBlock(Math.floorMod(x, 16), y, Math.floorMod(z, 16));
   }
}
