/*
 * Holds the mutable state of one spawned bot in public fields that other code reads and writes
 * directly. Only the entity body and the target and patrol lists are final; the name, the
 * inventory GUI and every counter, flag, saved item and task handle can be reassigned.
 */
package com.example.fightbot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/** One spawned bot's full state. */
public class BotRecord {
    public String name;
    /**
     * Final, so each record stays bound to one entity.
     */
    public final LivingEntity body;
    public Inventory gui;
    /**
     * Target players are stored by UUID, and currentTargetIndex selects one of them. DebugLog
     * clamps that index to the last entry.
     */
    public final List<UUID> targets = new ArrayList<>();
    public int currentTargetIndex = 0;
    /**
     * Null until a task is assigned.
     */
    public BukkitTask retargetTask;
    public boolean healing = false;
    public boolean roaming = false;
    public int sprintCooldown = 0;
    public int dodgeCooldown = 0;
    public int surroundAngle = 0;
    public int comboCount = 0;
    public int wtapCooldown = 0;
    public boolean wtapPhase = false;
    public int switchCooldown = 0;
    public int strafeDir = 1;
    public int shieldCooldown = 0;
    public int shieldDisabled = 0;
    public int eatCooldown = 0;
    public boolean eating = false;
    public ItemStack savedMainHand = null;
    public int totemDelay = 0;
    public boolean shieldRaised = false;
    /**
     * Boxed, so null means no value has been recorded yet, which is distinct from false.
     */
    public Boolean lastInvis = null;
    public int retreatTier = 0;     
    public int tierTicks = 0;   
    public int webCooldown = 0; 
    public int pearlCooldown = 0;
    public int axeSwapTicks = 0;
    public ItemStack savedWeapon = null;
    public boolean bucketBusy = false;
    public Location lastTargetLoc = null; 
    public int maceState = 0;
    public int maceCooldown = 0;
    public int windChain = 0;
    public double maceStartY = 0;
    public BukkitTask maceTask = null;
    public ItemStack maceSavedChest = null;
    public ItemStack maceSavedHand = null;
    public int jumpCooldown = 0;
    public String navNote = null;
    public boolean critJumped = false;
    public boolean needsAir = false;
    public int stateLogTicks = 0;
    public int attackCooldown = 0;
    /**
     * Horizontal X and Z pairs that start at zero.
     */
    public double driveX = 0, driveZ = 0;
    public int driveTicks = 0;
    public double impulseX = 0, impulseZ = 0;
    public boolean maceGlide = false;
    public ItemStack savedHandItem = null; 
    public boolean handBusy = false;
    public int mendCooldown = 0;
    public boolean mending = false;
    public int mendBurst = 0;
    public boolean replacing = false;
    public int potionCooldown = 0;   
    public Location waterBlock = null;
    public int waterTicks = 0;
    public int webStuckTicks = 0;
    public boolean waterResolving = false;    
    public int crystalState = 0;
    public int crystalCooldown = 0;
    public Location obsidianLoc = null;
    public int crystalTicks = 0;
    public int pickaxeCooldown = 0;
    public int regenTicksLeft = 0;
    public int regenAmp = 0;
    public int maceHighTicks = 0;
    public boolean crystalBetaNotified = false; 
    public int buildPhase = 0;   
    public boolean bridging = false;
    public String chunkKey = null; 
    /**
     * The list reference is final but its contents are mutable; patrolIndex points into it.
     */
    public final List<Location> patrolPoints = new ArrayList<>();
    public int patrolIndex = 0;
    public boolean patrolling = false;
    public BukkitTask patrolTask = null;

    /**
     * Only the name, body and GUI are set here; every other field keeps the initial value shown
     * above.
     */
    public BotRecord(String name, LivingEntity body, Inventory gui) {
        this.name = name; this.body = body; this.gui = gui;
    }
}
