/*
 * Downloads signed skin textures for player names from Mojang's public profile services and keeps
 * them as small YAML files under skins/cache in the plugin data folder. warmCache picks names with
 * no cache file and fetches them on a background task, each in two requests: name to id, then id
 * to signed profile. cached reads every file back into Skin objects named after their files.
 * Missing names, bad status codes and rate limiting end as null rather than exceptions, and
 * outcomes are logged.
 */
package com.example.fightbot;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

final class SkinFetcher {

    /** The two API addresses; the system properties point them elsewhere, e.g. at a local stand-in. */
    private static final String NAME_TO_UUID = System.getProperty("fightbot.name-to-uuid",
            "https://api.mojang.com/users/profiles/minecraft/");
    private static final String UUID_TO_PROFILE = System.getProperty("fightbot.uuid-to-profile",
            "https://sessionserver.mojang.com/session/minecraft/profile/");

    private final FightBotPlugin plugin;
    private final File cacheFolder;

    SkinFetcher(FightBotPlugin plugin) {
        this.plugin = plugin;
        // The cache folder is not created here; save creates it when the first skin is written.
        this.cacheFolder = new File(new File(plugin.getDataFolder(), "skins"), "cache");
    }

    /**
     * Checks for cache files on the calling thread, then fetches only the missing names on an
     * asynchronous task; null or blank names are skipped, and an uncached name listed twice is
     * fetched twice.
     */
    void warmCache(List<String> names) {
        if (names == null || names.isEmpty()) {
            return;
        }
        final List<String> toFetch = new ArrayList<String>();
        for (String name : names) {
            if (name == null || name.trim().isEmpty()) {
                continue;
            }
            if (!cachedFile(name).exists()) {
                toFetch.add(name.trim());
            }
        }
        if (toFetch.isEmpty()) {
            return;
        }

        Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
            public void run() {
                int fetched = 0;
                for (String name : toFetch) {
                    try {
                        BotIdentity.Skin skin = fetch(name);
                        if (skin != null) {
                            save(name, skin);
                            fetched++;
                        } else {
                            plugin.getLogger().warning(
                                    "[FightBot] no skin found for '" + name
                                            + "' - is the name spelled right?");
                        }
                        // pause between requests to stay under Mojang's rate limit
                        Thread.sleep(250);
                    } catch (InterruptedException ie) {
                        // Interruption ends the whole batch and restores the interrupt flag; the
                        // summary line is then not logged.
                        Thread.currentThread().interrupt();
                        return;
                    } catch (Throwable t) {
                        plugin.getLogger().warning(
                                "[FightBot] skin fetch failed for '" + name + "': " + t);
                    }
                }
                plugin.getLogger().info("[FightBot] cached " + fetched + " new skin(s)");
            }
        });
    }

    /**
     * Loads every file ending in .yml, compared case-insensitively, into a Skin named after the
     * file with a lowercase .yml suffix removed; files lacking a non-empty value or signature are
     * left out, and a missing folder gives an empty list.
     */
    List<BotIdentity.Skin> cached() {
        List<BotIdentity.Skin> out = new ArrayList<BotIdentity.Skin>();
        if (!cacheFolder.isDirectory()) {
            return out;
        }
        File[] files = cacheFolder.listFiles();
        if (files == null) {
            return out;
        }
        for (File f : files) {
            String fileName = f.getName().toLowerCase();
            if (!fileName.endsWith(".yml")) {
                continue;
            }
            try {
                YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
                String value = yml.getString("value");
                String signature = yml.getString("signature");
                if (value != null && !value.isEmpty() && signature != null && !signature.isEmpty()) {
                    out.add(new BotIdentity.Skin(
                            f.getName().replaceAll("\\.yml$", ""), value, signature));
                }
            } catch (Throwable t) {
                // unreadable cache file - skip it
            }
        }
        return out;
    }

    private File cachedFile(String name) {
        // Lower-cases the name and drops every character outside a-z, 0-9 and underscore, so names
        // differing only in case share one file; e.g. Dr.Who! becomes drwho.yml.
        String safe = name.toLowerCase().replaceAll("[^a-z0-9_]", "");
        return new File(cacheFolder, safe + ".yml");
    }

    /**
     * Writes the YAML by hand with value and signature in double quotes so cached() can read them
     * back; the folder is created on demand, and any failure is logged, not thrown.
     */
    private void save(String name, BotIdentity.Skin skin) {
        try {
            if (!cacheFolder.exists() && !cacheFolder.mkdirs()) {
                return;
            }
            PrintWriter out = new PrintWriter(cachedFile(name), "UTF-8");
            try {
                out.println("# cached from Mojang for '" + name + "'");
                out.println("# delete this file to re-download it");
                out.println("value: \"" + skin.value + "\"");
                out.println("signature: \"" + skin.signature + "\"");
            } finally {
                out.close();
            }
        } catch (Throwable t) {
            plugin.getLogger().warning(
                    "[FightBot] couldn't cache skin for '" + name + "': " + t);
        }
    }

    // the JSON responses are read with regular expressions
    private BotIdentity.Skin fetch(String name) throws Exception {
        // The first request maps the name to its 32-hex-digit id; the second asks for the profile
        // with unsigned=false so the textures carry a signature. Null at any step means no skin.
        String uuidJson = get(NAME_TO_UUID + name);
        if (uuidJson == null) {
            return null;
        }
        Matcher id = Pattern.compile("\"id\"\\s*:\\s*\"([0-9a-fA-F]{32})\"").matcher(uuidJson);
        if (!id.find()) {
            return null;
        }

        String profileJson = get(UUID_TO_PROFILE + id.group(1) + "?unsigned=false");
        if (profileJson == null) {
            return null;
        }
        // Takes the first value and signature strings found anywhere in the profile body; both
        // must be present or no skin is returned.
        Matcher value = Pattern.compile("\"value\"\\s*:\\s*\"([^\"]+)\"").matcher(profileJson);
        Matcher signature = Pattern.compile("\"signature\"\\s*:\\s*\"([^\"]+)\"")
                .matcher(profileJson);
        if (!value.find() || !signature.find()) {
            return null;
        }
        return new BotIdentity.Skin(name, value.group(1), signature.group(1));
    }

    /**
     * Returns the body with line breaks removed, or null for 204, 404, 429 and any other non-200
     * status, logging only 429. A connect or read that exceeds 5 seconds throws, and warmCache
     * logs it.
     */
    private String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestProperty("User-Agent", "FightBot");

        int code = conn.getResponseCode();
        if (code == 204 || code == 404) {
            return null; // Mojang answers 204/404 for names that do not exist
        }
        if (code == 429) {
            plugin.getLogger().warning("[FightBot] Mojang is rate-limiting us - try again later");
            return null;
        }
        if (code != 200) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader in = new BufferedReader(
                new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            in.close();
        }
        return sb.toString();
    }
}
