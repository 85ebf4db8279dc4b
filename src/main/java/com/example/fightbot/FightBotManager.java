/*
 * Owns every bot, from spawn to removal. spawn builds a player body through RealPlayer, sets its
 * health and damage, fills a 45-slot kit inventory and stores the record under its lower-cased
 * name, with the spawning player as its first target. A timer started in the constructor runs
 * tickAll every server tick. Each tick counts cooldowns down, runs upkeep, aims at the target,
 * tries the tricks, then moves and attacks. The kit inventory is the bot's stock, drawn on by take
 * and tallied by count, and handBusy keeps one trick at a time in the main hand. Event handlers
 * drop targets, adjust damage and arm the totem and armor-replacement delays.
 */
package com.example.fightbot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/** Spawns, drives and removes the bots, and listens for the events that concern them. */
final class FightBotManager implements Listener {
    /** The built-in name pool; one list under two names. */
    static final List<String> DEFAULT_NAMES = BotIdentity.DEFAULTS;
    /** Blocks within which a bot hits. */
    private static final double REACH = 3.0;
    /** Ticks between two cobwebs. */
    private static final int WEB_COOLDOWN_TICKS = 100;
    /** A target at least this far away gets a pearl. */
    private static final double PEARL_DISTANCE = 8.0;
    /** A target within this distance gets the mace from above. */
    private static final double MACE_DISTANCE = 6.0;

    /**
     * Config values are read from plugin on each use, so a reload changes how running bots behave.
     */
    private final FightBotPlugin plugin;
    private final BotIdentity identity = new BotIdentity();
    private final SkinFetcher fetcher;
    /**
     * Package-visible so the command can toggle it and report its file and line count.
     */
    final DebugLog debug;
    /** Bots by lower-cased name, as BotIdentity.isTaken expects. */
    final Map<String, BotRecord> bots = new LinkedHashMap<>();
    /** Each bot's end crystal while one stands. */
    private final Map<BotRecord, Entity> crystals = new HashMap<>();
    /**
     * Used for crit rolls and for picking a random fetched skin.
     */
    private final Random rng = new Random();

