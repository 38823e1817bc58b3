/*
 * Keeps a JSON file that mirrors each battle clone's persistent configuration, keyed by the
 * clone's UUID string, alongside its dimension, position, yaw and update time. Server-side updates
 * and removals read the whole file, change one entry and write the file back sorted by key. At
 * load time, stored entries are parsed from SNBT and applied to the matching loaded clones. Every
 * read-modify-write runs under LOCK, and the applyingFromFile flag stops the update and removal
 * callbacks from writing while a file entry is being applied.
 */
package com.ralvivel.secretbasetrainer.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Maintains a JSON mirror of all battle clone configurations.
 * File: cobblemon_secret_base_trainer/battle_clones.json inside the config directory.
 */
public final class BattleCloneConfigFileManager {
    /**
     * Pretty printing keeps the file readable for hand edits. With HTML escaping off, characters
     * such as < and = inside SNBT strings are written as they are, not as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();
    /**
     * File reads and writes within this process are serialized on this lock, so two updates cannot
     * interleave and lose an entry.
     */
    private static final Object LOCK = new Object();

    private static final String FILE_NAME = "battle_clones.json";
    /**
     * Every file this class saves carries this number, and ensureFileExists rewrites any file that
     * carries another.
     */
    private static final int FILE_VERSION = 3;
    private static final String SNBT_LINE_SEPARATOR = "\n";

    /**
     * This flag is volatile so a change made on one thread is seen by callbacks on another. It is
     * true only inside the try block of applyEntryToClone.
     */
    private static volatile boolean applyingFromFile = false;

    private BattleCloneConfigFileManager() {}

    public static boolean isApplyingFromFile() {
        return applyingFromFile;
    }

    /**
     * Call this once the config directory is known. A missing file becomes an empty
     * current-version file. An existing file is rewritten only when its version differs or an
     * entry still uses the single-string configSnbt form, which normalize converts into
     * configSnbtLines.
     */
    public static void ensureFileExists() {
        Path path = getFilePath();
        if (path == null) {
            return;
        }

        synchronized (LOCK) {
            if (!Files.exists(path)) {
                writeSnapshot(path, new CloneFileData());
                return;
            }

            CloneFileData snapshot = readSnapshot(path);
            if (snapshot.version != FILE_VERSION || hasLegacyConfigFormatting(snapshot)) {
                writeSnapshot(path, snapshot);
            }
        }
    }

    public static void onCloneUpdated(BattleCloneEntity clone) {
        if (clone == null) {
            return;
        }

        // The method skips clones with a null level, levels where method_8608 is true, and
        // callbacks raised while a file entry is being applied, so applying an entry does not
        // immediately write it back.
        if (clone.method_37908() == null || clone.method_37908().method_8608() || applyingFromFile) {
            return;
        }

        Path path = getFilePath();
        if (path == null) {
            return;
        }

        synchronized (LOCK) {
            CloneFileData snapshot = readSnapshot(path);
            // put replaces any earlier entry for the same UUID, so repeated updates keep one entry
            // per clone.
            snapshot.clones.put(clone.method_5667().toString(), buildEntry(clone));
            writeSnapshot(path, snapshot);
        }
    }

    public static void onCloneRemoved(BattleCloneEntity clone) {
        if (clone == null) {
            return;
        }

        if (clone.method_37908() == null || clone.method_37908().method_8608() || applyingFromFile) {
            return;
        }

        Path path = getFilePath();
        if (path == null) {
            return;
        }

        synchronized (LOCK) {
            CloneFileData snapshot = readSnapshot(path);
            // Removing a key that is absent is harmless; the file is still rewritten in normalized
            // form.
            snapshot.clones.remove(clone.method_5667().toString());
            writeSnapshot(path, snapshot);
        }
    }

