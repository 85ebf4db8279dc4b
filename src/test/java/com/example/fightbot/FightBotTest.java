/*
 * Drives the FightBot plugin through a StandinServer: each test writes config.yml in its own
 * plugin folder, boots the server on it, sends commands with server.run and checks replies,
 * blocks, player state, captured FightBot log messages and the debug session files. start applies
 * QUIET and the test's settings to the bundled config.yml, attaches the log handler and only then
 * builds the server; stop detaches the handler and stops the server after every test. Many tests
 * run a case with a feature off, then set its key with config and send "fightbot reload", so the
 * plugin must reread config.yml while running. Commands beginning with "/" come from the player
 * Steve; the "only a player" replies show the others do not.
 */
package com.example.fightbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.authlib.properties.Property;

import standin.StandinPlayer;
import standin.StandinServer;

/** Runs the plugin in the stand-in server as its console does. */
class FightBotTest {
    /** Tricks that would change every fight are off unless a test turns them on; the debug log is on. */
    private static final String[] QUIET = { "mace.enabled=false", "crystal.enabled=false", "combat.use-cobwebs=false",
            "combat.use-pearls=false", "debug.enabled=true" };

    /**
     * JUnit injects a new empty directory for each test, so config.yml, botnames.yml, skins and
     * debug logs never carry over from one test to the next.
     */
    @TempDir
    Path dir;
    private StandinServer server;
    /**
     * Messages of the records published to the FightBot logger while capture is attached; tests
     * search it with contains.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Keeps getMessage only, which is the raw text before any parameter formatting, so assertions
     * must match that unformatted text.
     */
    private final Handler capture = new Handler() {
        public void publish(LogRecord r) { log.add(r.getMessage()); }
        public void flush() { }
        public void close() { }
    };

    /**
     * The plugins/FightBot folder under the temp directory, which is the folder handed to
     * StandinServer.
     */
    private File data() { return dir.resolve("plugins/FightBot").toFile(); }

    /** Starts the server with the QUIET settings, then these, in config.yml. */
    private void start(String... settings) throws Exception {
        Files.createDirectories(data().toPath());
        // Copies the config.yml resource from the test classpath; if it is missing,
        // getResourceAsStream gives null and this line throws NullPointerException.
        Files.write(data().toPath().resolve("config.yml"), getClass().getResourceAsStream("/config.yml").readAllBytes());
        // QUIET goes in first so that a test's own settings, written next, replace the same lines:
        // start("debug.enabled=false") ends with debug off.
        config(QUIET);
        config(settings);
        // Attached before the server is built so that records logged while the plugin starts are
        // captured.
        Logger.getLogger("FightBot").addHandler(capture);
        // Built last, so the plugin reads the finished config.yml when it starts.
        server = new StandinServer(data());
    }

    /** Sets "dotted.path=value" settings in config.yml. */
    private void config(String... settings) throws Exception {
        Path file = data().toPath().resolve("config.yml");
        List<String> lines = Files.readAllLines(file);
        for (String setting : settings) {
            // The part before the first '=', split on dots, gives the key path:
            // "identity.name-source=numbered" gives [identity, name-source], and a top-level key
            // such as crit-chance gives one key.
            String[] keys = setting.substring(0, setting.indexOf('=')).split("\\.");
            // i walks the lines and k counts the keys found so far; the loop ends once every key
            // is found, and a key absent from the file runs i past the end and throws
            // IndexOutOfBoundsException.
            for (int i = 0, k = 0; k < keys.length; i++) {
                // Assumes two spaces of indent per nesting level in config.yml.
                String indent = "  ".repeat(k);
                // Tracing identity.name-source: the first line starting "identity:" makes k 1,
                // then the first later line starting "  name-source:" makes k 2 and is rewritten
                // as "  name-source: numbered"; the whole line is replaced, so any trailing
                // comment on it is lost.
                if (lines.get(i).startsWith(indent + keys[k] + ":") && ++k == keys.length) {
                    // The value is everything after the first '=', written as given, so "Bot%02d"
                    // keeps its quotes in the file.
                    lines.set(i, indent + keys[k - 1] + ": " + setting.substring(setting.indexOf('=') + 1));
                }
            }
        }
        // Every setting is applied in memory first and the file is then written once;
        // Files.readAllLines and Files.write both use UTF-8 here.
        Files.write(file, lines);
    }

