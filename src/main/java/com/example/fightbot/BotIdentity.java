/*
 * Produces names for new bots and keeps a library of skin presets. generate builds random
 * word-and-number names, generateNumbered fills a format template with numbers, and fromPool picks
 * from a configured list. Each of these takes a caller-supplied predicate for taken names, and
 * isTaken is one such check. loadFrom replaces the skin list from a directory of YAML files, and
 * randomSkin and skinNamed then read that list.
 */
package com.example.fightbot;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;

/** Generates bot names + reads the skin library. */
final class BotIdentity {
    /**
     * One generator, shared by the three name methods and randomSkin.
     */
    private final Random rng = new Random();

    /** One generated name that the predicate doesn't report as taken. */
    String generate(Predicate<String> taken) {
        String[] head = {"Block","Craft","Mine","Pixel","Dirt","Stone","Lava","Creeper","Oak","Diamond","Redstone","Build","Cave","Iron","Fast","Grass","TNT","Zombie","Snowy","Farm","Birch","Nether","Torch","Gold","Village","Ender","Cube","Bedrock","River","Copper","Slime","Frost","Ember","Quartz","Coal","Cobble","Spruce","Amethyst"};
        String[] tail = {"Buddy","Alex","Runner","Steve","Builder","Crafter","Walker","Kid","Planks","Dude","Guy","Master","Miner","Hunter","Blocker","Player","Dodger","Hero","Wood","Placer","Digger","Smith","Scout","Trader","Ranger","Knight","Pilot","Fox","Wolf"};
        String[] suf = {"","","","HD","YT","X","MC","_","Pro","TV"};
        // Each of up to 200 attempts joins a head and a tail word, adds a number from 0 to 99 half
        // the time, then adds a suffix. Three of the ten suffixes are empty, so about 30% of names
        // get no suffix.
        for (int tries = 0; tries < 200; tries++) {
            StringBuilder sb = new StringBuilder();
            sb.append(head[rng.nextInt(head.length)]);
            sb.append(tail[rng.nextInt(tail.length)]);
            if (rng.nextBoolean()) sb.append(rng.nextInt(100));
            sb.append(suf[rng.nextInt(suf.length)]);
            String n = sb.toString();
            // Truncation happens before the taken check, so the check sees the final name. For
            // example, "Amethyst" + "Crafter" + "99" is 17 characters and becomes
            // "AmethystCrafter9".
            if (n.length() > 16) n = n.substring(0, 16);
            if (!taken.test(n)) return n;
        }
        // This fallback runs after 200 collisions and is not checked against the predicate; the
        // remainder has at most 8 digits.
        return "Bot" + (System.nanoTime() % 100000000L);
    }

    /** Numbered name from a format template (default %03d); null if none is free or the template is invalid. */
    String generateNumbered(String template, Predicate<String> taken) {
        // A null or blank template falls back to "%03d"; other templates are trimmed.
        String tpl = (template != null && !template.trim().isEmpty()) ? template.trim() : "%03d";
        for (int tries = 0; tries < 400; tries++) {
            int n = rng.nextInt(10000);
            String name;
            // If a template cannot format an int, the method returns null at once instead of
            // trying other numbers.
            try { name = String.format(tpl, n); } catch (Throwable ex) { return null; }
            // Characters other than letters, digits and underscore are removed, then zeros are
            // added at the front up to three characters. For example, "%d" with 7 gives "7", which
            // becomes "007".
            String safe = name.replaceAll("[^A-Za-z0-9_]", "");
            while (safe.length() < 3) safe = "0" + safe;
            // Results longer than 16 characters are skipped, not truncated.
            if (safe.length() <= 16 && !taken.test(safe)) return safe;
        }
        // After 400 random draws from 0 to 9999 miss, a sequential scan up to 99999 tries every
        // number. A template with no conversion formats to the same text each time.
        for (int n = 0; n < 100000; n++) {
            String name;
            try { name = String.format(tpl, n); } catch (Throwable ex) { return null; }
            String safe = name.replaceAll("[^A-Za-z0-9_]", "");
            while (safe.length() < 3) safe = "0" + safe;
            if (safe.length() <= 16 && !taken.test(safe)) return safe;
        }
        return null; // no free numbers
    }