    FightBotManager(FightBotPlugin plugin) {
        this.plugin = plugin;
        fetcher = new SkinFetcher(plugin);
        // Debug is enabled from config before skins load, and the timer starts last with delay 1
        // and period 1, so tickAll runs on every tick from then on.
        debug = new DebugLog(plugin.getDataFolder(), plugin.getLogger());
        debug.setEnabled(plugin.debugEnabled);
        loadSkins();
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickAll, 1L, 1L);
    }

    /** Reads skins/ and, with skin-source mojang, fetches the configured names; returns the count read. */
    private int loadSkins() {
        // Only folder skins are counted; fetched skins are not part of the returned number.
        int count = identity.loadFrom(new File(plugin.getDataFolder(), "skins"), plugin.getLogger());
        if ("mojang".equalsIgnoreCase(plugin.skinSource)) fetcher.warmCache(plugin.skinNames);
        return count;
    }

    String reload() {
        // The config is re-read first so that the debug flag and skin source used below hold the
        // new values.
        plugin.loadConfig();
        debug.setEnabled(plugin.debugEnabled);
        return "reloaded - " + loadSkins() + " skin(s) in skins/";
    }

    /** Names of the folder's skins and the fetched ones. */
    List<String> skinNames() {
        List<String> names = new ArrayList<>();
        for (BotIdentity.Skin s : identity.loaded()) names.add(s.name);
        for (BotIdentity.Skin s : fetcher.cached()) names.add(s.name);
        return names;
    }

    /** Spawns a bot beside owner that fights it, and answers with what happened. */
    String spawn(Player owner, String requested, String skinName) {
        // Nothing is built or recorded when RealPlayer cannot make bodies.
        if (!RealPlayer.supported()) return "this server has no ServerPlayer or Connection to build bots from";
        // owns tests the bot map's keys.
        Predicate<String> owns = bots::containsKey;
        boolean random = "--random".equalsIgnoreCase(requested);
        // name is null only when randomName found no free name.
        String name = random ? randomName(owns) : requested;
        if (name == null) return "no free name for identity.number-format '" + plugin.numberFormat + "'";
        // Random names are already checked against taken inside randomName, so only a requested
        // name is checked here.
        if (!random && BotIdentity.isTaken(name, owns)) return "the name " + name + " is taken";
        // An explicit skin name wins; a random spawn without one gets a random skin, and a named
        // spawn without one gets none.
        BotIdentity.Skin skin = skinName != null ? namedSkin(skinName) : random ? randomSkin() : null;
        if (skinName != null && skin == null) return "no skin named " + skinName + " in skins/ or skins/cache";

        // The body appears 4 blocks along +X from the owner.
        Player body = RealPlayer.spawn(name, owner.getLocation().add(4, 0, 0),
                skin == null ? null : skin.value, skin == null ? null : skin.signature);
        if (body == null) return "spawn failed: " + RealPlayer.lastError;
        RealPlayer.clearSpawnProtection(body);
        // Both the base maximum and the current health are set, so the bot starts at full
        // botMaxHealth.
        body.getAttribute(Attribute.MAX_HEALTH).setBaseValue(plugin.botMaxHealth);
        body.setHealth(plugin.botMaxHealth);
        body.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(plugin.attackDamage);
        // 45 slots give five rows of kit, opened by /fightbot gui.
        BotRecord rec = new BotRecord(name, body, Bukkit.createInventory(null, 45, "FightBot kit: " + name));
        fillKit(rec, body.getInventory());
        rec.targets.add(owner.getUniqueId());
        // The lower-cased key matches the lookups in the command, remove and record.
        bots.put(name.toLowerCase(), rec);
        String skinNote = skin == null ? "no skin" : "skin " + skin.name;
        debug.log(rec, "spawn", skinNote);
        return "spawned " + name + " (" + skinNote + ")";
    }

    /**
     * The list source falls back to generated names when the pool yields null; numbered has no
     * fallback, so its null reaches the "no free name" message.
     */
    private String randomName(Predicate<String> owns) {
        Predicate<String> taken = n -> BotIdentity.isTaken(n, owns);
        switch (plugin.nameSource.toLowerCase()) {
            case "numbered":
                return identity.generateNumbered(plugin.numberFormat, taken);
            case "list":
                String pooled = identity.fromPool(plugin.botNames, taken);
                return pooled != null ? pooled : identity.generate(taken);
            default:
                return identity.generate(taken);
        }
    }

    /**
     * Folder picks from skins/, mojang picks uniformly from the fetched cache, and any other
     * source gives no skin.
     */
    private BotIdentity.Skin randomSkin() {
        if ("folder".equalsIgnoreCase(plugin.skinSource)) return identity.randomSkin();
        if (!"mojang".equalsIgnoreCase(plugin.skinSource)) return null;
        List<BotIdentity.Skin> cached = fetcher.cached();
        return cached.isEmpty() ? null : cached.get(rng.nextInt(cached.size()));
    }

    private BotIdentity.Skin namedSkin(String name) {
        BotIdentity.Skin skin = identity.skinNamed(name);
        // A folder skin is preferred; otherwise a fetched skin with the same name in any case is
        // used.
        for (BotIdentity.Skin c : fetcher.cached()) if (skin == null && c.name.equalsIgnoreCase(name)) skin = c;
        return skin;
    }

    /** The kit: a sword in slot 0, the trick items at their hotbar slots, then the supplies. The bot
     *  wears iron armor and holds a totem in its offhand. */
    private void fillKit(BotRecord rec, PlayerInventory inv) {
        // The three arrays are parallel: entry i puts amounts[i] of items[i] at slots[i], for
        // example 16 golden apples at foodSlot. When two configured slots coincide, the later
        // entry overwrites the earlier one.
        int[] slots = { 0, plugin.axeSlot, plugin.foodSlot, plugin.webSlot, plugin.pearlSlot, plugin.bucketSlot,
                plugin.maceSlot, plugin.windSlot, plugin.elytraSlot };
        Material[] items = { Material.IRON_SWORD, Material.DIAMOND_AXE, Material.GOLDEN_APPLE, Material.COBWEB,
                Material.ENDER_PEARL, Material.WATER_BUCKET, Material.MACE, Material.WIND_CHARGE, Material.ELYTRA };
        int[] amounts = { 1, 1, 16, 16, 16, 1, 1, 16, 1 };
        for (int i = 0; i < slots.length; i++) rec.gui.setItem(slots[i], new ItemStack(items[i], amounts[i]));
        // addItem fills the first empty slots that the fixed items left.
        rec.gui.addItem(new ItemStack(Material.TOTEM_OF_UNDYING, 4), new ItemStack(Material.SPLASH_POTION, 6),
                new ItemStack(Material.EXPERIENCE_BOTTLE, 64), new ItemStack(Material.OBSIDIAN, 16),
                new ItemStack(Material.END_CRYSTAL, 16), new ItemStack(Material.IRON_CHESTPLATE, 1));
        // Bukkit's armor order is boots, leggings, chestplate, helmet, so index 2 is the
        // chestplate that the mace trick swaps and onItemBreak maps to.
        inv.setArmorContents(new ItemStack[] { new ItemStack(Material.IRON_BOOTS, 1), new ItemStack(Material.IRON_LEGGINGS, 1),
                new ItemStack(Material.IRON_CHESTPLATE, 1), new ItemStack(Material.IRON_HELMET, 1) });
        inv.setItemInOffHand(new ItemStack(Material.TOTEM_OF_UNDYING, 1));
        // The main hand starts with what slot 0 holds.
        inv.setItemInMainHand(rec.gui.getItem(0));
    }

    /** The kit's stack of type at slot, or null when the slot holds something else. */
    private ItemStack kitItem(BotRecord rec, int slot, Material type) {
        // A negative slot gives null without touching the inventory, which covers first returning
        // -1 when the type is absent.
        ItemStack item = slot < 0 ? null : rec.gui.getItem(slot);
        return item != null && item.getType() == type && item.getAmount() > 0 ? item : null;
    }

    /** Takes one of type from slot, or with slot -1 from the first slot that holds it; false when there is none. */
    private boolean take(BotRecord rec, int slot, Material type) {
        // first returns -1 when no slot holds the type, which kitItem then turns into null.
        if (slot < 0) slot = rec.gui.first(type);
        ItemStack item = kitItem(rec, slot, type);
        if (item == null) return false;
        // The last item clears the slot instead of leaving a stack of zero.
        if (item.getAmount() > 1) item.setAmount(item.getAmount() - 1); else rec.gui.setItem(slot, null);
        return true;
    }

    private int count(BotRecord rec, Material type) {
        int n = 0;
        // Sums matching stacks across every slot; for example 16 cobwebs in one slot and 4 in
        // another give 20.
        for (int i = 0; i < rec.gui.getSize(); i++) if (kitItem(rec, i, type) != null) n += rec.gui.getItem(i).getAmount();
        return n;
    }

    boolean remove(String name) {
        // The record leaves the map before the body is despawned, so tickAll no longer sees it.
        BotRecord rec = bots.remove(name.toLowerCase());
        if (rec == null) return false;
        debug.log(rec, "remove", null);
        RealPlayer.despawn((Player) rec.body);
        return true;
    }

    void removeAll() {
        // Iterates a copy of the keys because remove changes the map.
        for (String name : new ArrayList<>(bots.keySet())) remove(name);
    }

    void shutdownDebug() {
        debug.close();
    }

    /** The bot's current target, after gone, dead and offline targets drop out; null when none is left. */
    Player target(BotRecord rec) {
        // Targets are pruned before one is chosen, so the index is checked against the pruned
        // list.
        rec.targets.removeIf(id -> {
            Player p = Bukkit.getPlayer(id);
            return p == null || p.isDead() || !p.isOnline();
        });
        if (rec.targets.isEmpty()) return null;
        // For example, an index of 2 with one target left resets to 0.
        if (rec.currentTargetIndex >= rec.targets.size()) rec.currentTargetIndex = 0;
        return Bukkit.getPlayer(rec.targets.get(rec.currentTargetIndex));
    }

    private void tickAll() {
        // Iterates a copy because event handlers may remove bots while the timer runs; bodies that
        // are not valid are skipped but stay in the map.
        for (BotRecord rec : new ArrayList<>(bots.values())) if (rec.body.isValid()) tick(rec);
    }

    /** One tick of one bot: physics, upkeep and tricks, then look, move and attack. */
    private void tick(BotRecord rec) {
        Player bot = (Player) rec.body;
        // Physics runs before the cooldowns count down.
        RealPlayer.tickPhysics(bot);
        if (rec.attackCooldown > 0) rec.attackCooldown--;
        if (rec.webCooldown > 0) rec.webCooldown--;
        if (rec.pearlCooldown > 0) rec.pearlCooldown--;
        if (rec.potionCooldown > 0) rec.potionCooldown--;
        if (rec.maceCooldown > 0) rec.maceCooldown--;
        if (rec.crystalCooldown > 0) rec.crystalCooldown--;
        if (rec.mendCooldown > 0) rec.mendCooldown--;
        // The axe swap ends on the tick its counter reaches zero, putting the saved weapon back.
        if (rec.axeSwapTicks > 0 && --rec.axeSwapTicks == 0) {
            bot.getInventory().setItemInMainHand(rec.savedWeapon);
            rec.handBusy = false;
            debug.log(rec, "axe", "weapon back in hand");
        }
        // Upkeep runs before the target check, so it continues with no target.
        totem(rec, bot);
        mend(rec, bot);
        water(rec, bot);
        Player target = target(rec);
        if (target == null) return;

        Location from = bot.getLocation(), to = target.getLocation();
        double dx = to.getX() - from.getX(), dz = to.getZ() - from.getZ();
        // flat is floored at 1e-6 so the divisions below never divide by zero when the target is
        // straight above or below. Yaw comes from atan2(-dx, dz), so 0 faces +Z, and pitch is
        // negative when the target is higher.
        double flat = Math.max(1e-6, Math.hypot(dx, dz)), dist = from.distance(to);
        RealPlayer.look(bot, (float) Math.toDegrees(Math.atan2(-dx, dz)),
                (float) -Math.toDegrees(Math.atan2(to.getY() - from.getY(), flat)));
        // retreat runs before eat because eat reads the healing flag that retreat sets.
        boolean back = retreat(rec, bot);
        eat(rec, bot);
        potion(rec, bot);
        // The kit's slot 0 item goes back to hand each tick unless a trick is holding it.
        if (!rec.handBusy) bot.getInventory().setItemInMainHand(rec.gui.getItem(0));
        axeSwap(rec, bot, target);
        cobweb(rec, target, dist);
        pearl(rec, bot, target, dist);
        crystal(rec, bot, target, dist);
        // A trick may have killed the target, which then dropped out.
        if (rec.targets.contains(target.getUniqueId())) mace(rec, bot, target, flat);
        if (!rec.targets.contains(target.getUniqueId())) return;

        // moveSpeed is capped by maxMoveSpeed.
        double speed = Math.min(plugin.moveSpeed, plugin.maxMoveSpeed);
        // A negative step backs off; the bot stands still within REACH - 0.5 = 2.5 blocks. For
        // example, dist 5 gives speed and dist 2 gives 0.
        double step = back ? -speed : dist > REACH - 0.5 ? speed : 0;
        // In water the bot rises with 0.12 upward motion and keeps its horizontal velocity.
        if (from.getBlock().getType() == Material.WATER) {
            Vector v = bot.getVelocity();
            RealPlayer.setMotion(bot, v.getX(), 0.12, v.getZ());
        } else if (step != 0 && bot.isOnGround()
                && from.clone().add(dx / flat * Math.signum(step), 0, dz / flat * Math.signum(step)).getBlock().getType().isSolid()) {
            RealPlayer.jump(bot);
            debug.log(rec, "move", "jump at a block ahead");
        }
        // The unit direction scaled by step, so a negative step moves away from the target.
        RealPlayer.applyMove(bot, dx / flat * step, 0, dz / flat * step);

        // The combo count resets whenever the target is out of reach.
        if (dist > REACH) rec.comboCount = 0;
        // Landing clears a pending crit, so a crit jump that never descended within reach is
        // dropped.
        if (rec.critJumped && bot.isOnGround()) rec.critJumped = false;
        // No attack while backing off, mid-mace, out of reach or on cooldown.
        if (back || rec.maceState != 0 || dist > REACH || rec.attackCooldown > 0) return;
        if (rec.critJumped) {
            // The crit hit lands only while falling, that is with negative vertical velocity.
            if (bot.getVelocity().getY() < 0) hit(rec, bot, target, "crit");
        } else if (bot.isOnGround() && rng.nextDouble() < plugin.critChance) {
            RealPlayer.jump(bot);
            rec.critJumped = true;
            debug.log(rec, "crit", "jumps to hit on the way down");
        } else {
            hit(rec, bot, target, "hit");
        }
    }

    /**
     * The cooldown and combo count advance even when RealPlayer.attack reports no hit; only a hit
     * is logged.
     */
    private void hit(BotRecord rec, Player bot, Player target, String kind) {
        rec.critJumped = false;
        rec.attackCooldown = plugin.attackIntervalTicks;
        rec.comboCount++;
        if (RealPlayer.attack(bot, target)) debug.log(rec, "attack", kind + ", hit " + rec.comboCount + " of the combo");
    }

    /** Backs off for 20 ticks per tier at each retreat tier newly reached, and while at or below retreat-health. */
    private boolean retreat(BotRecord rec, Player bot) {
        // Tiers are tested from tier4 down and the first match wins. For example, with max health
        // 20, health 6 and tier2 at 0.4, part is 0.3, which gives at least tier 2 and, when tier 2
        // is the match, 40 ticks of backing off.
        double part = bot.getHealth() / plugin.botMaxHealth;
        int tier = part <= plugin.tier4 ? 4 : part <= plugin.tier3 ? 3 : part <= plugin.tier2 ? 2 : part <= plugin.tier1 ? 1 : 0;
        if (tier > rec.retreatTier) {
            rec.tierTicks = 20 * tier;
            debug.log(rec, "retreat", "tier " + tier + ", backing off " + rec.tierTicks + " ticks");
        }
        // retreatTier follows health back down, so healing and then dropping again re-triggers a
        // tier.
        rec.retreatTier = tier;
        if (rec.tierTicks > 0) rec.tierTicks--;
        // retreatHealth is absolute health, not a fraction of the maximum.
        boolean low = bot.getHealth() <= plugin.retreatHealth;
        if (low && !rec.healing) debug.log(rec, "retreat", "at retreat-health, backing off to eat");
        rec.healing = low;
        return rec.tierTicks > 0 || low;
    }

    private void heal(Player bot, double amount) {
        // The maximum is the attribute's current value, including modifiers.
        bot.setHealth(Math.min(bot.getAttribute(Attribute.MAX_HEALTH).getValue(), bot.getHealth() + amount));
    }

    /** At retreat-health: food from the food slot in hand for 32 ticks, then 4 health. */
    private void eat(BotRecord rec, Player bot) {
        if (rec.eating) {
            // eatCooldown counts down from 32, and on reaching zero the bot finishes eating.
            if (--rec.eatCooldown > 0) return;
            rec.eating = false;
            RealPlayer.setUsingItem(bot, false, false);
            bot.getInventory().setItemInMainHand(rec.savedMainHand);
            rec.handBusy = false;
            heal(bot, 4);
            debug.log(rec, "eat", "ate, " + count(rec, Material.GOLDEN_APPLE) + " food left");
            return;
        }
        // Eating needs the healing flag, a free hand and a golden apple taken from the food slot;
        // the apple is used up at the start.
        if (!rec.healing || rec.handBusy || !take(rec, plugin.foodSlot, Material.GOLDEN_APPLE)) return;
        rec.eating = true;
        rec.eatCooldown = 32;
        rec.handBusy = true;
        rec.savedMainHand = bot.getInventory().getItemInMainHand();
        bot.getInventory().setItemInMainHand(new ItemStack(Material.GOLDEN_APPLE, 1));
        RealPlayer.setUsingItem(bot, true, false);
        debug.log(rec, "eat", "eating");
    }

    /** Below potions.health-threshold: a healing potion from the kit, potions.cooldown-seconds apart. */
    private void potion(BotRecord rec, Player bot) {
        // The threshold is a fraction of maximum health; for example 0.5 × 20 = 10 drinks below 10
        // health. The potion comes from the first slot holding one.
        if (!plugin.usePotions || rec.potionCooldown > 0 || bot.getHealth() >= plugin.potionHealthThreshold * plugin.botMaxHealth
                || !take(rec, -1, Material.SPLASH_POTION)) return;
        rec.potionCooldown = plugin.potionCooldownTicks;
        heal(bot, 4);
        debug.log(rec, "potion", "healing potion, " + count(rec, Material.SPLASH_POTION) + " left");
    }

    /** Against a blocking target the kit's axe comes to hand for one hit; the weapon goes back after. */
    private void axeSwap(BotRecord rec, Player bot, Player target) {
        if (!plugin.useAxeSwap || rec.handBusy || !target.isBlocking() || kitItem(rec, plugin.axeSlot, Material.DIAMOND_AXE) == null) return;
        rec.savedWeapon = bot.getInventory().getItemInMainHand();
        bot.getInventory().setItemInMainHand(rec.gui.getItem(plugin.axeSlot));
        rec.handBusy = true;
        // The attack cooldown is cleared and the swap lasts one attack interval plus one tick, so
        // the next hit is made with the axe before the tick-top countdown restores the weapon.
        rec.axeSwapTicks = plugin.attackIntervalTicks + 1;
        rec.attackCooldown = 0;
        debug.log(rec, "axe", "axe in hand against a shield");
    }

    /** Up on wind charges (up to mace.wind-chain-max) with the elytra on, then down onto the target with the mace for
     *  min(max-damage, base-damage + fall x fall-multiplier); mace.cooldown-seconds apart. */
    private void mace(BotRecord rec, Player bot, Player target, double flat) {
        // maceState 0 is idle, 1 is rising on wind charges and 2 is falling onto the target.
        PlayerInventory inv = bot.getInventory();
        double y = bot.getLocation().getY();
        if (rec.maceState == 0) {
            // The start needs the mace and elytra in their kit slots, a grounded bot within
            // MACE_DISTANCE, and one wind charge, which is taken here.
            if (!plugin.useMace || rec.maceCooldown > 0 || rec.handBusy || flat > MACE_DISTANCE || !bot.isOnGround()
                    || kitItem(rec, plugin.maceSlot, Material.MACE) == null || kitItem(rec, plugin.elytraSlot, Material.ELYTRA) == null
                    || !take(rec, plugin.windSlot, Material.WIND_CHARGE)) return;
            ItemStack[] armor = inv.getArmorContents();
            rec.maceSavedChest = armor[2];
            armor[2] = rec.gui.getItem(plugin.elytraSlot);
            inv.setArmorContents(armor);
            rec.maceSavedHand = inv.getItemInMainHand();
            inv.setItemInMainHand(rec.gui.getItem(plugin.maceSlot));
            rec.handBusy = true;
            rec.maceState = 1;
            rec.windChain = 0;
            rec.maceStartY = y;
        }
        // maceStartY tracks the highest point reached, which the damage is measured from.
        rec.maceStartY = Math.max(rec.maceStartY, y);
        Vector v = bot.getVelocity();
        // The first charge fires at once because it was taken at the start; later ones wait until
        // vertical velocity is no longer upward.
        if (rec.maceState == 1 && (rec.windChain == 0 || v.getY() <= 0)) {
            // The chain is checked before take, so no charge is spent at the limit. For example,
            // with a maximum of 3 the charges are the one taken at start, then two more, then
            // state 2.
            if (rec.windChain == 0 || rec.windChain < plugin.windChainMax && take(rec, plugin.windSlot, Material.WIND_CHARGE)) {
                RealPlayer.setMotion(bot, v.getX(), 1.0, v.getZ());
                rec.windChain++;
                debug.log(rec, "mace", "wind charge " + rec.windChain + ", " + count(rec, Material.WIND_CHARGE) + " left");
                return;
            }
            rec.maceState = 2;
        }
        // The bot must be within REACH horizontally and at most 2 blocks above the target.
        boolean over = flat <= REACH && y - target.getLocation().getY() <= 2;
        // In state 2 the bot waits until it is over the target or has landed.
        if (rec.maceState != 2 || !over && !bot.isOnGround()) return;
        if (over) {
            // For example, a peak of 80 and a current height of 66 give fall 14; with base 6 and
            // multiplier 1 that is 20, before the cap.
            double fall = rec.maceStartY - y;
            double damage = Math.min(plugin.maceMaxDamage, plugin.maceBaseDamage + fall * plugin.maceFallMult);
            target.damage(damage, bot);
            debug.log(rec, "mace", String.format("smash for %.1f after a %.1f block fall", damage, fall));
        } else {
            debug.log(rec, "mace", "landed without a hit");
        }
        // The chestplate and hand are restored and the cooldown starts, hit or not.
        ItemStack[] armor = inv.getArmorContents();
        armor[2] = rec.maceSavedChest;
        inv.setArmorContents(armor);
        inv.setItemInMainHand(rec.maceSavedHand);
        rec.handBusy = false;
        rec.maceState = 0;
        rec.maceCooldown = plugin.maceCooldownTicks;
    }

    /** A cobweb at the feet of a target in reach, WEB_COOLDOWN_TICKS apart. */
    private void cobweb(BotRecord rec, Player target, double dist) {
        Block feet = target.getLocation().getBlock();
        // A web is placed only into an air block at the target's feet.
        if (!plugin.useCobwebs || rec.webCooldown > 0 || dist > REACH || feet.getType() != Material.AIR
                || !take(rec, plugin.webSlot, Material.COBWEB)) return;
        feet.setType(Material.COBWEB);
        rec.webCooldown = WEB_COOLDOWN_TICKS;
        debug.log(rec, "cobweb", "at the target's feet, " + count(rec, Material.COBWEB) + " left");
    }

    /** Stuck in a cobweb for water.web-reaction-ticks: water from the bucket washes it away, and the water is picked
     *  up again within water.pickup-range, or left after water.pickup-timeout-seconds. */
    private void water(BotRecord rec, Player bot) {
        Location at = bot.getLocation();
        // While water is placed, the bot does nothing else with webs until the water is picked up
        // or given up.
        if (rec.waterBlock != null) {
            rec.waterTicks++;
            // waterTicks must exceed 1, so the water is never taken back on the tick after it was
            // placed.
            if (rec.waterTicks > 1 && at.distance(rec.waterBlock) <= plugin.waterPickupRange) {
                rec.waterBlock.getBlock().setType(Material.AIR);
                rec.gui.setItem(plugin.bucketSlot, new ItemStack(Material.WATER_BUCKET, 1));
                rec.waterBlock = null;
                debug.log(rec, "water", "picked the water up");
            } else if (rec.waterTicks >= plugin.waterTimeoutTicks) {
                // On timeout the water stays in the world and the kit keeps the empty bucket.
                rec.waterBlock = null;
                debug.log(rec, "water", "gave the water up");
            }
            return;
        }
        // The stuck counter resets on any tick the bot is not inside a cobweb.
        rec.webStuckTicks = at.getBlock().getType() == Material.COBWEB ? rec.webStuckTicks + 1 : 0;
        if (!plugin.useWaterBucket || rec.webStuckTicks < plugin.webReactionTicks
                || kitItem(rec, plugin.bucketSlot, Material.WATER_BUCKET) == null) return;
        // The kit's bucket turns empty, and the water replaces the cobweb at the bot's block.
        rec.gui.setItem(plugin.bucketSlot, new ItemStack(Material.BUCKET, 1));
        at.getBlock().setType(Material.WATER);
        rec.waterBlock = new Location(at.getWorld(), at.getBlockX(), at.getBlockY(), at.getBlockZ());
        rec.waterTicks = 0;
        debug.log(rec, "water", "water on the cobweb after " + rec.webStuckTicks + " ticks");
    }

    /** A pearl thrown toward a target PEARL_DISTANCE or farther, combat.pearl-cooldown-seconds apart. */
    private void pearl(BotRecord rec, Player bot, Player target, double dist) {
        // No pearl is thrown during a mace attack.
        if (!plugin.usePearls || rec.pearlCooldown > 0 || dist < PEARL_DISTANCE || rec.maceState != 0
                || !take(rec, plugin.pearlSlot, Material.ENDER_PEARL)) return;
        Vector d = target.getLocation().toVector().subtract(bot.getLocation().toVector()).setY(0);
        // A 45-degree throw carries about speed^2 / gravity (0.03) blocks.
        double speed = Math.min(1.5, Math.sqrt(d.length() * 0.03));
        // The speed is split equally between horizontal and vertical, which makes the 45-degree
        // throw.
        Vector v = d.normalize().multiply(speed / Math.sqrt(2)).setY(speed / Math.sqrt(2));
        bot.launchProjectile(EnderPearl.class, v);
        rec.pearlCooldown = plugin.pearlCooldownTicks;
        debug.log(rec, "pearl", String.format("thrown toward a target %.1f blocks away, %d left", dist, count(rec, Material.ENDER_PEARL)));
    }

    /** Obsidian and an end crystal beside a target within crystal.setup-range, at most crystal.place-per-second;
     *  the crystal is hit when the bot is within hit-own-range of it and the target within blast-range. */
    private void crystal(BotRecord rec, Player bot, Player target, double dist) {
        if (!plugin.useCrystal) return;
        // Each bot keeps at most one crystal standing; with one present, this call only decides
        // whether to blow it up.
        Entity crystal = crystals.get(rec);
        if (crystal != null) {
            Location at = crystal.getLocation();
            // A standing crystal waits until the bot is within hit-own-range of it and the target
            // within blast-range.
            if (crystal.isValid() && (bot.getLocation().distance(at) > plugin.crystalHitOwnRange
                    || target.getLocation().distance(at) > plugin.crystalBlastRange)) return;
            crystals.remove(rec);
            crystal.remove();
            // A power-6 explosion that sets no fire and breaks no blocks, with the bot as its
            // source.
            at.getWorld().createExplosion(at, 6f, false, false, bot);
            debug.log(rec, "crystal", "hit the crystal");
            if (!plugin.crystalReuseObsidian) {
                rec.obsidianLoc.getBlock().setType(Material.AIR);
                rec.obsidianLoc = null;
            }
            return;
        }
        if (rec.crystalCooldown > 0 || dist > plugin.crystalSetupRange || count(rec, Material.END_CRYSTAL) == 0) return;
        // New obsidian is needed when there is none, when it is gone, or when it is farther from
        // the target than the setup range.
        if (rec.obsidianLoc == null || rec.obsidianLoc.getBlock().getType() != Material.OBSIDIAN
                || rec.obsidianLoc.distance(target.getLocation()) > plugin.crystalSetupRange) {
            Location t = target.getLocation();
            // The base goes one block toward +Z from the target's block and only into air.
            Location base = new Location(t.getWorld(), t.getBlockX(), t.getBlockY(), t.getBlockZ() + 1);
            if (base.getBlock().getType() != Material.AIR || !take(rec, -1, Material.OBSIDIAN)) return;
            base.getBlock().setType(Material.OBSIDIAN);
            rec.obsidianLoc = base;
        }
        take(rec, -1, Material.END_CRYSTAL);
        crystals.put(rec, rec.obsidianLoc.getWorld().spawnEntity(rec.obsidianLoc.clone().add(0.5, 1, 0.5), EntityType.END_CRYSTAL));
        // For example, 2 per second gives 10 ticks and 3 per second gives ceil(6.67) = 7.
        rec.crystalCooldown = (int) Math.ceil(20 / plugin.crystalPerSecond);
        debug.log(rec, "crystal", "placed, " + count(rec, Material.END_CRYSTAL) + " crystals and "
                + count(rec, Material.OBSIDIAN) + " obsidian left");
    }

    /** Gear is mended with bottles from the kit: after gear.mending-reaction-ticks, bursts of mending-burst bottles at
     *  mending-clicks-per-second with mending-burst-pause-ticks between, each mending-repair-per-bottle points. */
    private void mend(BotRecord rec, Player bot) {
        ItemStack[] armor = bot.getInventory().getArmorContents();
        ItemStack worst = null;
        // The worst piece is the one with the highest damage value.
        for (ItemStack piece : armor) if (piece != null && piece.getDurability() > 0 && (worst == null || piece.getDurability() > worst.getDurability())) worst = piece;
        // The mending state resets when mending is off or nothing worn has wear.
        if (!plugin.gearMending || worst == null) {
            rec.mending = false;
            return;
        }
        // On first noticing wear the bot waits the reaction ticks before the first bottle.
        if (!rec.mending) {
            rec.mending = true;
            rec.mendBurst = 0;
            rec.mendCooldown = plugin.mendingReactionTicks;
        }
        if (rec.mendCooldown > 0 || !take(rec, -1, Material.EXPERIENCE_BOTTLE)) return;
        // Durability is floored at 0, so repair never goes past new.
        worst.setDurability((short) Math.max(0, worst.getDurability() - plugin.mendingRepairPerBottle));
        bot.getInventory().setArmorContents(armor);
        // The burst counter wraps; for example, with a burst of 3 at 5 per second, bottles come 4
        // ticks apart and the pause follows each third bottle.
        rec.mendBurst = (rec.mendBurst + 1) % plugin.mendingBurst;
        rec.mendCooldown = rec.mendBurst == 0 ? plugin.mendingBurstPause : (int) Math.round(20 / plugin.mendingCps);
        debug.log(rec, "mend", worst.getType() + " at " + worst.getDurability() + " wear, "
                + count(rec, Material.EXPERIENCE_BOTTLE) + " bottles left");
    }

    /** auto-totem-delay ticks after a totem is used, the next one from the kit goes to the offhand. */
    private void totem(BotRecord rec, Player bot) {
        // A totemDelay of 0 means nothing is armed; otherwise it counts down and acts on the tick
        // it reaches 0, for example on the third tick for a delay of 3.
        if (rec.totemDelay <= 0 || --rec.totemDelay > 0) return;
        ItemStack off = bot.getInventory().getItemInOffHand();
        // A kit totem is taken only when the offhand does not already hold one.
        if ((off == null || off.getType() != Material.TOTEM_OF_UNDYING) && take(rec, -1, Material.TOTEM_OF_UNDYING)) {
            bot.getInventory().setItemInOffHand(new ItemStack(Material.TOTEM_OF_UNDYING, 1));
            debug.log(rec, "totem", "back in the offhand, " + count(rec, Material.TOTEM_OF_UNDYING) + " left");
        }
    }

    /** The record of the bot with this body, or null when it is no bot. */
    private BotRecord record(Entity entity) {
        BotRecord rec = entity == null ? null : bots.get(entity.getName().toLowerCase());
        // Matching the body as well as the name keeps a real player who shares a bot's name from
        // counting as that bot.
        return rec != null && rec.body == entity ? rec : null;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        BotRecord rec = record(e.getEntity());
        if (rec != null) {
            debug.log(rec, "death", null);
            remove(rec.name);
        }
        // Any player's death, a bot's included, removes that player from every bot's targets.
        for (BotRecord other : bots.values()) other.targets.remove(e.getEntity().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        for (BotRecord rec : bots.values()) rec.targets.remove(e.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        BotRecord victim = record(e.getEntity());
        // Any damage taken by a bot breaks its combo.
        if (victim != null) victim.comboCount = 0;
        if (victim != null && e.getDamager() instanceof EnderPearl && ((EnderPearl) e.getDamager()).getShooter() == e.getEntity()
                && !plugin.pearlSelfDamage) {
            e.setCancelled(true);
            debug.log(victim, "pearl", "no damage from its own pearl");
        }
        BotRecord attacker = record(e.getDamager());
        // The combo bonus applies to melee damage from the second hit in a row onward.
        if (attacker != null && attacker.comboCount > 1 && e.getCause() == DamageCause.ENTITY_ATTACK) e.setDamage(e.getDamage() + plugin.comboDamage);
    }

    @EventHandler
    public void onResurrect(EntityResurrectEvent e) {
        BotRecord rec = record(e.getEntity());
        // Cancelled resurrections are ignored, and a delay of at least 1 makes sure totem acts on
        // a later tick.
        if (rec == null || e.isCancelled()) return;
        rec.totemDelay = Math.max(1, plugin.autoTotemDelay);
        debug.log(rec, "totem", "used a totem");
    }

    @EventHandler
    public void onItemDamage(PlayerItemDamageEvent e) {
        // With gear durability off, the bots' items take no wear.
        if (!plugin.gearDurability && record(e.getPlayer()) != null) e.setCancelled(true);
    }

    /** With gear.replace-broken, a spare of the broken piece from the kit goes on after gear.replace-delay-ticks. */
    @EventHandler
    public void onItemBreak(PlayerItemBreakEvent e) {
        BotRecord rec = record(e.getPlayer());
        if (rec == null || !plugin.replaceBroken) return;
        Material type = e.getBrokenItem().getType();
        debug.log(rec, "gear", type + " broke");
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The suffix after the last underscore names the piece; for example IRON_CHESTPLATE
            // gives CHESTPLATE, index 2. Items that are not armor give -1 and nothing is replaced.
            String kind = type.name().substring(type.name().lastIndexOf('_') + 1);
            int slot = List.of("BOOTS", "LEGGINGS", "CHESTPLATE", "HELMET").indexOf(kind);
            ItemStack[] armor = e.getPlayer().getInventory().getArmorContents();
            // A spare goes on only if the slot is still empty and the body is still valid when the
            // delay ends.
            if (slot < 0 || armor[slot] != null || !rec.body.isValid() || !take(rec, -1, type)) return;
            armor[slot] = new ItemStack(type, 1);
            e.getPlayer().getInventory().setArmorContents(armor);
            debug.log(rec, "gear", type + " replaced from the kit");
        }, plugin.replaceDelayTicks);
    }
}