    @AfterEach
    void stop() {
        // Logger.getLogger returns the one global FightBot logger, so without this every earlier
        // test's handler would stay attached and keep filling its old list.
        Logger.getLogger("FightBot").removeHandler(capture);
        // server is still null when a test failed before one was built.
        if (server != null) server.stop();
    }

    /** Spawns a bot as Steve and returns its name. */
    private String spawn(String args) {
        // The leading slash makes Steve the sender, and the assertion below rejects any reply not
        // from him.
        String reply = server.run("/fightbot spawn " + args);
        assertTrue(reply.startsWith("[Steve] spawned "), reply);
        // The name is the third space-separated word: "[Steve] spawned Bot07 ..." gives Bot07.
        return reply.split(" ")[2];
    }

    private String debugLog() throws Exception {
        StringBuilder all = new StringBuilder();
        // Joins every file under debug in listFiles order, which the JDK does not fix; tests only
        // search the joined text, so the order does not matter. If debug does not exist, listFiles
        // gives null and the loop throws NullPointerException.
        for (File f : new File(data(), "debug").listFiles()) all.append(Files.readString(f.toPath()));
        return all.toString();
    }

    private double distance(String bot) {
        // Straight-line distance from the bot to Steve; for a bot that is gone, server.player
        // gives null, as other tests assert, and this then throws.
        return server.player(bot).getLocation().distance(server.player("Steve").getLocation());
    }

    @Test
    void startWritesItsFilesAndStopRemovesTheBots() throws Exception {
        // No start() here: the data folder is empty, so the plugin must create config.yml,
        // botnames.yml and skins/README.txt on its own.
        Logger.getLogger("FightBot").addHandler(capture);
        server = new StandinServer(data());
        assertTrue(log.stream().anyMatch(l -> l.contains("enabled")));
        for (String f : List.of("config.yml", "botnames.yml", "skins/README.txt")) assertTrue(new File(data(), f).isFile(), f);
        // Written while the first server runs; the second server below must keep it, so the plugin
        // must not overwrite an existing config.yml.
        config("crit-chance=0.95");
        String bot = spawn("--random");
        // Stopping the server must remove the bots it spawned.
        server.stop();
        assertNull(server.player(bot));
        server = new StandinServer(data());
        assertTrue(Files.readString(data().toPath().resolve("config.yml")).contains("crit-chance: 0.95"));
    }

    @Test
    void aSpawnedBotComesToItsSpawnerAndHurtsHim() throws Exception {
        start();
        String bot = spawn("--random");
        server.run("tick 100");
        // Steve starts at 20 health; after "tick 100" the bot must stand within 3.5 blocks of him
        // and must have hurt him.
        assertTrue(distance(bot) < 3.5);
        assertTrue(server.player("Steve").getHealth() < 20);
        assertTrue(server.run("fightbot list").contains(bot + " - 20.0 health - target Steve"));
        assertTrue(debugLog().contains("| spawn ") && debugLog().contains("| attack "));
    }

    @Test
    void spawnAnswersPlainlyWhenItCannot() throws Exception {
        start();
        // Steve is online, so his name is taken; each refusal is checked only by its reply text.
        assertTrue(server.run("/fightbot spawn Steve").contains("the name Steve is taken"));
        // Without the slash the command does not come from Steve, and spawn needs a player.
        assertTrue(server.run("fightbot spawn Bob").contains("only a player"));
        assertTrue(server.run("/fightbot spawn Bob nosuchskin").contains("no skin named nosuchskin"));
        assertTrue(server.run("/fightbot spawn").contains("usage"));
        // None of the refused spawns may leave a bot named Bob behind.
        assertNull(server.player("Bob"));
    }

