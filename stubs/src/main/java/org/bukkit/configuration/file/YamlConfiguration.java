// Stand-in for the Bukkit API (Spigot 1.20): a configuration read from and written to YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object data = new Yaml().load(Files.readString(file.toPath()));
            if (data instanceof Map) config.root.putAll(withStringKeys((Map<?, ?>) data));
        } catch (Exception e) {
            // A missing file is reported here too. Bukkit stays silent about it and logs only
            // other errors.
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    // YAML reads a key such as 1 as a number, but paths are strings.
    private static Map<String, Object> withStringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(String.valueOf(key),
                value instanceof Map ? withStringKeys((Map<?, ?>) value) : value));
        return result;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(plain(root));
    }

    // A Location is written as a map tagged "==", which getLocation reads back.
    private static Object plain(Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (value instanceof Location) {
            result.put("==", "org.bukkit.Location");
            result.putAll(((Location) value).serialize());
        } else if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((key, child) -> result.put(String.valueOf(key), plain(child)));
        } else {
            return value;
        }
        return result;
    }
}
