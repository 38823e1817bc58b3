/*
 * Stores music bytes as files in a cache folder relative to the working directory, and loads,
 * checks, returns and ages out those files by name. Every name-based method goes through
 * resolveCacheFile, which refuses names that would land outside the folder, so such calls write
 * nothing or return null or false. cleanupOldCache deletes files by last-modified age.
 */
package com.ralvivel.secretbasetrainer.client.audio;

import com.ralvivel.secretbasetrainer.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Manages cached music files
 */
public class MusicCache {
    private static final String CACHE_DIR = "config/cobblemon_secret_base_trainer/music_cache";
    
    /**
     * Saves a music file to the local cache
     */
    public static void saveMusicToCache(String fileName, byte[] data) {
        try {
            File cacheDir = new File(CACHE_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            
            // A rejected name is logged and nothing is written. IOExceptions are logged rather
            // than thrown, so the caller gets no sign that a save failed.
            File cacheFile = resolveCacheFile(fileName);
            if (cacheFile == null) {
                Constants.LOGGER.warn("Rejected music file name outside the cache folder: {}", fileName);
                return;
            }
            Files.write(cacheFile.toPath(), data);
            
            Constants.LOGGER.info("Saved music to cache: {} ({} bytes)", fileName, data.length);
        } catch (IOException e) {
            Constants.LOGGER.error("Failed to save music to cache: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Loads a music file from the cache
     * Returns null if not cached
     */
    public static byte[] loadMusicFromCache(String fileName) {
        // Returns null alike for a rejected name, a missing file and a read error.
        try {
            File cacheFile = resolveCacheFile(fileName);
            if (cacheFile == null || !cacheFile.exists()) {
                return null;
            }
            
            byte[] data = Files.readAllBytes(cacheFile.toPath());
            Constants.LOGGER.debug("Loaded music from cache: {} ({} bytes)", fileName, data.length);
            return data;
        } catch (IOException e) {
            Constants.LOGGER.error("Failed to load music from cache: {}", e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * Checks if a music file is cached
     */
    public static boolean isMusicCached(String fileName) {
        File cacheFile = resolveCacheFile(fileName);
        return cacheFile != null && cacheFile.exists();
    }
    
    /**
     * Gets the cached music file
     * Returns null if not cached
     */
    public static File getCachedMusicFile(String fileName) {
        File cacheFile = resolveCacheFile(fileName);
        return cacheFile != null && cacheFile.exists() ? cacheFile : null;
    }

    /**
     * Normalizes the name against the absolute cache path. "a.ogg" passes, while "../a.ogg" leaves
     * the folder and "." resolves to the folder itself, so both give null, as do names the file
     * system rejects. The returned File is built from the raw name on the relative folder, not
     * from the normalized path.
     */
    private static File resolveCacheFile(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        File cacheDir = new File(CACHE_DIR);
        try {
            java.nio.file.Path base = cacheDir.toPath().toAbsolutePath().normalize();
            java.nio.file.Path target = base.resolve(fileName).normalize();
            if (!target.startsWith(base) || target.equals(base)) {
                return null;
            }
        } catch (java.nio.file.InvalidPathException e) {
            return null;
        }
        return new File(cacheDir, fileName);
    }
    
    /**
     * Cleans up old cached music files
     */
    public static void cleanupOldCache(long maxAgeMillis) {
        try {
            File cacheDir = new File(CACHE_DIR);
            if (!cacheDir.exists()) {
                return;
            }
            
            File[] files = cacheDir.listFiles();
            if (files == null) {
                return;
            }
            
            long now = System.currentTimeMillis();
            int deletedCount = 0;
            
            for (File file : files) {
                // Deletes a file when its age exceeds maxAgeMillis. With 86400000 ms, a file
                // modified 90000000 ms ago is deleted and one modified 80000000 ms ago stays.
                // Subdirectories are skipped, and a failed delete is not counted.
                if (file.isFile() && (now - file.lastModified()) > maxAgeMillis) {
                    if (file.delete()) {
                        deletedCount++;
                    }
                }
            }
            
            if (deletedCount > 0) {
                Constants.LOGGER.info("Cleaned up {} old cached music files", deletedCount);
            }
        } catch (Exception e) {
            Constants.LOGGER.error("Failed to cleanup music cache: {}", e.getMessage());
        }
    }
}