    @Test
    void withCritChanceOneTheBotJumpsAndHitsFalling() throws Exception {
        start("crit-chance=1.0");
        spawn("--random");
        server.run("tick 60");
        String log = debugLog();
        // Group 1 is the y of the attack's world position and group 2 is the hit kind in the
        // column after it.
        Matcher hit = Pattern.compile("\\| attack +\\| world [-\\d.]+,([\\d.]+),.*\\| (\\w+),").matcher(log);
        // The first attack must come after the first crit line in the log.
        assertTrue(hit.find() && log.indexOf("| crit ") < hit.start());
        do {
            assertEquals("crit", hit.group(2));
            // The ground is the blocks below y 64, so a y above 64 means the bot was still in the
            // air; every attack line must be a crit made that way.
            assertTrue(Double.parseDouble(hit.group(1)) > 64);
        } while (hit.find());
    }

    @Test
    void theBotSwimsUpInWaterAndJumpsABlockInItsWay() throws Exception {
        start();
        String bot = spawn("--random");
        // Water at x 3 and 4 on the standing layer y 64, z 0.
        for (int x = 3; x <= 4; x++) server.world.getBlockAt(x, 64, 0).setType(Material.WATER);
        server.run("tick 3");
        // After three ticks the bot stands higher than 64.1, so the water has lifted it.
        assertTrue(server.player(bot).getLocation().getY() > 64.1);
        // The first bot is removed and the water cleared before the jump part, so only the
        // obsidian is in the way.
        server.run("fightbot remove " + bot);
        server.world.getBlockAt(4, 64, 0).setType(Material.AIR);
        server.world.getBlockAt(3, 64, 0).setType(Material.OBSIDIAN);
        bot = spawn("--random");
        server.run("tick 40");
        assertTrue(debugLog().contains("jump at a block ahead"));
        // An x below 3 means the bot got past the obsidian block.
        assertTrue(server.player(bot).getLocation().getX() < 3);
    }

    @Test
    void aHurtBotBacksAway() throws Exception {
        start("potions.enabled=false");
        String bot = spawn("--random");
        server.run("tick 40");
        double before = distance(bot);
        server.run("hit " + bot + " 10");
        server.run("tick 10");
        // Measured after 40 ticks of approach and again 10 ticks after a 10-point hit; the
        // distance must grow by more than one block, and the log must name tier 1 with a 20-tick
        // back-off.
        assertTrue(distance(bot) > before + 1);
        assertTrue(debugLog().contains("tier 1, backing off 20 ticks"));
    }

    @Test
    void removeAndRemoveAllLeaveNoBot() throws Exception {
        start();
        String a = spawn("--random"), b = spawn("--random");
        assertTrue(server.run("/fightbot remove " + a).contains("removed " + a));
        assertNull(server.player(a));
        // A second remove of the same name finds nothing and says so.
        assertTrue(server.run("fightbot remove " + a).contains("no bot named"));
        server.run("fightbot remove all");
        assertNull(server.player(b));
        assertTrue(server.run("fightbot list").contains("no bots"));
    }

    @Test
    void numberedAndListNamesFollowTheirSources() throws Exception {
        // %02d pads to two digits, so the first name looks like Bot01; the regex also allows
        // longer numbers.
        start("identity.name-source=numbered", "identity.number-format=\"Bot%02d\"");
        assertTrue(spawn("--random").matches("Bot\\d{2,}"));
        config("identity.name-source=list");
        // Replaces the name list with a single name; reload must reread this file as well as
        // config.yml.
        Files.writeString(data().toPath().resolve("botnames.yml"), "names: [Zed]\n");
        server.run("fightbot reload");
        assertEquals("Zed", spawn("--random"));
        // Zed is now in use, so the next bot must get some other name.
        assertFalse(spawn("--random").equals("Zed"));
    }

    @Test
    void tabCompletesSubcommandsBotsAndOptions() throws Exception {
        start();
        String bot = spawn("--random");
        // The tab command prints the candidates on one line, separated by single spaces; the whole
        // string is compared, so their order counts.
        assertEquals("spawn remove list gui reload debug\n", server.run("tab /fightbot "));
        // Candidates for remove are the live bot names followed by all.
        assertEquals(bot + " all\n", server.run("tab /fightbot remove "));
        assertEquals("--random\n", server.run("tab /fightbot spawn --"));
    }

