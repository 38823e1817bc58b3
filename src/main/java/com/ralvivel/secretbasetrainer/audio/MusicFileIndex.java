package com.ralvivel.secretbasetrainer.audio;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Index that maps original filenames to stable OGG sound resource paths.
 */
public final class MusicFileIndex {

    private final Path musicDir;
    /**
     * Insertion order follows directory iteration, so which of two colliding files keeps the plain
     * sound path depends on that order.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    public MusicFileIndex(Path musicDir) {
        this.musicDir = Objects.requireNonNull(musicDir, "musicDir");
    }

    /**
     * Rebuilds the index by scanning the music directory for OGG files.
     * Generates sanitized sound paths for each of them.
     */
    public void rebuild() {
        // Cleared before the existence check, so a missing directory leaves the index empty rather
        // than stale.
        entries.clear();
        Set<String> usedSoundPaths = new HashSet<>();

        if (!Files.exists(musicDir)) {
            return;
        }

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(musicDir)) {
            for (Path file : stream) {
                if (!Files.isRegularFile(file)) {
                    continue;
                }
                String fileName = file.getFileName().toString();
                String ext = MusicFileMapping.normalizeExtension(fileName);
                // Only files whose normalized extension is "ogg" are indexed; everything else is
                // skipped.
                if (!ext.equals("ogg")) {
                    continue;
                }

                String soundPath = MusicFileMapping.buildSoundPath(fileName);
                // Handle collisions after sanitization
                if (usedSoundPaths.contains(soundPath)) {
                    // On a collision after sanitizing, a hashed path is tried next, then numeric
                    // suffixes: base_1, base_2, and so on until a path is free.
                    soundPath = MusicFileMapping.buildSoundPathWithHash(fileName);
                    if (usedSoundPaths.contains(soundPath)) {
                        // Still collision (very unlikely), append counter
                        int counter = 1;
                        String base = soundPath;
                        while (usedSoundPaths.contains(soundPath)) {
                            soundPath = base + "_" + counter;
                            counter++;
                        }
                    }
                }
                // Every assigned path is recorded, so no two entries share a soundPath.
                usedSoundPaths.add(soundPath);

                Entry entry = new Entry(fileName, file, soundPath, ext);
                // Keys are exact filenames, so names differing only by case are separate entries.
                entries.put(fileName, entry);
            }
        } catch (IOException e) {
            // Ignore indexing failures; partial index is acceptable.
        }
    }

    /**
     * Gets all indexed music file entries.
     *
     * @return unmodifiable map of filename to Entry
     */
    public Map<String, Entry> getEntries() {
        // A read-only view, not a copy; a later rebuild changes what callers see.
        return Collections.unmodifiableMap(entries);
    }

    /**
     * Gets the entry for an exact filename match.
     *
     * @param fileName exact filename to look up
     * @return Entry if found, null otherwise
     */
    public Entry get(String fileName) {
        return entries.get(fileName);
    }

    /**
     * Case-insensitive lookup for filename.
     *
     * @param fileName filename to look up (case-insensitive)
     * @return Entry if found, null otherwise
     */
    public Entry getCaseInsensitive(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Linear scan; when several names differ only by case, the first in index order wins.
        String needle = fileName.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, Entry> entry : entries.entrySet()) {
            if (entry.getKey().toLowerCase(Locale.ROOT).equals(needle)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Checks if a file is indexed by exact filename match.
     *
     * @param fileName exact filename to check
     * @return true if the file is indexed
     */
    public boolean contains(String fileName) {
        return entries.containsKey(fileName);
    }

    /**
     * Gets the music directory path.
     *
     * @return the music directory
     */
    public Path getMusicDir() {
        return musicDir;
    }

    /**
     * Represents a single music file entry in the index.
     *
     * @param fileName   original filename (may contain uppercase, spaces, etc.)
     * @param filePath   full path to the file on disk
     * @param soundPath  sanitized sound resource path
     * @param extension  normalized file extension (e.g., "ogg")
     */
    public record Entry(String fileName, Path filePath, String soundPath, String extension) {}
}
