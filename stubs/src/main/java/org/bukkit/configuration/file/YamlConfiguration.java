// Stand-in of the Paper API (org.bukkit.configuration.file.YamlConfiguration): hands the parsing on
// to SnakeYAML, which the server ships.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** An unreadable or missing file gives an empty configuration, as the real one does. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object data = new Yaml().load(in);
            if (data instanceof Map) cfg.root = (Map<?, ?>) data;
        } catch (Exception e) {
            // Warns on a missing file too, which Bukkit skips silently.
            Logger.getLogger("Minecraft").warning("Cannot load " + file + ": " + e);
        }
        return cfg;
    }
}
