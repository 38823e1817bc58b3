/*
 * Holds the server's battle-clone settings in one shared instance; load fills it from a
 * pretty-printed JSON file and save writes it back. Gson sets fields directly, bypassing the
 * setters, so the getters clamp each numeric value again and out-of-range numbers in the file
 * still yield valid settings.
 */
package com.ralvivel.secretbasetrainer.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralvivel.secretbasetrainer.Constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Server-side configuration for battle clones.
 * Stored as cobblemon_secret_base_trainer-server.json in the given config directory.
 */
public class ServerConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "cobblemon_secret_base_trainer-server.json";

    /**
     * Each load or reload replaces this instance rather than updating it, so a reference taken
     * earlier from get() keeps the old values.
     */
    private static ServerConfig INSTANCE;

    // Battle clone settings
    private double cloneBattleXpMultiplier = 1.0;  // 0.0 = no XP, 1.0 = normal XP
    private int forcedBattleLevel = 0;             // 0 = disabled, 1-100 = force all Pokemon to this level
    private boolean stuckBattleTimeoutEnabled = true;
    private int stuckBattleTimeoutSeconds = 90;
    private boolean adminsCanEditOtherClones = true; // Admins/OP can edit/deconfigure clones they didn't create

    public double getCloneBattleXpMultiplier() {
        // The value is clamped to 0.0..1.0, so a file value of 2.5 reads as 1.0 and -1 reads as
        // 0.0.
        return Math.max(0.0, Math.min(1.0, cloneBattleXpMultiplier));
    }

    public void setCloneBattleXpMultiplier(double multiplier) {
        this.cloneBattleXpMultiplier = Math.max(0.0, Math.min(1.0, multiplier));
    }

    /**
     * Get forced battle level, clamped to 0-100 (0 = disabled).
     */
    public int getForcedBattleLevel() {
        return Math.max(0, Math.min(100, forcedBattleLevel));
    }

    public void setForcedBattleLevel(int level) {
        this.forcedBattleLevel = Math.max(0, Math.min(100, level));
    }

    public boolean isStuckBattleTimeoutEnabled() {
        return stuckBattleTimeoutEnabled;
    }

    public void setStuckBattleTimeoutEnabled(boolean enabled) {
        this.stuckBattleTimeoutEnabled = enabled;
    }

    public int getStuckBattleTimeoutSeconds() {
        // The value is clamped to 10..3600 seconds, so a file value of 5 reads as 10 and 7200
        // reads as 3600.
        return Math.max(10, Math.min(3600, stuckBattleTimeoutSeconds));
    }

    public void setStuckBattleTimeoutSeconds(int seconds) {
        this.stuckBattleTimeoutSeconds = Math.max(10, Math.min(3600, seconds));
    }

    /**
     * Get whether admins can edit clones they didn't create.
     * Default: true
     */

    public boolean canAdminsEditOtherClones() {
        return adminsCanEditOtherClones;
    }

    public void setAdminsCanEditOtherClones(boolean enabled) {
        this.adminsCanEditOtherClones = enabled;
    }

    /**
     * Creates a default instance on first use when load has not run yet.
     */
    public static ServerConfig get() {
        if (INSTANCE == null) {
            INSTANCE = new ServerConfig();
        }
        return INSTANCE;
    }

    /**
     * A missing file gets defaults written to disk. An existing file whose read throws IOException
     * also falls back to defaults and is overwritten with them.
     */
    public static void load(Path configDir) {
        Path configPath = configDir.resolve(CONFIG_FILE);

        if (Files.exists(configPath)) {
            try {
                String json = Files.readString(configPath);
                INSTANCE = GSON.fromJson(json, ServerConfig.class);
                // An empty file parses to null
                if (INSTANCE == null) {
                    INSTANCE = new ServerConfig();
                }
                // The logged values are the clamped ones the getters return, not the raw numbers
                // in the file.
                Constants.LOGGER.info(
                        "Loaded server config: cloneBattleXpMultiplier={}, forcedBattleLevel={}, stuckBattleTimeoutEnabled={}, stuckBattleTimeoutSeconds={}, adminsCanEditOtherClones={}",
                        INSTANCE.getCloneBattleXpMultiplier(),
                        INSTANCE.getForcedBattleLevel(),
                        INSTANCE.isStuckBattleTimeoutEnabled(),
                        INSTANCE.getStuckBattleTimeoutSeconds(),
                        INSTANCE.canAdminsEditOtherClones()
                );
            } catch (IOException e) {
                Constants.LOGGER.error("Failed to load server config, using defaults", e);
                INSTANCE = new ServerConfig();
                save(configDir);
            }
        } else {
            Constants.LOGGER.info("Server config not found, creating default config");
            INSTANCE = new ServerConfig();
            save(configDir);
        }
    }

    public static void save(Path configDir) {
        try {
            Files.createDirectories(configDir);
            Path configPath = configDir.resolve(CONFIG_FILE);
            // Writes the instance from get(), creating defaults first if none exists. Raw field
            // values are written, and these are already clamped when they were set through the
            // setters.
            String json = GSON.toJson(get());
            Files.writeString(configPath, json);
            Constants.LOGGER.debug("Saved server config");
        } catch (IOException e) {
            Constants.LOGGER.error("Failed to save server config", e);
        }
    }

    /**
     * Works exactly like load: the file is read again and the shared instance is replaced.
     */
    public static void reload(Path configDir) {
        load(configDir);
    }
}