    public static boolean applyStoredConfigIfPresent(BattleCloneEntity clone) {
        if (clone == null || clone.method_37908() == null || clone.method_37908().method_8608()) {
            return false;
        }

        Path path = getFilePath();
        if (path == null) {
            return false;
        }

        String cloneUuid = clone.method_5667().toString();
        CloneFileEntry entry;

        synchronized (LOCK) {
            CloneFileData snapshot = readSnapshot(path);
            entry = snapshot.clones.get(cloneUuid);
        }

        // With no stored entry the clone is left unchanged and the caller gets false.
        if (entry == null) {
            return false;
        }

        return applyEntryToClone(clone, cloneUuid, entry);
    }

    public static void applyFileConfigToLoadedClones(MinecraftServer server) {
        if (server == null) {
            return;
        }

        Path path = getFilePath();
        if (path == null) {
            return;
        }

        CloneFileData snapshot;
        synchronized (LOCK) {
            snapshot = readSnapshot(path);
        }

        // An empty or unreadable file returns here, before any level is scanned.
        if (snapshot.clones.isEmpty()) {
            return;
        }

        Map<UUID, BattleCloneEntity> loadedClones = collectLoadedClones(server);
        int applied = 0;
        int parseErrors = 0;

        // Example tally: three entries, one whose key is not a UUID, one for a clone that is not
        // loaded and one valid, give applied=1 and parseErrors=1. Clones that are not loaded count
        // as neither.
        for (Map.Entry<String, CloneFileEntry> entry : snapshot.clones.entrySet()) {
            UUID cloneUuid;
            try {
                cloneUuid = UUID.fromString(entry.getKey());
            } catch (Exception ignored) {
                parseErrors++;
                continue;
            }

            BattleCloneEntity clone = loadedClones.get(cloneUuid);
            if (clone == null) {
                continue;
            }

            if (applyEntryToClone(clone, entry.getKey(), entry.getValue())) {
                applied++;
            } else {
                parseErrors++;
            }
        }

        // The log line is written only when something was applied or failed, so servers without
        // matching clones stay quiet.
        if (applied > 0 || parseErrors > 0) {
            CobblemonSecretBaseTrainer.LOGGER.info(
                    "Applied battle clone config file to loaded clones: applied={}, parseErrors={}",
                    applied,
                    parseErrors
            );
        }
    }

    /**
     * Returns false when the config is blank or the SNBT fails to parse. Otherwise it applies the
     * parsed tag with applyingFromFile set and returns true.
     */
    private static boolean applyEntryToClone(BattleCloneEntity clone, String cloneUuid, CloneFileEntry entry) {
        String configSnbt = getConfigSnbt(entry);
        if (configSnbt == null || configSnbt.isBlank()) {
            return false;
        }

        class_2487 configTag;
        try {
            configTag = class_2522.method_10718(configSnbt);
        } catch (Exception e) {
            CobblemonSecretBaseTrainer.LOGGER.warn(
                    "Failed to parse clone config SNBT for clone {}: {}",
                    cloneUuid,
                    e.getMessage()
            );
            // Self-heal by rewriting from current in-memory state.
            rewriteCloneEntryFromLiveState(cloneUuid, clone);
            return false;
        }

        // The flag is reset in finally, so an exception from the clone cannot leave later update
        // callbacks suppressed.
        applyingFromFile = true;
        try {
            clone.applyPersistentConfigurationTagFromFile(configTag);
        } finally {
            applyingFromFile = false;
        }
        return true;
    }

    private static Map<UUID, BattleCloneEntity> collectLoadedClones(MinecraftServer server) {
        Map<UUID, BattleCloneEntity> clones = new HashMap<>();
        // Scans the entities of every level the server returns; if two entities share a UUID, the
        // later one in iteration order wins.
        for (class_3218 level : server.method_3738()) {
            for (class_1297 entity : level.method_27909()) {
                if (entity instanceof BattleCloneEntity clone) {
                    clones.put(clone.method_5667(), clone);
                }
            }
        }
        return clones;
    }

