/*
 * Creates and drives server-side fake players through reflection on the server's internal classes,
 * so callers only handle Bukkit Player objects. spawn builds a game profile, an internal player
 * object and a detached network connection, then hands them to the player list so the server
 * registers the bot like a logged-in player. The movement, combat and removal methods take the
 * Bukkit player, reach its internal handle through getHandle and call internal methods found by
 * name and parameter count. Looked-up classes and a few enum constants are cached in static fields
 * shared by all calls. Failures are mostly caught and reported as false, null or lastError rather
 * than thrown.
 */
package com.example.fightbot;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Holds only static helpers; no instances are created.
 */
final class RealPlayer {
    private RealPlayer() {
    }

    /**
     * Cache of classes resolved by find, keyed by fully qualified name; only successful lookups
     * are stored, so a missing class goes through Class.forName again on every call.
     */
    private static final Map<String, Class<?>> CLASSES = new LinkedHashMap<String, Class<?>>();

    /**
     * Returns the class for the first given name that resolves, checking the cache before
     * Class.forName; names that fail to load are skipped silently, and null means none resolved.
     */
    private static Class<?> find(String... names) {
        for (String name : names) {
            if (CLASSES.containsKey(name)) {
                return CLASSES.get(name);
            }
            try {
                Class<?> found = Class.forName(name);
                CLASSES.put(name, found);
                return found;
            } catch (Throwable t) {
            }
        }
        return null;
    }

    /**
     * Invokes a no-argument method by exact name, searching declared methods from the runtime
     * class up through its superclasses so non-public and inherited methods are found; the nearest
     * class wins. Throws NoSuchMethodException when nothing matches, and exceptions from the
     * invoked method come back wrapped by reflection.
     */
    private static Object call(Object target, String method) throws Exception {
        Class<?> cls = target.getClass();
        Method m = null;
        while (cls != null && m == null) {
            try {
                m = cls.getDeclaredMethod(method);
            } catch (NoSuchMethodException e) {
            }
            cls = cls.getSuperclass();
        }
        if (m == null) {
            throw new NoSuchMethodException(method + " on " + target.getClass().getName());
        }
        m.setAccessible(true);
        return m.invoke(target);
    }

