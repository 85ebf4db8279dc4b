// Stand-in of the Paper API (org.bukkit.configuration.file.FileConfiguration): dotted-path reads
// over the maps that YamlConfiguration loads.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    protected Map<?, ?> root = Map.of();

    /**
     * Nested sections come back as raw Maps here, where Bukkit gives a ConfigurationSection, and
     * an empty path looks up the key "" instead of giving the root.
     */
    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof Map ? def : String.valueOf(v);
    }

    public double getDouble(String path, double def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    public int getInt(String path, int def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List) for (Object o : (List<?>) get(path)) if (o != null) out.add(String.valueOf(o));
        return out;
    }
}
