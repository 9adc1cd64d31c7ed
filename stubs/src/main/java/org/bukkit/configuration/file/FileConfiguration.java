// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration {

   protected final Map<String, Object> values = new LinkedHashMap<String, Object>();

   /** A new list of the strings under that key, empty where it is missing. */
   public List<String> getStringList(String path){
      List<String> list = new ArrayList<String>();
      if(values.get(path) instanceof List){
         for(Object value : (List<?>) values.get(path)){
            list.add(String.valueOf(value));
         }
      }
      return list;
   }

   public void set(String path, Object value){
      values.put(path, value);
   }

   /** Writes YAML, creating the missing parent folders. */
   public void save(File file) throws IOException{
      if(file.getParentFile() != null){
         file.getParentFile().mkdirs();
      }
      DumperOptions options = new DumperOptions();
      options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
      options.setSplitLines(false);
      try(Writer writer = Files.newBufferedWriter(file.toPath())){
         new Yaml(options).dump(values, writer);
      }
   }
}