    @Test
    void whatIsPutInTheKitIsWhatTheBotHolds() throws Exception {
        start();
        String bot = spawn("--random");
        assertTrue(server.run("fightbot gui " + bot).contains("only a player"));
        assertTrue(server.run("/fightbot gui " + bot).contains("opened " + bot + "'s kit"));
        // Puts a diamond sword in slot 0 of the kit Steve has open; after one tick the bot must
        // hold it in its main hand.
        server.run("put 0 DIAMOND_SWORD");
        server.run("tick");
        assertEquals(Material.DIAMOND_SWORD, server.player(bot).getInventory().getItemInMainHand().getType());
    }

    @Test
    void debugTurnsTheLogOnAndOff() throws Exception {
        start("debug.enabled=false");
        // (?s) lets .* cross line breaks in the reply; a new session file starts with 0 lines.
        assertTrue(server.run("/fightbot debug on").matches("(?s).*debug on - debug/session-.*\\.log, 0 line\\(s\\).*"));
        spawn("--random");
        // With no argument, debug turns the log off; the spawn line written while it was on stays
        // in the session file.
        assertTrue(server.run("/fightbot debug").contains("debug off - debug/session-"));
        assertTrue(debugLog().contains("| spawn "));
    }

    @Test
    void aDeadBotIsRemovedAndAGoneTargetDropsOut() throws Exception {
        start();
        String bot = spawn("--random");
        // Two 100-point hits: the totem test shows that a bot survives the first one near 1
        // health, so the second one is what kills it and gets it removed.
        server.run("hit " + bot + " 100");
        server.run("hit " + bot + " 100");
        assertNull(server.player(bot));
        String other = spawn("--random");
        // Steve dies with no damager; the other bot must then list no target and still have full
        // health.
        server.player("Steve").damage(100, null);
        assertTrue(server.run("fightbot list").contains(other + " - 20.0 health - target none"));
    }

    @Test
    void aFolderSkinReachesTheBotAndAnUnsignedOneIsSkipped() throws Exception {
        start("identity.skin-source=folder");
        // ninja.yml has a value and a signature; plain.yml lacks the signature and must be skipped
        // with a warning, leaving one skin.
        Files.writeString(data().toPath().resolve("skins/ninja.yml"), "value: abc\nsignature: def\n");
        Files.writeString(data().toPath().resolve("skins/plain.yml"), "value: xyz\n");
        assertTrue(server.run("fightbot reload").contains("1 skin(s)"));
        assertTrue(log.stream().anyMatch(l -> l.contains("'plain.yml' has no 'signature'")));
        String bot = spawn("--random");
        // The skin reaches the bot's GameProfile as its textures property, with value and
        // signature unchanged.
        Property textures = server.player(bot).getHandle().getGameProfile().getProperties().get("textures");
        assertEquals("abc", textures.value());
        assertEquals("def", textures.signature());
        assertTrue(debugLog().contains("skin ninja"));
    }

    @Test
    void fetchedSkinsAreCachedAndWornAndUnknownAccountsWarned() throws Exception {
        start("identity.skin-source=mojang", "identity.skin-names=[Ashcroft, Brimley, Nobody]");
        File cache = new File(data(), "skins/cache");
        // The fetch does not finish on the test thread, so this polls every 100 ms, up to 100
        // times (10 seconds), for the message saying both skins were cached.
        for (int i = 0; i < 100 && !log.stream().anyMatch(l -> l.contains("cached 2 new skin(s)")); i++) Thread.sleep(100);
        // The two known accounts give two cache files; Nobody gives none, only a warning.
        assertEquals(2, cache.list().length);
        assertTrue(log.stream().anyMatch(l -> l.contains("no skin found for 'Nobody'")));
        String bot = spawn("--random");
        Property textures = server.player(bot).getHandle().getGameProfile().getProperties().get("textures");
        // The textures value is Base64 of a JSON text whose profileName must be one of the fetched
        // accounts.
        String json = new String(Base64.getDecoder().decode(textures.value()), StandardCharsets.UTF_8);
        assertTrue(json.matches(".*\"profileName\":\"(Ashcroft|Brimley)\".*"), json);
        // The skin is named in lower case here, and the spawn must still succeed.
        assertTrue(spawn("Bob brimley").length() > 0);
    }