    private static CloneFileEntry buildEntry(BattleCloneEntity clone) {
        CloneFileEntry entry = new CloneFileEntry();
        // Position and dimension are recorded for reference only; applying an entry reads back
        // nothing but its config text.
        entry.dimension = clone.method_37908().method_27983().method_29177().toString();
        entry.blockX = clone.method_24515().method_10263();
        entry.blockY = clone.method_24515().method_10264();
        entry.blockZ = clone.method_24515().method_10260();
        entry.x = clone.method_23317();
        entry.y = clone.method_23318();
        entry.z = clone.method_23321();
        entry.yaw = clone.method_36454();
        entry.updatedAtEpochMs = System.currentTimeMillis();
        // The tag is stored as a one-element list holding its full string form.
        entry.configSnbtLines = normalizeSnbtLines(clone.createPersistentConfigurationTagForFile());
        return entry;
    }

    /**
     * Replaces an entry whose SNBT failed to parse with one built from the clone's current state.
     * It uses the same guards as onCloneUpdated except the applyingFromFile check.
     */
    private static void rewriteCloneEntryFromLiveState(String cloneUuid, BattleCloneEntity clone) {
        if (cloneUuid == null || cloneUuid.isBlank()) {
            return;
        }
        if (clone == null || clone.method_37908() == null || clone.method_37908().method_8608()) {
            return;
        }

        Path path = getFilePath();
        if (path == null) {
            return;
        }

        synchronized (LOCK) {
            CloneFileData snapshot = readSnapshot(path);
            snapshot.clones.put(cloneUuid, buildEntry(clone));
            writeSnapshot(path, snapshot);
        }
    }

    /**
     * Returns null until the config directory is known; every caller then returns without touching
     * disk.
     */
    private static Path getFilePath() {
        Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
        if (configDir == null) {
            return null;
        }
        return configDir
                .resolve("cobblemon_secret_base_trainer")
                .resolve(FILE_NAME);
    }

