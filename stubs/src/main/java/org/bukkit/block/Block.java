// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.block;

public class Block {

   private int typeId;
   private byte data;

   public int getTypeId(){
      return typeId;
   }

   public byte getData(){
      return data;
   }

   public void setTypeIdAndData(int typeId, byte data){
      this.typeId = typeId;
      this.data = data;
   }
}