    @Test
    void aLowBotDrinksAndEatsOnlyWithPotionsOn() throws Exception {
        start("potions.enabled=false");
        // A 17-point hit leaves the bot 3 of its 20 health.
        server.run("hit " + spawn("--random") + " 17");
        server.run("tick 40");
        // With potions off it drinks nothing but eats, leaving 15 food.
        assertFalse(debugLog().contains("| potion "));
        assertTrue(debugLog().contains("ate, 15 food left"));
        config("potions.enabled=true");
        server.run("fightbot reload");
        server.run("hit " + spawn("--random") + " 17");
        server.run("tick");
        // After the reload a new bot hit the same way must drink a healing potion within one tick.
        assertTrue(debugLog().contains("healing potion, 5 left"));
    }

    @Test
    void cobwebsGoOnTheTargetAndWaterFreesTheBotOnlyWithTheirToggles() throws Exception {
        // The water bucket is off and the reaction delay is 5 ticks; QUIET already turns cobwebs
        // off.
        start("combat.use-water-bucket=false", "water.web-reaction-ticks=5");
        String bot = spawn("--random");
        server.world.getBlockAt(3, 64, 0).setType(Material.COBWEB);
        server.run("tick 20");
        // With both toggles off, neither water nor cobweb events may be logged.
        assertFalse(debugLog().contains("| water "));
        assertFalse(debugLog().contains("| cobweb "));
        config("combat.use-water-bucket=true", "combat.use-cobwebs=true");
        // The old bot is removed, then the reload applies the new toggles before a fresh bot meets
        // a new web.
        server.run("fightbot remove " + bot);
        server.run("fightbot reload");
        spawn("--random");
        server.world.getBlockAt(3, 64, 0).setType(Material.COBWEB);
        server.run("tick 40");
        // The bot waits the 5 configured ticks, pours water on the web, then picks the water up
        // again.
        assertTrue(debugLog().contains("water on the cobweb after 5 ticks"));
        assertTrue(debugLog().contains("picked the water up"));
        // The web at x 3 ends as air, and the bot's own web stands at 0, 64, 0.
        assertEquals(Material.AIR, server.world.getBlockAt(3, 64, 0).getType());
        assertEquals(Material.COBWEB, server.world.getBlockAt(0, 64, 0).getType());
    }

    @Test
    void aPearlCarriesTheBotToAFarTargetOnlyWithPearlsOn() throws Exception {
        // Pearls stay off through QUIET for the first part; this setting only turns off the
        // pearl's damage to the bot that throws it.
        start("combat.pearl-self-damage=false");
        String bot = spawn("--random");
        server.run("tp 30 64 0");
        server.run("tick 30");
        assertTrue(server.player(bot).getLocation().getX() < 45);
        config("combat.use-pearls=true");
        server.run("fightbot reload");
        server.run("tick 60");
        // Once pearls are on and reloaded, the log must show a pearl throw and the self-damage
        // that was skipped.
        assertTrue(debugLog().contains("| pearl     |"));
        assertTrue(debugLog().contains("no damage from its own pearl"));
        assertTrue(distance(bot) < 6);
        assertEquals(20.0, server.player(bot).getHealth());
    }

    @Test
    void theAxeComesOutAgainstAShieldOnlyWithAxeSwapOn() throws Exception {
        start("combat.use-axe-swap=false");
        // Steve raises his shield before the bot arrives.
        server.run("block on");
        String bot = spawn("--random");
        server.run("tick 40");
        // With axe swap off, the bot's hits go into the shield and Steve stays at 20.
        assertEquals(20.0, server.player("Steve").getHealth());
        config("combat.use-axe-swap=true");
        server.run("fightbot reload");
        server.run("tick 40");
        assertTrue(debugLog().contains("axe in hand against a shield"));
        // After the axe, Steve's shield is down, and the bot is back to its iron sword.
        assertFalse(server.player("Steve").isBlocking());
        assertEquals(Material.IRON_SWORD, server.player(bot).getInventory().getItemInMainHand().getType());
    }

