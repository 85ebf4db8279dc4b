/*
 * Bootstraps the bot plugin and holds its settings. On enable it makes sure the data folder
 * exists, copies the bundled config.yml and botnames.yml there if they are missing, and reads both
 * into the package-access fields below. Only then does it build the manager from this instance and
 * wire that manager as the command executor, tab completer and event listener. loadConfig is
 * public and rereads both files from disk on every call, overwriting each field. On disable the
 * manager's debug output is shut down first, then every bot is removed.
 */
package com.example.fightbot;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class FightBotPlugin extends JavaPlugin {

    /**
     * Stays null until onEnable constructs it, which is why onDisable checks it before each call.
     */
    private FightBotManager manager;

    // --- behaviour ---
    double critChance;
    /**
     * An absolute health value (default 4.0), unlike tier1 to tier4, which are fractions of max
     * health.
     */
    double retreatHealth;
    double moveSpeed;
    double attackDamage;
    int autoTotemDelay;
    int axeSlot, foodSlot, webSlot, pearlSlot, bucketSlot, maceSlot, windSlot, elytraSlot;
    /** Whether bots use the mace. */
    boolean useMace;
    double comboDamage;
    /** Gear durability. */
    boolean gearDurability;
    /** Mending repair of bot gear with XP bottles. */
    boolean gearMending;
    /** Replace broken gear with a piece from the inventory. */
    boolean replaceBroken;
    boolean usePotions;
    /** XP bottle clicks per second while mending. */
    double mendingCps;
    int mendingReactionTicks;
    /** Durability points restored per Mending bottle. */
    int mendingRepairPerBottle;
    /** Delay before replacing broken gear, in ticks. */
    int replaceDelayTicks;
    /** Bottles thrown per mending burst, and the pause between bursts. */
    int mendingBurst;
    int mendingBurstPause;
    int potionCooldownTicks;   // config seconds ×20
    /**
     * Stored as a fraction: the config's percentage is divided by 100, so the default 80 becomes
     * 0.8.
     */
    double potionHealthThreshold;
    int pearlCooldownTicks; // pearl reuse cooldown
    /**
     * These initial values only apply until loadConfig runs, which replaces them with the same
     * defaults when the keys are absent.
     */
    double botMaxHealth = 20.0;
    double maxMoveSpeed = 0.28;
    int attackIntervalTicks = 12; // ticks between attacks
    /** Where a bot's name comes from. */
    String nameSource = "random";
    /** Printf-style pattern for numbered names, e.g. "%03d" -> "001". */
    String numberFormat = "%03d";
    /** Where a bot's skin comes from. */
    String skinSource = "none";
    List<String> skinNames = new java.util.ArrayList<>();
    boolean debugEnabled;
    int webReactionTicks;
    /** Water bucket pickup range (blocks) and timeout (ticks). */
    double waterPickupRange;
    int waterTimeoutTicks;
    /** Mace damage model. */
    double maceBaseDamage;
    double maceFallMult;
    double maceMaxDamage;
    /** Maximum wind charge chain length. */
    int windChainMax;
    /** Ticks between mace hits. */
    int maceCooldownTicks;
    boolean useCrystal;
    /** Crystal placements per second. */
    double crystalPerSecond;
    /** Crystal ranges (blocks). */
    double crystalSetupRange;
    double crystalBlastRange;
    double crystalHitOwnRange;
    boolean crystalReuseObsidian;

    // --- gimmicks (each can be turned off) ---
    boolean useAxeSwap, useCobwebs, usePearls, useWaterBucket;
    /** Whether ender pearls damage the bot. */
    boolean pearlSelfDamage;

    // --- retreat tiers (fraction of max health) ---
    double tier1, tier2, tier3, tier4;

    /** Name pool loaded from botnames.yml. */
    List<String> botNames = new java.util.ArrayList<>();

    @Override
    public void onEnable() {
        // Ensures the folder exists before loadConfig copies the default files into it.
        if (!getDataFolder().exists()) getDataFolder().mkdirs();
        // Settings must be loaded before the manager is built, so the manager sees configured
        // values from its first tick.
        loadConfig();

        manager = new FightBotManager(this);
        FightBotCommand cmd = new FightBotCommand(manager);
        // Bukkit returns null when the command is not declared in plugin.yml; in that case the
        // plugin still runs, just without the command.
        PluginCommand pc = getCommand("fightbot");
        if (pc != null) {
            pc.setExecutor(cmd);
            pc.setTabCompleter(cmd);
        }
        // The manager is registered as an event listener, so it must implement Bukkit's Listener.
        getServer().getPluginManager().registerEvents(manager, this);

        getLogger().info("[FightBot] v4.9.1 enabled - navigation, swimming, numbered names.");
    }

    public void loadConfig() {
        // Defaults are copied only when the file is absent, so a server owner's edits survive
        // restarts and reloads.
        saveResourceIfAbsent("config.yml");
        saveResourceIfAbsent("botnames.yml");

        // Reads the file directly instead of JavaPlugin's cached config, so each call sees the
        // current contents on disk; any missing key falls back to the default passed beside it.
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));

        critChance      = cfg.getDouble("crit-chance", 0.30);
        retreatHealth   = cfg.getDouble("retreat-health", 4.0);
        moveSpeed       = cfg.getDouble("move-speed", 0.32);
        attackDamage    = cfg.getDouble("attack-damage", 1.0);
        autoTotemDelay  = cfg.getInt("auto-totem-delay", 15);
        // Slots are written 1-based in the config and stored 0-based: the axe default 7 becomes
        // index 6. Values above 9, such as web 9 through elytra 14, point past the hotbar into the
        // main inventory.
        axeSlot         = hotbarSlot(cfg, "hotbar.axe-slot", 7);
        foodSlot        = hotbarSlot(cfg, "hotbar.food-slot", 8);
        webSlot         = hotbarSlot(cfg, "hotbar.web-slot", 9);
        pearlSlot       = hotbarSlot(cfg, "hotbar.pearl-slot", 10);
        bucketSlot      = hotbarSlot(cfg, "hotbar.bucket-slot", 11);
        maceSlot        = hotbarSlot(cfg, "hotbar.mace-slot", 12);
        windSlot        = hotbarSlot(cfg, "hotbar.wind-slot", 13);
        elytraSlot      = hotbarSlot(cfg, "hotbar.elytra-slot", 14);
        comboDamage     = cfg.getDouble("combo-damage", 0.0);
        gearDurability  = cfg.getBoolean("gear.durability", true);
        gearMending     = cfg.getBoolean("gear.mending", true);
        // Any configured rate below 0.5, including zero or a negative, is raised to 0.5 clicks per
        // second.
        mendingCps      = Math.max(0.5, cfg.getDouble("gear.mending-clicks-per-second", 3.0));
        mendingReactionTicks = cfg.getInt("gear.mending-reaction-ticks", 20);
        mendingRepairPerBottle = cfg.getInt("gear.mending-repair-per-bottle", 15);
        // A burst always throws at least one bottle, even if the config gives zero or less.
        mendingBurst = Math.max(1, cfg.getInt("gear.mending-burst", 4));
        mendingBurstPause = cfg.getInt("gear.mending-burst-pause-ticks", 40);
        replaceBroken   = cfg.getBoolean("gear.replace-broken", true);
        replaceDelayTicks = cfg.getInt("gear.replace-delay-ticks", 30);
        // Seconds are converted to server ticks at 20 per second: 3 seconds becomes 60 ticks.
        pearlCooldownTicks = cfg.getInt("combat.pearl-cooldown-seconds", 3) * 20;
        botMaxHealth    = cfg.getDouble("max-health", 20.0);
        maxMoveSpeed    = cfg.getDouble("max-move-speed", 0.28);
        attackIntervalTicks = cfg.getInt("attack-interval-ticks", 12);

        // Runs on every load but returns early once README.txt exists, so it only writes files on
        // first run.
        setupSkinsFolder();
        nameSource      = cfg.getString("identity.name-source", "random");
        numberFormat    = cfg.getString("identity.number-format", "%03d");
        skinSource      = cfg.getString("identity.skin-source", "none");
        skinNames = cfg.getStringList("identity.skin-names");
        // The null check covers a missing list; skinNames ends up as the config's list or a new
        // empty one.
        if (skinNames == null) skinNames = new java.util.ArrayList<>();
        debugEnabled    = cfg.getBoolean("debug.enabled", false);
        usePotions      = cfg.getBoolean("potions.enabled", true);
        potionCooldownTicks = cfg.getInt("potions.cooldown-seconds", 20) * 20;
        potionHealthThreshold = cfg.getDouble("potions.health-threshold", 80.0) / 100.0;
        webReactionTicks = cfg.getInt("water.web-reaction-ticks", 25);
        waterPickupRange = cfg.getDouble("water.pickup-range", 4.0);
        // 12 seconds becomes 240 ticks.
        waterTimeoutTicks = cfg.getInt("water.pickup-timeout-seconds", 12) * 20;
        useMace         = cfg.getBoolean("mace.enabled", true);
        maceBaseDamage  = cfg.getDouble("mace.base-damage", 6.0);
        maceFallMult    = cfg.getDouble("mace.fall-multiplier", 1.4);
        maceMaxDamage   = cfg.getDouble("mace.max-damage", 24.0);
        windChainMax    = cfg.getInt("mace.wind-chain-max", 3);
        maceCooldownTicks = cfg.getInt("mace.cooldown-seconds", 12) * 20;
        useCrystal      = cfg.getBoolean("crystal.enabled", true);
        // Clamped the same way as mendingCps, so crystals are placed at least 0.5 times per
        // second.
        crystalPerSecond = Math.max(0.5, cfg.getDouble("crystal.place-per-second", 2.0));
        crystalSetupRange = cfg.getDouble("crystal.setup-range", 3.5);
        crystalBlastRange = cfg.getDouble("crystal.blast-range", 6.0);
        crystalHitOwnRange = cfg.getDouble("crystal.hit-own-range", 4.0);
        crystalReuseObsidian = cfg.getBoolean("crystal.reuse-obsidian", true);

        useAxeSwap      = cfg.getBoolean("combat.use-axe-swap", true);
        useCobwebs      = cfg.getBoolean("combat.use-cobwebs", true);
        usePearls       = cfg.getBoolean("combat.use-pearls", true);
        useWaterBucket  = cfg.getBoolean("combat.use-water-bucket", true);
        pearlSelfDamage = cfg.getBoolean("combat.pearl-self-damage", true);

        // Percentages become fractions of max health (60 becomes 0.6). Nothing here checks that
        // tier1 through tier4 descend.
        tier1 = cfg.getDouble("retreat.tier1-health", 60.0) / 100.0;
        tier2 = cfg.getDouble("retreat.tier2-health", 40.0) / 100.0;
        tier3 = cfg.getDouble("retreat.tier3-health", 25.0) / 100.0;
        tier4 = cfg.getDouble("retreat.tier4-health", 12.0) / 100.0;

        FileConfiguration names = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "botnames.yml"));
        List<String> configured = names.getStringList("names");
        // A missing or empty names list falls back to the manager's built-in list, and botNames
        // then refers to that same list object.
        if (configured == null || configured.isEmpty()) {
            getLogger().warning("[FightBot] botnames.yml has no names - using built-in defaults.");
            configured = FightBotManager.DEFAULT_NAMES;
        }
        botNames = configured;
    }

    /** Creates the skins folder and its README on first run. */
    private void setupSkinsFolder() {
        try {
            File dir = new File(getDataFolder(), "skins");
            // If the folder can neither be found nor created, setup is skipped silently.
            if (!dir.exists() && !dir.mkdirs()) return;
            File readme = new File(dir, "README.txt");
            // Deleting README.txt makes the next load write it again.
            if (readme.exists()) return; // already set up
            // Creates the file, or truncates it if it exists, and writes it as UTF-8; the finally
            // block closes it even if a write throws.
            java.io.PrintWriter pw = new java.io.PrintWriter(readme, "UTF-8");
            try {
                pw.println("FightBot skins");
                pw.println("==============");
                pw.println();
                pw.println("Set  identity.skin-source: folder  in config.yml, then drop skin");
                pw.println("files in here. Each --random bot picks one of them at random.");
                pw.println();
                pw.println("A skin is not a .png. Minecraft skins are signed by Mojang, so each");
                pw.println("file holds the two values that make up a signed skin:");
                pw.println();
                pw.println("    value: <long base64 string>");
                pw.println("    signature: <long base64 string>");
                pw.println();
                pw.println("Save that as something like  ninja.yml  in this folder. The file name");
                pw.println("is just a label so you can tell your skins apart.");
                pw.println();
                pw.println("Both lines are required. A skin without its signature usually renders");
                pw.println("as the default Steve, so FightBot skips those and says so in console.");
                pw.println();
                pw.println("You can get value/signature pairs from any skin service that exposes");
                pw.println("them, or from an account's own profile data.");
            } finally {
                pw.close();
            }
            getLogger().info("[FightBot] created the skins folder - see its README.txt");
        } catch (Throwable t) {
            getLogger().warning("[FightBot] couldn't set up the skins folder: " + t);
        }
    }

    /** Converts a 1-based config slot to a 0-based slot (0-44); out-of-range values
     *  fall back to the default. */
    private int hotbarSlot(FileConfiguration cfg, String path, int default1based) {
        // The 1-based value is shifted before the range check: 45 maps to 44 and is kept, while 0
        // or 46 fall outside 0 to 44 and yield the default's index.
        int slot = cfg.getInt(path, default1based) - 1;
        return (slot >= 0 && slot <= 44) ? slot : default1based - 1;
    }

    @Override
    public void onDisable() {
        // Debug output is shut down before the bots are removed.
        if (manager != null) manager.shutdownDebug();
        if (manager != null) manager.removeAll();
    }

    private void saveResourceIfAbsent(String name) {
        File out = new File(getDataFolder(), name);
        // An existing file is never overwritten.
        if (out.exists()) return;
        // The leading slash resolves the name from the root of the plugin's jar. If no such
        // resource exists, the stream is null and nothing is written or logged.
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            if (in != null) Files.copy(in, out.toPath());
        } catch (Exception e) {
            // A failed copy is only logged, so loading goes on and the loaders fall back to their
            // in-code defaults.
            getLogger().warning("[FightBot] Could not save " + name + ": " + e.getMessage());
        }
    }
}
