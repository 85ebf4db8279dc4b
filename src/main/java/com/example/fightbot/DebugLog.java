/*
 * Writes a per-session debug file under the plugin folder's "debug" directory. Each time logging
 * is enabled a new timestamped file opens with a header, and disabling it writes a footer and
 * closes the file. log writes one pipe-separated row per bot event, with position, health and the
 * current target taken from a BotRecord, and note writes rows not tied to a bot. Any open or write
 * failure sets broken, which keeps isEnabled false; nothing in this class clears it.
 */
package com.example.fightbot;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/** Per-session debug log file; autoflushed after every line. */
final class DebugLog {

    private final File folder;
    private final Logger logger;
    private PrintWriter out;
    private File file;
    private boolean enabled;
    private boolean broken;       
    /**
     * Counts rows written since the last open; header and footer lines are not counted.
     */
    private int lines;

    /**
     * STAMP times each row, and FILENAME gives names of the form session-<date>_<time>.log.
     */
    private static final SimpleDateFormat STAMP = new SimpleDateFormat("HH:mm:ss.SSS");
    private static final SimpleDateFormat FILENAME = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    /**
     * Nothing is created here; the folder is made only when logging is first enabled.
     */
    DebugLog(File dataFolder, Logger logger) {
        this.folder = new File(dataFolder, "debug");
        this.logger = logger;
    }

    boolean isEnabled() { return enabled && !broken; }
    File currentFile() { return file; }
    int lineCount() { return lines; }

    void setEnabled(boolean on) {
        // Setting the same value again does nothing, so enabling twice does not open a second
        // file.
        if (on == enabled) return;
        enabled = on;
        if (on) open(); else close();
    }

    private void open() {
        try {
            if (!folder.exists() && !folder.mkdirs()) {
                logger.warning("[FightBot] couldn't create the debug folder - logging off");
                broken = true; return;
            }
            file = new File(folder, "session-" + FILENAME.format(new Date()) + ".log");
            // Opened in append mode with autoflush, so every println and printf reaches the disk
            // at once.
            out = new PrintWriter(new FileWriter(file, true), true); // autoflush
            lines = 0;
            out.println("# FightBot debug log - started " + new Date());
            out.println("# columns: time | bot | what | where | health | target | detail");
            out.println();
            logger.info("[FightBot] debug logging to " + file.getName());
        } catch (Throwable t) {
            logger.warning("[FightBot] couldn't open a debug log: " + t);
            broken = true;
        }
    }

    /**
     * After writing the footer, out becomes null but file keeps the last path, so currentFile
     * still reports it.
     */
    void close() {
        try { if (out != null) { out.println(); out.println("# closed " + new Date()
                + " (" + lines + " entries)"); out.close(); } } catch (Throwable ignored) {}
        out = null;
    }

    void log(BotRecord rec, String event, String detail) {
        // Returns silently while disabled, broken or not open.
        if (!isEnabled() || out == null) return;
        try {
            String pos = "-", hp = "-";
            // Position and health are filled only for a valid body; otherwise they stay "-".
            if (rec != null && rec.body != null && rec.body.isValid()) {
                Location l = rec.body.getLocation();
                pos = String.format("%s %.1f,%.1f,%.1f",
                        l.getWorld() != null ? l.getWorld().getName() : "?",
                        l.getX(), l.getY(), l.getZ());
                hp = String.format("%.1f", rec.body.getHealth());
            }
            String target = "-";
            if (rec != null && !rec.targets.isEmpty()) {
                // The index is clamped to the last target, so index 3 with two targets reads
                // targets.get(1). An offline player leaves the column as "-".
                Player tp = Bukkit.getPlayer(rec.targets.get(
                        Math.min(rec.currentTargetIndex, rec.targets.size() - 1)));
                if (tp != null && rec.body != null && rec.body.isValid()) {
                    double d = 0;
                    // Location.distance throws when the two points are in different worlds, and
                    // then the distance stays 0.
                    try { d = rec.body.getLocation().distance(tp.getLocation()); } catch (Throwable ignored) {}
                    target = String.format("%s @%.1fm", tp.getName(), d);
                } else if (tp != null) target = tp.getName();
            }
            // Columns are padded to fixed widths, but longer values are not cut.
            out.printf("%s | %-16s | %-9s | %-28s | %5s | %-22s | %s%n",
                    STAMP.format(new Date()),
                    rec != null ? rec.name : "-", event, pos, hp, target,
                    detail == null ? "" : detail);
            // PrintWriter hides write errors; a failed write stops logging like any other error.
            if (out.checkError()) throw new IOException("write failed");
            lines++;
        } catch (Throwable t) {
            // After any failure, this and every later call write nothing.
            broken = true;
            logger.warning("[FightBot] debug logging stopped after an error: " + t);
        }
    }

    /** An event not tied to one bot. */
    void note(String kind, String text) {
        if (!isEnabled() || out == null) return;
        try {
            // Uses the same row layout as log, with "-" in the bot, position, health and target
            // columns.
            out.printf("%s | %-16s | %-9s | %-28s | %5s | %-22s | %s%n",
                    STAMP.format(new Date()), "-", kind, "-", "-", "-",
                    text == null ? "" : text);
            if (out.checkError()) throw new IOException("write failed");
            lines++;
        } catch (Throwable t) {
            broken = true;
            logger.warning("[FightBot] debug logging stopped after an error: " + t);
        }
    }
}