    /**
     * Matches by name and parameter count only, ignoring parameter types, from cls up the
     * superclass chain; returns the first match of the nearest class, already made accessible, or
     * null. With several overloads of the same arity, the one picked depends on the order
     * getDeclaredMethods reports.
     */
    private static Method findMethod(Class<?> cls, String name, int args) {
        while (cls != null) {
            for (Method m : cls.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args) {
                    m.setAccessible(true);
                    return m;
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * Writes value into the first declared field, nearest class first, whose type can hold
     * fieldType, and stops there; a field that rejects the write is skipped and the search
     * continues. Because the test is isAssignableFrom, a field declared as a supertype of
     * fieldType also matches.
     */
    private static boolean setFieldByType(Object target, Class<?> fieldType, Object value) {
        Class<?> cls = target.getClass();
        while (cls != null) {
            for (Field f : cls.getDeclaredFields()) {
                if (f.getType().isAssignableFrom(fieldType)) {
                    try {
                        f.setAccessible(true);
                        f.set(target, value);
                        return true;
                    } catch (Throwable t) {
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        return false;
    }

    /**
     * Derives a name-based MD5 (type 3) UUID from the text OfflinePlayer: followed by the name, so
     * the same name always gives the same UUID, while names differing only in case give different
     * ones.
     */
    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reason for the latest spawn failure, reset to null at the start of each spawn; it can also
     * be set on a successful spawn whose skin could not be applied. Being static, it is shared by
     * all callers.
     */
    static String lastError = null;

    /**
     * Spawns without a skin; the textures step is skipped because texValue is null.
     */
    static Player spawn(String name, Location loc) {
        return spawn(name, loc, null, null);
    }

    /**
     * Runs in a fixed order: profile, then the internal player and its position, then a
     * connection, then placement in the player list, since placement needs all of them. Returns
     * the Bukkit view of the new player, or null with lastError naming the step that failed; any
     * unexpected Throwable becomes null with its class name and message.
     */
    static Player spawn(String name, Location loc, String texValue, String texSignature) {
        lastError = null;
        try {
            // Unwraps the Bukkit server to its internal server object, which becomes the first
            // argument the player constructor is matched against.
            Object server = call(Bukkit.getServer(), "getServer");
            if (loc.getWorld() == null) {
                lastError = "location has no world";
                return null;
            }
            Object level = call(loc.getWorld(), "getHandle");

            Class<?> gameProfile = find("com.mojang.authlib.GameProfile");
            if (gameProfile == null) {
                lastError = "GameProfile missing";
                return null;
            }
            // Identity is the offline UUID, so spawning the same name again reuses the same UUID;
            // the Bukkit.getPlayer lookup after placement relies on it.
            UUID uuid = offlineUuid(name);
            Object profile = gameProfile.getConstructor(UUID.class, String.class).newInstance(uuid, name);

            // The skin is attached to the profile as a textures property before the player is
            // built; a failure here only records lastError and the spawn continues without a skin.
            if (texValue != null && !texValue.isEmpty()) {
                try {
                    Class<?> property = find("com.mojang.authlib.properties.Property");
                    if (property != null) {
                        // A non-empty signature selects the three-argument Property constructor,
                        // otherwise the two-argument one, so an unsigned value is still attached.
                        Object prop = texSignature != null && !texSignature.isEmpty()
                                ? property.getConstructor(String.class, String.class, String.class)
                                        .newInstance("textures", texValue, texSignature)
                                : property.getConstructor(String.class, String.class)
                                        .newInstance("textures", texValue);
                        Object properties = gameProfile.getMethod("getProperties").invoke(profile);
                        Method put = null;
                        // The properties map's concrete type is only known at run time, so the
                        // first public two-argument put is used; if none exists the skin is
                        // dropped without an error.
                        for (Method bm : properties.getClass().getMethods()) {
                            if (bm.getName().equals("put") && bm.getParameterCount() == 2) {
                                put = bm;
                                break;
                            }
                        }
                        if (put != null) {
                            put.invoke(properties, "textures", prop);
                        }
                    }
                } catch (Throwable t) {
                    lastError = "skin not applied: " + t;
                }
            }

            Object clientInfo = null;
            // Default client settings are optional: when the class or createDefault is missing,
            // clientInfo stays null and only the three-parameter constructor shape can match
            // below.
            Class<?> infoCls = find("net.minecraft.server.level.ClientInformation");
            if (infoCls != null) {
                try {
                    clientInfo = infoCls.getMethod("createDefault").invoke(null);
                } catch (Throwable t) {
                }
            }

            Class<?> serverPlayer = find("net.minecraft.server.level.ServerPlayer");
            if (serverPlayer == null) {
                lastError = "ServerPlayer missing - needs Paper 1.20.5+";
                return null;
            }

            Object player = null;
            // Uses the first declared constructor whose parameters accept (server, level, profile,
            // clientInfo) or (server, level, profile) in that order, tested with isInstance so
            // supertypes match; a constructor that throws is skipped and the next is tried.
            for (Constructor<?> c : serverPlayer.getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                Object[] a = null;
                if (p.length == 4 && clientInfo != null && p[0].isInstance(server) && p[1].isInstance(level)
                        && p[2].isInstance(profile) && p[3].isInstance(clientInfo)) {
                    a = new Object[] { server, level, profile, clientInfo };
                } else if (p.length == 3 && p[0].isInstance(server) && p[1].isInstance(level) && p[2].isInstance(profile)) {
                    a = new Object[] { server, level, profile };
                }
                if (a != null) {
                    try {
                        c.setAccessible(true);
                        player = c.newInstance(a);
                        break;
                    } catch (Throwable t) {
                    }
                }
            }
            if (player == null) {
                lastError = "no usable ServerPlayer constructor";
                return null;
            }

            // Position is set once before placement: a five-argument absMoveTo or moveTo with x,
            // y, z, yaw and pitch, otherwise setPos with coordinates only, which leaves rotation
            // unset; with none found the player keeps its constructed position.
            Method absMove = findMethod(serverPlayer, "absMoveTo", 5);
            if (absMove == null) {
                absMove = findMethod(serverPlayer, "moveTo", 5);
            }
            if (absMove != null) {
                absMove.invoke(player, loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
            } else {
                Method setPos = findMethod(serverPlayer, "setPos", 3);
                if (setPos != null) {
                    setPos.invoke(player, loc.getX(), loc.getY(), loc.getZ());
                }
            }

            Class<?> connection = find("net.minecraft.network.Connection");
            if (connection == null) {
                lastError = "Connection class missing";
                return null;
            }
            // Picks the first PacketFlow constant whose upper-cased name contains SERVER, for a
            // connection constructor that takes the direction.
            Class<?> packetFlow = find("net.minecraft.network.protocol.PacketFlow");
            Object serverbound = null;
            if (packetFlow != null && packetFlow.isEnum()) {
                for (Object v : packetFlow.getEnumConstants()) {
                    if (String.valueOf(v).toUpperCase().contains("SERVER")) {
                        serverbound = v;
                        break;
                    }
                }
            }

            Object conn = null;
            // Takes the first constructor, in declaration order, that is either one-argument
            // accepting the chosen flow or no-argument; other shapes, or constructors that throw,
            // are passed over.
            for (Constructor<?> c : connection.getDeclaredConstructors()) {
                try {
                    c.setAccessible(true);
                    if (c.getParameterCount() == 1 && serverbound != null
                            && c.getParameterTypes()[0].isInstance(serverbound)) {
                        conn = c.newInstance(serverbound);
                        break;
                    }
                    if (c.getParameterCount() == 0) {
                        conn = c.newInstance();
                        break;
                    }
                } catch (Throwable t) {
                }
            }
            if (conn == null) {
                lastError = "no usable Connection constructor";
                return null;
            }

            // The connection gets an in-memory Netty EmbeddedChannel and a loopback address with
            // port 0, each placed in a field matched by type; the boolean results are ignored, so
            // a connection without such fields is still used.
            Class<?> embedded = find("io.netty.channel.embedded.EmbeddedChannel");
            if (embedded != null) {
                setFieldByType(conn, embedded, embedded.getConstructor().newInstance());
            }
            setFieldByType(conn, InetSocketAddress.class, new InetSocketAddress("127.0.0.1", 0));

            // The same internal player list receives the bot here and is where despawn removes it.
            Object list = call(server, "getPlayerList");

            Object cookie = null;
            // Builds the login cookie for the three-argument placeNewPlayer: first a static
            // createInitial, passed the profile alone or profile and false depending on its arity;
            // if that yields nothing, the first constructor that can be filled by parameter type.
            Class<?> cookieCls = find("net.minecraft.server.network.CommonListenerCookie");
            if (cookieCls != null) {
                for (Method m : cookieCls.getDeclaredMethods()) {
                    if (m.getName().equals("createInitial")) {
                        try {
                            m.setAccessible(true);
                            cookie = m.invoke(null,
                                    m.getParameterCount() == 1 ? new Object[] { profile } : new Object[] { profile, Boolean.FALSE });
                            break;
                        } catch (Throwable t) {
                        }
                    }
                }
                if (cookie == null) {
                    for (Constructor<?> c : cookieCls.getDeclaredConstructors()) {
                        try {
                            c.setAccessible(true);
                            Class<?>[] p = c.getParameterTypes();
                            Object[] a = new Object[p.length];
                            // Each parameter is filled by type: the profile, the client info, 0
                            // for int, false for boolean, an empty Set for exactly Set, and null
                            // otherwise; e.g. a (GameProfile, int, ClientInformation, boolean)
                            // constructor receives (profile, 0, clientInfo, false).
                            for (int i = 0; i < p.length; i++) {
                                if (p[i].isInstance(profile)) {
                                    a[i] = profile;
                                } else if (clientInfo != null && p[i].isInstance(clientInfo)) {
                                    a[i] = clientInfo;
                                } else if (p[i] == int.class) {
                                    a[i] = 0;
                                } else if (p[i] == boolean.class) {
                                    a[i] = Boolean.FALSE;
                                } else if (p[i] == Set.class) {
                                    a[i] = Set.of();
                                } else {
                                    a[i] = null;
                                }
                            }
                            cookie = c.newInstance(a);
                            break;
                        } catch (Throwable t) {
                        }
                    }
                }
            }

            // The three-argument placeNewPlayer is tried only when a cookie exists; otherwise, or
            // if it is absent, the two-argument form taking connection and player is used.
            Method placeNew = null;
            if (cookie != null) {
                placeNew = findMethod(list.getClass(), "placeNewPlayer", 3);
            }
            if (placeNew == null) {
                placeNew = findMethod(list.getClass(), "placeNewPlayer", 2);
            }
            if (placeNew == null) {
                lastError = "placeNewPlayer not found";
                return null;
            }
            if (placeNew.getParameterCount() == 3) {
                placeNew.invoke(list, conn, player, cookie);
            } else {
                placeNew.invoke(list, conn, player);
            }

            // Looks the bot up by the UUID from offlineUuid; if Bukkit does not list it, the
            // handle's getBukkitEntity is asked instead, and null from both counts as failure.
            Player bukkit = Bukkit.getPlayer(uuid);
            if (bukkit == null) {
                try {
                    bukkit = (Player) call(player, "getBukkitEntity");
                } catch (Throwable t) {
                }
            }
            if (bukkit == null) {
                lastError = "player placed but Bukkit can't see it";
                return null;
            }
            return bukkit;
        } catch (Throwable t) {
            lastError = t.getClass().getSimpleName() + ": " + t.getMessage();
            return null;
        }
    }

    /**
     * Sets each listed int field to 0, finding it by walking up the handle's class chain; a field
     * found with another type is left as is, a name found nowhere is ignored, and any other error
     * ends the method silently.
     */
    static void clearSpawnProtection(Player bot) {
        try {
            Object nms = call(bot, "getHandle");
            for (String fieldName : new String[] { "invulnerableTime", "spawnInvulnerableTime",
                    "hurtTime", "takeXpDelay" }) {
                Class<?> cls = nms.getClass();
                while (cls != null) {
                    try {
                        Field f = cls.getDeclaredField(fieldName);
                        f.setAccessible(true);
                        if (f.getType() == int.class) {
                            f.setInt(nms, 0);
                        }
                        break;
                    } catch (NoSuchFieldException e) {
                        cls = cls.getSuperclass();
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Removal runs four independent steps, each with its own catch so one failing does not stop
     * the rest: removal from the player list, a kick if still online, discarding the handle, then
     * removing the Bukkit entity if still valid. A null bot returns at once.
     */
    static void despawn(Player bot) {
        if (bot == null) {
            return;
        }
        try {
            Object nms = call(bot, "getHandle");
            Object server = call(Bukkit.getServer(), "getServer");
            Object list = call(server, "getPlayerList");
            // Any one-argument remove on the player list is used, matched by arity only.
            Method remove = findMethod(list.getClass(), "remove", 1);
            if (remove != null) {
                remove.invoke(list, nms);
            }
        } catch (Throwable t) {
        }
        try {
            if (bot.isOnline()) {
                bot.kickPlayer("");
            }
        } catch (Throwable t) {
        }
        try {
            Object nms = call(bot, "getHandle");
            // Falls back to a no-argument remove on the handle when discard is absent.
            Method discard = findMethod(nms.getClass(), "discard", 0);
            if (discard == null) {
                discard = findMethod(nms.getClass(), "remove", 0);
            }
            if (discard != null) {
                discard.invoke(nms);
            }
        } catch (Throwable t) {
        }
        try {
            if (bot.isValid()) {
                bot.remove();
            }
        } catch (Throwable t) {
        }
    }

    // runs one tick on the bot's server-side handle
    static void tickPhysics(Player bot) {
        // Prefers doTick over tick on the handle; when neither exists or the call throws, nothing
        // happens, so the caller cannot tell whether a tick ran.
        try {
            Object nms = call(bot, "getHandle");
            Method tick = findMethod(nms.getClass(), "doTick", 0);
            if (tick == null) {
                tick = findMethod(nms.getClass(), "tick", 0);
            }
            if (tick != null) {
                tick.invoke(nms);
            }
        } catch (Throwable t) {
        }
    }

    // moves the handle with collision through move(MoverType.SELF, Vec3)
    static boolean applyMove(Player bot, double dx, double dy, double dz) {
        // Resolves Vec3, MoverType and its SELF constant once into static fields, then builds a
        // Vec3 from the deltas and calls the first two-argument move whose first parameter is
        // exactly MoverType. Returns false when a class, the constant or the method is missing, or
        // the call throws.
        try {
            Object nms = call(bot, "getHandle");
            if (vec3 == null) {
                vec3 = find("net.minecraft.world.phys.Vec3");
            }
            if (moverType == null) {
                moverType = find("net.minecraft.world.entity.MoverType");
            }
            // The constant is matched by name SELF ignoring case; if none matches, moverSelf stays
            // null and the search repeats on the next call.
            if (moverSelf == null && moverType != null && moverType.isEnum()) {
                for (Object v : moverType.getEnumConstants()) {
                    if (String.valueOf(v).equalsIgnoreCase("SELF")) {
                        moverSelf = v;
                        break;
                    }
                }
            }
            if (vec3 == null || moverSelf == null) {
                return false;
            }
            Object vector = vec3.getConstructor(double.class, double.class, double.class)
                    .newInstance(dx, dy, dz);

            Method move = null;
            Class<?> cls = nms.getClass();
            // The move method is looked up again on every call; only the classes and the constant
            // are cached.
            while (cls != null && move == null) {
                for (Method m : cls.getDeclaredMethods()) {
                    if (m.getName().equals("move") && m.getParameterCount() == 2
                            && m.getParameterTypes()[0] == moverType) {
                        move = m;
                        m.setAccessible(true);
                        break;
                    }
                }
                cls = cls.getSuperclass();
            }
            if (move == null) {
                return false;
            }
            move.invoke(nms, moverSelf, vector);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Filled on first use, vec3 by applyMove or setMotion and the mover fields by applyMove only;
     * a failed lookup leaves null and is retried later.
     */
    private static Class<?> vec3;
    private static Class<?> moverType;
    private static Object moverSelf;

    /**
     * Cached by hand(); setUsingItem compares startUsingItem's parameter type against it.
     */
    private static Class<?> handClass;

    /**
     * Returns the first hand constant whose upper-cased name contains OFF, or MAIN when offhand is
     * false; null when the enum class cannot be found.
     */
    private static Object hand(boolean offhand) {
        if (handClass == null) {
            handClass = find("net.minecraft.world.InteractionHand");
        }
        if (handClass == null || !handClass.isEnum()) {
            return null;
        }
        for (Object v : handClass.getEnumConstants()) {
            String name = String.valueOf(v).toUpperCase();
            if (offhand ? name.contains("OFF") : name.contains("MAIN")) {
                return v;
            }
        }
        return null;
    }

    /**
     * With using true, calls the first one-argument startUsingItem taking exactly the hand enum,
     * nearest class first, and stops there; with using false, calls stopUsingItem or else
     * releaseUsingItem. Missing methods and errors are ignored and nothing is reported back.
     */
    static void setUsingItem(Player bot, boolean using, boolean offhand) {
        try {
            Object nms = call(bot, "getHandle");
            if (using) {
                Object hand = hand(offhand);
                if (hand == null) {
                    return;
                }
                Class<?> cls = nms.getClass();
                while (cls != null) {
                    for (Method m : cls.getDeclaredMethods()) {
                        if (m.getName().equals("startUsingItem") && m.getParameterCount() == 1
                                && m.getParameterTypes()[0] == handClass) {
                            m.setAccessible(true);
                            m.invoke(nms, hand);
                            return;
                        }
                    }
                    cls = cls.getSuperclass();
                }
            } else {
                Method stop = findMethod(nms.getClass(), "stopUsingItem", 0);
                if (stop == null) {
                    stop = findMethod(nms.getClass(), "releaseUsingItem", 0);
                }
                if (stop != null) {
                    stop.invoke(nms);
                }
            }
        } catch (Throwable t) {
        }
    }

    // sets the handle's delta movement directly
    static boolean setMotion(Player bot, double x, double y, double z) {
        // Replaces the handle's velocity with a new Vec3 through the first setDeltaMovement taking
        // exactly Vec3; false when Vec3 or the method is missing or the call throws. Shares the
        // cached vec3 with applyMove.
        try {
            Object nms = call(bot, "getHandle");
            if (vec3 == null) {
                vec3 = find("net.minecraft.world.phys.Vec3");
            }
            if (vec3 == null) {
                return false;
            }
            Object vector = vec3.getConstructor(double.class, double.class, double.class)
                    .newInstance(x, y, z);
            Method set = null;
            Class<?> cls = nms.getClass();
            while (cls != null && set == null) {
                for (Method m : cls.getDeclaredMethods()) {
                    if (m.getName().equals("setDeltaMovement") && m.getParameterCount() == 1
                            && m.getParameterTypes()[0] == vec3) {
                        set = m;
                        m.setAccessible(true);
                        break;
                    }
                }
                cls = cls.getSuperclass();
            }
            if (set == null) {
                return false;
            }
            set.invoke(nms, vector);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Both entities are unwrapped to handles, and the first one-argument attack whose parameter
     * type accepts the victim handle is called, nearest class first. Returns false when no such
     * method exists, either object lacks getHandle, or the call throws.
     */
    static boolean attack(Player bot, Entity target) {
        try {
            Object nms = call(bot, "getHandle");
            Object victim = call(target, "getHandle");
            Method m = null;
            Class<?> cls = nms.getClass();
            while (cls != null && m == null) {
                for (Method cand : cls.getDeclaredMethods()) {
                    if (cand.getName().equals("attack") && cand.getParameterCount() == 1
                            && cand.getParameterTypes()[0].isInstance(victim)) {
                        m = cand;
                        cand.setAccessible(true);
                        break;
                    }
                }
                cls = cls.getSuperclass();
            }
            if (m == null) {
                return false;
            }
            m.invoke(nms, victim);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * True if at least one of the three rotation setters was found and ran; the previous-tick
     * fields are written as well but do not affect the result. Head yaw receives the same value as
     * body yaw.
     */
    static boolean look(Player bot, float yaw, float pitch) {
        try {
            Object nms = call(bot, "getHandle");
            boolean any = false;
            any |= invokeFloat(nms, "setYRot", yaw);
            any |= invokeFloat(nms, "setXRot", pitch);
            any |= invokeFloat(nms, "setYHeadRot", yaw);
            // also set the previous-tick rotation fields
            setFloatField(nms, "yRotO", yaw);
            setFloatField(nms, "xRotO", pitch);
            setFloatField(nms, "yHeadRotO", yaw);
            return any;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Calls the first one-argument method of that name taking a primitive float, nearest class
     * first; true only if it ran, and a throwing call returns false without trying further
     * matches.
     */
    private static boolean invokeFloat(Object target, String name, float value) {
        Class<?> cls = target.getClass();
        while (cls != null) {
            for (Method m : cls.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == float.class) {
                    try {
                        m.setAccessible(true);
                        m.invoke(target, value);
                        return true;
                    } catch (Throwable t) {
                        return false;
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        return false;
    }

    /**
     * Writes the nearest declared field of that name when it is a float; a field of another type
     * ends the search unchanged, and any error other than a missing field ends it silently.
     */
    private static void setFloatField(Object target, String name, float value) {
        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                Field f = cls.getDeclaredField(name);
                f.setAccessible(true);
                if (f.getType() == float.class) {
                    f.setFloat(target, value);
                }
                return;
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            } catch (Throwable t) {
                return;
            }
        }
    }

    /**
     * Prefers the handle's jumpFromGround, then jump; if neither is found or the call throws,
     * falls back to setMotion with vertical speed 0.42 and the current horizontal velocity kept.
     * True means one path ran, not that the bot left the ground.
     */
    static boolean jump(Player bot) {
        try {
            Object nms = call(bot, "getHandle");
            Method jump = findMethod(nms.getClass(), "jumpFromGround", 0);
            if (jump == null) {
                jump = findMethod(nms.getClass(), "jump", 0);
            }
            if (jump != null) {
                jump.invoke(nms);
                return true;
            }
        } catch (Throwable t) {
        }

        try {
            Vector v = bot.getVelocity();
            return setMotion(bot, v.getX(), 0.42, v.getZ());
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * True when both core internal classes load; constructors and methods are not checked, so
     * spawn can still fail afterwards.
     */
    static boolean supported() {
        return find("net.minecraft.server.level.ServerPlayer") != null
                && find("net.minecraft.network.Connection") != null;
    }
}