    /** A name picked from the configured name-pool. */
    String fromPool(List<String> pool, Predicate<String> taken) {
        if (pool == null || pool.isEmpty()) return null;
        List<String> avail = new ArrayList<>();
        // Pool entries that are null, empty, longer than 16 characters or taken are dropped.
        // Duplicates are kept, so a name listed twice is twice as likely.
        for (String n : pool) if (n != null && !n.isEmpty() && n.length() <= 16 && !taken.test(n)) avail.add(n);
        if (avail.isEmpty()) return null;
        return avail.get(rng.nextInt(avail.size()));
    }

    /** True if the name is blank, owned by a bot, online, or has played before. */
    static boolean isTaken(String n, Predicate<String> botOwns) {
        if (n == null || n.isEmpty()) return true;
        // botOwns always receives the lower-cased name.
        if (botOwns.test(n.toLowerCase())) return true;
        // An exception from either server lookup is swallowed, and that check counts as not taken.
        try { if (Bukkit.getPlayerExact(n) != null) return true; } catch (Throwable ignored) {}
        try { OfflinePlayer op = Bukkit.getOfflinePlayer(n);
            if (op != null && op.hasPlayedBefore()) return true; } catch (Throwable ignored) {}
        return false;
    }

    /** A 'skins' preset; value + signature are required. */
    static final class Skin {
        final String name;       
        final String value;      
        final String signature; 
        Skin(String n, String v, String s) { name = n; value = v; signature = s; }
    }
    /**
     * Filled only by loadFrom, which clears it first.
     */
    private final List<Skin> skins = new ArrayList<>();

    /**
     * Returns the internal list itself, so a later loadFrom changes what callers hold.
     */
    List<Skin> loaded() { return skins; }

    int loadFrom(File dir, Logger log) {
        // Clearing comes first, so a missing directory leaves no skins and returns 0.
        skins.clear();
        if (dir == null || !dir.isDirectory()) return 0;
        File[] files = dir.listFiles(); // not recursive
        if (files == null) return 0;
        for (File f : files) {
            if (f.isDirectory()) continue;
            String lower = f.getName().toLowerCase();
            // The extension test is case-insensitive; other files and subdirectories are ignored.
            if (!(lower.endsWith(".yml") || lower.endsWith(".yaml") || lower.endsWith(".skin"))) continue;
            try {
                YamlConfiguration cfg = YamlConfiguration.loadConfiguration(f);
                String v = cfg.getString("value");
                String s = cfg.getString("signature");
                if (v == null || v.isEmpty()) { if (log != null) log.warning("[FightBot] skin '" + f.getName() + "' has no 'value' - skipped"); continue; }
                if (s == null || s.isEmpty()) { if (log != null) log.warning("[FightBot] skin '" + f.getName() + "' has no 'signature' - it may not render; skipped"); continue; }
                // The stored name is the file name without its extension, so "steve.yml" becomes
                // "steve".
                String sn = f.getName().replaceAll("\\.(yml|yaml|skin)$", "");
                skins.add(new Skin(sn, v, s));
            } catch (Throwable t) { if (log != null) log.warning("[FightBot] couldn't read skin '" + f.getName() + "': " + t); }
        }
        return skins.size();
    }

    Skin randomSkin() { return skins.isEmpty() ? null : skins.get(rng.nextInt(skins.size())); }
    /**
     * The match ignores case, and the first match in directory-listing order wins.
     */
    Skin skinNamed(String name) { if (name == null) return null; for (Skin s : skins) if (s.name.equalsIgnoreCase(name)) return s; return null; }

    /**
     * A mutable list of thirty preset names, each no longer than 16 characters.
     */
    static final List<String> DEFAULTS = new ArrayList<>(Arrays.asList(
            "BlockBuddy22","CraftyAlex99","MineRunnerX7","PixelSteve55","DirtBuilderHD",
            "StoneCrafter21","LavaWalker88","CreeperKidYT","OakPlanks12","DiamondDude77",
            "RedstoneGuy24","BuildMasterX9","CaveMiner44","IronHunter360","FastPickaxeX",
            "GrassBlocker5","TNTPlayer99","ZombieDodger7","SnowySteve11","FarmBuilderHD",
            "BirchWood88","NetherKid22","TorchPlacerX","GoldMiner101","VillageHero77",
            "EnderWalker5","CubeCrafter64","MiningTimeYT","BedrockBoy22","RiverCrafter9"));
}
