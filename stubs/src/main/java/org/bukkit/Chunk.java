// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

import org.bukkit.block.Block;

/** 16 by 256 by 16 blocks, all air until set. */
public class Chunk {

   private final int x, z;
   private final Block[][][] blocks = new Block[16][256][16];

   public Chunk(int x, int z){
      this.x = x;
      this.z = z;
   }

   public int getX(){
      return x;
   }

   public int getZ(){
      return z;
   }

   /** Local x and z 0 to 15, y 0 to 255. */
   public Block getBlock(int x, int y, int z){
      if(blocks[x][y][z] == null){
         blocks[x][y][z] = new Block();
      }
      return blocks[x][y][z];
   }
}