    private static CloneFileData readSnapshot(Path path) {
        // Missing, blank or null-parsing files yield an empty snapshot, so the next write replaces
        // the file with only the entries known then. An unreadable file yields an empty snapshot
        // that is never written, so the entries it holds are not lost.
        if (!Files.exists(path)) {
            return new CloneFileData();
        }

        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            if (json == null || json.isBlank()) {
                return new CloneFileData();
            }

            CloneFileData parsed = GSON.fromJson(json, CloneFileData.class);
            if (parsed == null) {
                return new CloneFileData();
            }
            // A null map is replaced with an empty one, so callers can put and remove without null
            // checks.
            if (parsed.clones == null) {
                parsed.clones = new LinkedHashMap<>();
            }
            return parsed;
        } catch (Exception e) {
            CobblemonSecretBaseTrainer.LOGGER.error("Failed to read battle clone config file", e);
            CloneFileData unreadable = new CloneFileData();
            unreadable.unreadable = true;
            return unreadable;
        }
    }

    private static void writeSnapshot(Path path, CloneFileData snapshot) {
        // A snapshot from an unreadable file is empty, and writing it would erase the entries
        // still on disk.
        if (snapshot.unreadable) {
            return;
        }
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }

            // The file always receives the normalized copy, so it carries FILE_VERSION and sorted
            // keys whatever the snapshot held.
            CloneFileData normalized = normalize(snapshot);
            String json = GSON.toJson(normalized);
            Files.writeString(path, json, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so callers never see an exception from a failed
            // write.
            CobblemonSecretBaseTrainer.LOGGER.error("Failed to write battle clone config file", e);
        }
    }

    /**
     * A fresh object is built, so the written version is FILE_VERSION even when the snapshot came
     * from an older file. Keys are sorted: entries added as "b…" and then "a…" are saved with "a…"
     * first.
     */
    private static CloneFileData normalize(CloneFileData snapshot) {
        CloneFileData normalized = new CloneFileData();
        if (snapshot == null || snapshot.clones == null || snapshot.clones.isEmpty()) {
            return normalized;
        }

        snapshot.clones.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> normalized.clones.put(entry.getKey(), normalizeEntry(entry.getValue())));
        return normalized;
    }

    /**
     * Returns true when any entry has no configSnbtLines but does have a non-blank configSnbt, the
     * older single-string form.
     */
    private static boolean hasLegacyConfigFormatting(CloneFileData snapshot) {
        if (snapshot == null || snapshot.clones == null || snapshot.clones.isEmpty()) {
            return false;
        }

        for (CloneFileEntry entry : snapshot.clones.values()) {
            if (entry == null) {
                continue;
            }
            if ((entry.configSnbtLines == null || entry.configSnbtLines.isEmpty())
                    && entry.configSnbt != null
                    && !entry.configSnbt.isBlank()) {
                return true;
            }
        }
        return false;
    }

    private static CloneFileEntry normalizeEntry(CloneFileEntry source) {
        CloneFileEntry normalized = new CloneFileEntry();
        if (source == null) {
            return normalized;
        }

        normalized.dimension = source.dimension;
        normalized.blockX = source.blockX;
        normalized.blockY = source.blockY;
        normalized.blockZ = source.blockZ;
        normalized.x = source.x;
        normalized.y = source.y;
        normalized.z = source.z;
        normalized.yaw = source.yaw;
        normalized.updatedAtEpochMs = source.updatedAtEpochMs;
        // configSnbt is not copied, so after a rewrite only configSnbtLines remains; Gson omits
        // null fields by default, so the old key disappears from the file.
        normalized.configSnbtLines = normalizeSnbtLines(getConfigSnbt(source));
        return normalized;
    }

    /**
     * Prefers configSnbtLines joined with "\n", for example ["{a:1,", "b:2}"] becomes
     * "{a:1,\nb:2}", and falls back to configSnbt. A null entry, or an entry with neither field,
     * yields "", which applyEntryToClone treats as nothing to apply.
     */
    private static String getConfigSnbt(CloneFileEntry entry) {
        if (entry == null) {
            return "";
        }
        if (entry.configSnbtLines != null && !entry.configSnbtLines.isEmpty()) {
            return String.join(SNBT_LINE_SEPARATOR, entry.configSnbtLines);
        }
        return entry.configSnbt != null ? entry.configSnbt : "";
    }

    private static List<String> normalizeSnbtLines(class_2487 tag) {
        // A null tag is stored as "{}".
        return List.of(tag == null ? "{}" : tag.toString());
    }

    /**
     * Text that parses is re-serialized onto one line. Text that does not parse is kept line by
     * line, after "\r\n" and "\r" are turned into "\n", so a broken entry is preserved rather than
     * dropped.
     */
    private static List<String> normalizeSnbtLines(String snbt) {
        if (snbt == null || snbt.isBlank()) {
            return List.of("{}");
        }
        try {
            return List.of(class_2522.method_10718(snbt).toString());
        } catch (Exception ignored) {
            String normalized = snbt.replace("\r\n", "\n").replace("\r", "\n");
            List<String> lines = normalized.lines().toList();
            return lines.isEmpty() ? List.of("{}") : lines;
        }
    }

    private static final class CloneFileData {
        int version = FILE_VERSION;
        Map<String, CloneFileEntry> clones = new LinkedHashMap<>();
        /**
         * Because this field is transient, Gson neither writes nor reads it; only readSnapshot
         * sets it.
         */
        transient boolean unreadable;
    }

    private static final class CloneFileEntry {
        String dimension = "minecraft:overworld";
        int blockX;
        int blockY;
        int blockZ;
        double x;
        double y;
        double z;
        float yaw;
        long updatedAtEpochMs;
        List<String> configSnbtLines;
        /**
         * Older single-string form, still read as a fallback by getConfigSnbt but never written by
         * normalizeEntry.
         */
        String configSnbt;
    }
}