    @Test
    void theMaceHitsForItsFallDamageOnlyWithTheMaceOn() throws Exception {
        // One wind charge per chain; the mace stays off through QUIET until the reload below.
        start("mace.wind-chain-max=1");
        spawn("--random");
        server.run("tick 60");
        assertFalse(debugLog().contains("| mace "));
        config("mace.enabled=true");
        server.run("fightbot reload");
        server.run("tick 60");
        Matcher m = Pattern.compile("smash for ([\\d.]+) after a ([\\d.]+) block fall").matcher(debugLog());
        assertTrue(m.find());
        // Damage must be 6 plus 1.4 per block fallen, capped at 24, within 0.1: a 5-block fall
        // gives 13, and a 15-block fall gives 27, capped to 24.
        assertEquals(Math.min(24, 6 + 1.4 * Double.parseDouble(m.group(2))), Double.parseDouble(m.group(1)), 0.1);
        assertTrue(debugLog().contains("wind charge 1, 15 left"));
    }

    @Test
    void crystalsArePlacedAndHitOnlyWithCrystalsOn() throws Exception {
        start();
        spawn("--random");
        server.run("tick 40");
        assertFalse(debugLog().contains("| crystal "));
        config("crystal.enabled=true");
        server.run("fightbot reload");
        server.run("tick 40");
        // One placement uses one crystal and one obsidian, leaving 15 of each.
        assertTrue(debugLog().contains("placed, 15 crystals and 15 obsidian left"));
        assertTrue(debugLog().contains("hit the crystal"));
        assertEquals(Material.OBSIDIAN, server.world.getBlockAt(0, 64, 1).getType());
    }

    @Test
    void gearWearsIsMendedAndReplacedAsConfigured() throws Exception {
        start("gear.durability=false");
        String bot = spawn("--random");
        server.run("hit " + bot);
        // With durability off, a hit must leave armour slot 3 at 0 damage.
        assertEquals(0, server.player(bot).getInventory().getArmorContents()[3].getDurability());
        config("gear.durability=true");
        // Runs twice, first with replace-broken off, then with it on.
        for (boolean replace : new boolean[] { false, true }) {
            config("gear.replace-broken=" + replace);
            server.run("fightbot reload");
            StandinPlayer body = server.player(spawn("--random"));
            // IRON_CHESTPLATE's maximum is 240, so 239 leaves one point and the next hit breaks
            // it.
            body.getInventory().getArmorContents()[2].setDurability((short) 239);
            server.run("hit " + body.getName());
            server.run("tick 31");
            // The broken slot stays empty with replace-broken off and is filled again from the kit
            // within 31 ticks with it on.
            assertEquals(replace, body.getInventory().getArmorContents()[2] != null);
        }
        assertTrue(debugLog().contains("IRON_CHESTPLATE replaced from the kit"));
        assertTrue(debugLog().contains("IRON_BOOTS at 0 wear"));
    }

    @Test
    void aUsedTotemIsReplacedAfterTheDelay() throws Exception {
        start("auto-totem-delay=5");
        String bot = spawn("--random");
        server.run("hit " + bot + " 100");
        // A 100-point hit would kill; health near 1 (the test allows 0 to 2) and an empty offhand
        // show that the totem was used.
        assertEquals(1.0, server.player(bot).getHealth(), 1.0);
        assertNull(server.player(bot).getInventory().getItemInOffHand());
        // The configured 5-tick delay passes before a new totem goes into the offhand.
        server.run("tick 5");
        assertEquals(Material.TOTEM_OF_UNDYING, server.player(bot).getInventory().getItemInOffHand().getType());
        assertTrue(debugLog().contains("back in the offhand, 3 left"));
    }
}
