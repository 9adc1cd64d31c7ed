// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

   /** Reads the file, or gives an empty configuration where it does not exist. */
   public static YamlConfiguration loadConfiguration(File file){
      YamlConfiguration conf = new YamlConfiguration();
      if(file.exists()){
         try(Reader reader = Files.newBufferedReader(file.toPath())){
            Map<String, Object> map = new Yaml().load(reader);
            if(map != null){
               conf.values.putAll(map);
            }
         }
         catch(IOException e){
            e.printStackTrace();
         }
      }
      return conf;
   }
}
