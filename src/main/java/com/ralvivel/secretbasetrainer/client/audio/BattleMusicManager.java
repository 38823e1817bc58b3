/*
 * Plays per-battle music on the client, keyed by battle UUID. Battles are mapped to an OGG file
 * name or a namespaced sound id, either by registerBattleMusic or by receiveMusicFromServer, which
 * first writes the server's bytes into the music folder. startBattleMusic then resolves that entry
 * and plays it through the sound manager. OGG playback depends on the dynamic music pack being
 * registered, rebuilt and reloaded, so a missing step triggers one deferred reload whose callback
 * retries playback. The static state is shared by all callers, only the reload queue is guarded by
 * a lock, and stopBattleMusic and clientTickGuard clear the current sound and battle id together.
 */
package com.ralvivel.secretbasetrainer.client.audio;

import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.ralvivel.secretbasetrainer.Constants.LOGGER;

/**
 * Client-side OGG battle music manager that plays music through the Minecraft sound engine.
 */
public class BattleMusicManager {
    /**
     * Maps a battle id to its music, either a file name in the music folder or an id containing
     * ':'. Besides choosing the track, the presence of an entry is what lets a deferred playback
     * retry go ahead.
     */
    private static final Map<UUID, String> BATTLE_MUSIC = new HashMap<>();
    private static final String FALLBACK_MUSIC_DIR = "config/cobblemon_secret_base_trainer/music";
    /**
     * Set together with currentSoundInstance when playback starts and cleared together with it, so
     * it tells which battle owns the playing sound.
     */
    private static UUID currentBattleId = null;
    private static net.minecraft.class_1113 currentSoundInstance = null;
    /**
     * Holds retry keys built from the lowercased file name plus a stage suffix ("|register", none,
     * or "|pack"), so each stage triggers at most one rebuild and reload per file. Only the
     * suffix-less key is removed after a successful start, so the other two stay set for the rest
     * of the session.
     */
    private static final Map<String, Boolean> OGG_RELOAD_ATTEMPTED = new HashMap<>();
    /**
     * Set on the first registration attempt and never reset here, so the registrars run at most
     * once per session, even if they fail.
     */
    private static boolean DYNAMIC_PACK_REGISTRATION_ATTEMPTED = false;
    /**
     * Guards RESOURCE_RELOAD_IN_PROGRESS and RESOURCE_RELOAD_CALLBACKS, which together collect
     * callbacks to run when the reload in flight completes.
     */
    private static final Object RESOURCE_RELOAD_LOCK = new Object();
    private static boolean RESOURCE_RELOAD_IN_PROGRESS = false;
    private static final List<Runnable> RESOURCE_RELOAD_CALLBACKS = new ArrayList<>();
    
    /**
     * Resolves to <configDir>/cobblemon_secret_base_trainer/music. When getConfigDir returns null
     * it uses the relative FALLBACK_MUSIC_DIR, which is resolved against the working directory.
     */
    private static java.nio.file.Path getMusicDirPath() {
        java.nio.file.Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
        return configDir != null ? configDir.resolve("cobblemon_secret_base_trainer").resolve("music") 
            : java.nio.file.Path.of(FALLBACK_MUSIC_DIR);
    }
    
    private static File getMusicFile(String fileName) {
        return getMusicDirPath().resolve(fileName).toFile();
    }
    
    /**
     * Register battle music for a battle
     */
    public static void registerBattleMusic(UUID battleId, String musicFileName) {
        // Null or empty names are ignored and leave any earlier registration for the battle in
        // place; a later call with another name replaces the first.
        if (musicFileName == null || musicFileName.isEmpty()) {
            return;
        }
        BATTLE_MUSIC.put(battleId, musicFileName);
        LOGGER.info("Registered battle music for battle {}: {}", battleId, musicFileName);
    }
    
    /**
     * Start playing music for a specific battle
     * If no music is registered for this battle, no music will play (for non-Battle Clone battles)
     */
    public static void startBattleMusic(UUID battleId) {
        String musicFileName = BATTLE_MUSIC.get(battleId);
        
        if (musicFileName == null || musicFileName.isEmpty()) {
            LOGGER.debug("No music registered for battle {} - not a Battle Clone battle or no music configured", battleId);
            return;
        }

        // Stops the current track before any lookup, so the previous track ends even if the new
        // one turns out to be unplayable.
        stopBattleMusic();

        // A name containing ':' is treated as a sound id. If it maps back to a file in the music
        // folder, that OGG is played; otherwise the id goes to the sound manager unchanged.
        if (musicFileName.contains(":")) {
            String resolved = resolveSoundIdToFileName(musicFileName);
            if (resolved == null) {
                playSoundIdWithMinecraft(battleId, musicFileName);
                return;
            }
            musicFileName = resolved;
        }

        // The extension check ignores case, so "Theme.OGG" is accepted. Any other name only logs a
        // warning and leaves nothing playing.
        if (musicFileName.toLowerCase(java.util.Locale.ROOT).endsWith(".ogg")) {
            playOggWithMinecraft(battleId, musicFileName);
            return;
        }
        
        LOGGER.warn("========================================");
        LOGGER.warn("Unsupported music format: {}", musicFileName);
        LOGGER.warn("Only OGG files are supported for battle music.");
        LOGGER.warn("========================================");
    }
    
    /**
     * Logs that music files are not requested from the server and must exist locally
     */
    private static void requestMusicFile(UUID battleId, String fileName) {
        // Don't request files with invalid names
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        LOGGER.info("Skipping server music request; client must have file locally: {}", fileName);
    }

    /**
     * Maps a sound id back to a music-folder file name by matching index entry sound paths. For
     * example, "cobblemon_secret_base_trainer:music/boss" gives the file of the entry whose
     * soundPath is "music/boss". Other namespaces, paths outside "music/", no match and any
     * exception all give null.
     */
    private static String resolveSoundIdToFileName(String soundIdString) {
        try {
            net.minecraft.class_2960 soundId = net.minecraft.class_2960.method_60654(soundIdString);
            if (!"cobblemon_secret_base_trainer".equals(soundId.method_12836())) {
                return null;
            }
            String path = soundId.method_12832();
            if (!path.startsWith("music/")) {
                return null;
            }
            // A new index is built and rebuilt on every call; nothing is cached between lookups.
            com.ralvivel.secretbasetrainer.audio.MusicFileIndex index =
                    new com.ralvivel.secretbasetrainer.audio.MusicFileIndex(getMusicDirPath());
            index.rebuild();
            for (com.ralvivel.secretbasetrainer.audio.MusicFileIndex.Entry entry : index.getEntries().values()) {
                if (entry.soundPath().equals(path)) {
                    return entry.fileName();
                }
            }
        } catch (Exception e) {
            LOGGER.debug("Failed to resolve sound id to file name: {}", soundIdString, e);
        }
        return null;
    }

    /**
     * Plays an id that did not resolve to a local file. Any exception is logged as an error and
     * leaves the current-sound fields as startBattleMusic's stop left them, which is null.
     */
    private static void playSoundIdWithMinecraft(UUID battleId, String soundIdString) {
        try {
            net.minecraft.class_2960 soundId = net.minecraft.class_2960.method_60654(soundIdString);
            net.minecraft.class_3414 soundEvent = net.minecraft.class_3414.method_47908(soundId);

            net.minecraft.class_1113 soundInstance = new net.minecraft.class_1109(
                    soundEvent.method_14833(),
                    net.minecraft.class_3419.field_15253,
                    1.0f,
                    1.0f,
                    net.minecraft.class_5819.method_43047(),
                    true,
                    0,
                    net.minecraft.class_1113.class_1114.field_5478,
                    0.0,
                    0.0,
                    0.0,
                    true
            );

            // The state is recorded only after play returns, so a throw leaves no battle marked as
            // owning music.
            net.minecraft.class_310.method_1551().method_1483().method_4873(soundInstance);
            currentSoundInstance = soundInstance;
            currentBattleId = battleId;
            LOGGER.info("Started battle music via sound id: {}", soundId);
        } catch (Exception e) {
            LOGGER.error("Invalid sound id for battle music: {}", soundIdString, e);
        }
    }

    /**
     * Plays only after three checks pass: the pack is registered, the file has a sound path, and
     * the packed OGG exists. Each failure rebuilds the pack, reloads resources once and calls this
     * method again; by then a battle that has ended is unregistered and gets no music.
     */
    private static void playOggWithMinecraft(UUID battleId, String musicFileName) {
        if (!BATTLE_MUSIC.containsKey(battleId)) {
            return;
        }
        // A file missing from disk ends here without setting any retry key or reloading.
        File musicFile = getMusicFile(musicFileName);
        if (!musicFile.exists()) {
            LOGGER.warn("OGG file not found on disk: {}", musicFile.getAbsolutePath());
            return;
        }

        // ensureDynamicMusicPackRegistered returns true only on its first call, so this branch
        // runs once per session. The retry after the reload sees false and moves on to the
        // sound-path check. For "Boss.ogg" the key is "boss.ogg|register".
        boolean justRegistered = ensureDynamicMusicPackRegistered();
        if (justRegistered) {
            String retryKey = (musicFileName + "|register").toLowerCase(java.util.Locale.ROOT);
            if (OGG_RELOAD_ATTEMPTED.putIfAbsent(retryKey, Boolean.TRUE) == null) {
                MusicResourcePackManager.rebuildPack();
                queueResourcePackReload(() -> playOggWithMinecraft(battleId, musicFileName));
            } else {
                LOGGER.warn("Skipping duplicate post-registration reload for OGG: {}", musicFileName);
            }
            return;
        }

        // A null sound path means the pack does not list this file yet. Here the retry key is the
        // bare lowercased name, the only key cleared after a successful start.
        String soundPath = MusicResourcePackManager.getSoundPathForFileName(musicFileName);
        if (soundPath == null) {
            String retryKey = musicFileName.toLowerCase(java.util.Locale.ROOT);
            if (OGG_RELOAD_ATTEMPTED.putIfAbsent(retryKey, Boolean.TRUE) == null) {
                MusicResourcePackManager.rebuildPack();
                queueResourcePackReload(() -> playOggWithMinecraft(battleId, musicFileName));
            } else {
                LOGGER.warn("Skipping pack reload retry for OGG: {}", musicFileName);
            }
            return;
        }

        // This is the expected packed copy, so a sound path of "music/boss" is checked at <pack
        // root>/assets/cobblemon_secret_base_trainer/sounds/music/boss.ogg.
        java.nio.file.Path packedFile = MusicResourcePackManager.getPackRootPath()
                .resolve("assets")
                .resolve("cobblemon_secret_base_trainer")
                .resolve("sounds")
                .resolve(soundPath + ".ogg");
        if (!java.nio.file.Files.exists(packedFile)) {
            String retryKey = (musicFileName + "|pack").toLowerCase(java.util.Locale.ROOT);
            if (OGG_RELOAD_ATTEMPTED.putIfAbsent(retryKey, Boolean.TRUE) == null) {
                MusicResourcePackManager.rebuildPack();
                queueResourcePackReload(() -> playOggWithMinecraft(battleId, musicFileName));
            } else {
                LOGGER.warn("Skipping pack rebuild retry for missing OGG: {}", musicFileName);
            }
            return;
        }

        // The id uses the same namespace and path as the packed file checked above, so it names
        // that file.
        net.minecraft.class_2960 soundId = net.minecraft.class_2960.method_60655("cobblemon_secret_base_trainer", soundPath);
        net.minecraft.class_3414 soundEvent = net.minecraft.class_3414.method_47908(soundId);

        net.minecraft.class_1113 soundInstance = new net.minecraft.class_1109(
                soundEvent.method_14833(),
                net.minecraft.class_3419.field_15253,
                1.0f,
                1.0f,
                net.minecraft.class_5819.method_43047(),
                true,
                0,
                net.minecraft.class_1113.class_1114.field_5478,
                0.0,
                0.0,
                0.0,
                true
        );

        net.minecraft.class_310.method_1551().method_1483().method_4873(soundInstance);
        currentSoundInstance = soundInstance;
        currentBattleId = battleId;
        OGG_RELOAD_ATTEMPTED.remove(musicFileName.toLowerCase(java.util.Locale.ROOT));
        LOGGER.info("Started OGG battle music via Minecraft sound engine: {}", soundId);
    }
    
    /**
     * Stop currently playing music
     */
    public static void stopBattleMusic() {
        // A failure while stopping is only logged and the instance is still cleared. Resuming the
        // other categories and clearing the battle id run even when nothing was playing.
        if (currentSoundInstance != null) {
            try {
                net.minecraft.class_310.method_1551().method_1483().method_4870(currentSoundInstance);
            } catch (Exception e) {
                LOGGER.error("Failed to stop OGG battle music: {}", e.getMessage());
            }
            currentSoundInstance = null;
        }
        resumeOtherMusicCategories();
        currentBattleId = null;
    }

    private static void pauseOtherMusicCategories() {
        invokePauseResume(true);
    }

    private static void resumeOtherMusicCategories() {
        invokePauseResume(false);
    }

    /**
     * Resumes the current sound by its id, in the same category it was created with, through a
     * reflective lookup of resumeSounds on the sound manager's runtime class. A missing method or
     * any other failure is logged only at debug.
     */
    private static void resumeCurrentMusic() {
        if (currentSoundInstance == null) {
            return;
        }
        try {
            net.minecraft.class_1144 soundManager = net.minecraft.class_310.method_1551().method_1483();
            java.lang.reflect.Method resume = soundManager.getClass().getMethod("resumeSounds", net.minecraft.class_2960.class, net.minecraft.class_3419.class);
            resume.invoke(soundManager, currentSoundInstance.method_4775(), net.minecraft.class_3419.field_15253);
        } catch (Exception e) {
            LOGGER.debug("Failed to resume current battle music: {}", e.getMessage());
        }
    }

    /**
     * Does nothing until both a sound and its battle id are set. While the sound plays, it pauses
     * field_15253 and field_15256 and then resumes the battle track by id, so other tracks in
     * those categories stay paused. Once the sound has ended, it resumes those categories and
     * drops the state, after which isMusicPlaying returns false.
     */
    public static void clientTickGuard() {
        if (currentSoundInstance == null || currentBattleId == null) {
            return;
        }

        boolean stillPlaying = net.minecraft.class_310.method_1551().method_1483().method_4877(currentSoundInstance);
        if (stillPlaying) {
            // Keep music exclusive even if other categories start playing.
            pauseOtherMusicCategories();
            resumeCurrentMusic();
        } else {
            resumeOtherMusicCategories();
            currentSoundInstance = null;
            currentBattleId = null;
        }
    }

    /**
     * Looks up pauseSounds or resumeSounds by name on the sound manager's runtime class, taking an
     * id and a category, and calls it with a null id for each of the two categories. A manager
     * without the method logs at debug; other failures log at warn.
     */
    private static void invokePauseResume(boolean pause) {
        try {
            net.minecraft.class_1144 soundManager = net.minecraft.class_310.method_1551().method_1483();
            java.lang.reflect.Method method = soundManager.getClass().getMethod(pause ? "pauseSounds" : "resumeSounds", net.minecraft.class_2960.class, net.minecraft.class_3419.class);
            net.minecraft.class_3419[] categories = new net.minecraft.class_3419[] {
                    net.minecraft.class_3419.field_15253,
                    net.minecraft.class_3419.field_15256
            };
            for (net.minecraft.class_3419 category : categories) {
                method.invoke(soundManager, null, category);
            }
        } catch (NoSuchMethodException e) {
            LOGGER.debug("SoundManager lacks {}Sounds; cannot {} other music categories.", pause ? "pause" : "resume", pause ? "pause" : "resume");
        } catch (Exception e) {
            LOGGER.warn("Failed to {} other music categories: {}", pause ? "pause" : "resume", e.getMessage());
        }
    }
    
    /**
     * Unregister music for a battle
     */
    public static void unregisterBattleMusic(UUID battleId) {
        // Removing the entry first makes any deferred retry for this battle stop at the
        // registration check. Music is stopped only when this battle owns the current sound.
        BATTLE_MUSIC.remove(battleId);
        if (battleId.equals(currentBattleId)) {
            stopBattleMusic();
        }
    }
    
    /**
     * Receive music file from server and play it
     */
    public static void receiveMusicFromServer(UUID battleId, String fileName, byte[] fileData) {
        try {
            if (fileName == null || fileName.isEmpty()) {
                LOGGER.warn("Received empty music file name from server");
                return;
            }
            String lower = fileName.toLowerCase(java.util.Locale.ROOT);
            // Accepts only names ending in ".ogg", in any case; the folder is created only after
            // this check passes.
            if (!lower.endsWith(".ogg")) {
                LOGGER.warn("Received unsupported music format from server: {}", fileName);
                return;
            }

            // Save music file to config folder
            java.nio.file.Path musicDir = getMusicDirPath();
            java.nio.file.Files.createDirectories(musicDir);
            java.nio.file.Path targetFile = musicDir.resolve(fileName);
            // Rejects names that normalize to a path outside the music folder, such as "../x.ogg";
            // the write then uses targetFile, which this check keeps inside the folder.
            if (!targetFile.normalize().startsWith(musicDir.normalize())) {
                LOGGER.warn("Rejected music file name outside the music folder: {}", fileName);
                return;
            }
            
            // Compares the bytes on disk with the received ones to decide whether a rebuild is
            // needed. If the existing file cannot be read, fileChanged stays true and the file is
            // rewritten.
            boolean fileChanged = true;
            if (java.nio.file.Files.exists(targetFile)) {
                try {
                    byte[] existing = java.nio.file.Files.readAllBytes(targetFile);
                    fileChanged = !java.util.Arrays.equals(existing, fileData);
                } catch (Exception ignored) {
                }
            }
            
            if (fileChanged) {
                java.nio.file.Files.write(targetFile, fileData);
                LOGGER.info("Saved music file from server: {} ({} bytes)", targetFile.toAbsolutePath(), fileData.length);
            } else {
                LOGGER.debug("Received music file is unchanged, skipping disk write: {}", fileName);
            }

            boolean justRegistered = ensureDynamicMusicPackRegistered();
            // A new or changed file, or a newly registered pack, needs a rebuild and reload before
            // its sound id exists; playback runs in the reload callback. The music is registered
            // first, so a battle that ends during the reload unregisters it and nothing starts.
            if (fileChanged || justRegistered) {
                registerBattleMusic(battleId, fileName);
                MusicResourcePackManager.rebuildPack();
                queueResourcePackReload(() -> startBattleMusic(battleId));
            } else {
                // File unchanged and pack already registered - just play
                registerBattleMusic(battleId, fileName);
                startBattleMusic(battleId);
            }
            
        } catch (Exception e) {
            // Any exception is logged with its stack trace. A failure before registerBattleMusic,
            // such as a failed write, leaves the battle without music.
            LOGGER.error("Failed to receive music file from server: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Check if music is currently playing
     */
    public static boolean isMusicPlaying(UUID battleId) {
        // Returns false for any battle other than the one owning the current sound; for the owner,
        // it asks the sound manager whether the instance is still active.
        if (!battleId.equals(currentBattleId)) {
            return false;
        }
        return currentSoundInstance != null
                && net.minecraft.class_310.method_1551().method_1483().method_4877(currentSoundInstance);
    }

    /**
     * Coalesces reload requests: the first caller starts a reload, and later callers only add
     * callbacks until it completes. A callback added during a running reload therefore runs when
     * that reload ends, even though the reload may have started before that caller's rebuildPack.
     */
    private static void queueResourcePackReload(Runnable afterReload) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        synchronized (RESOURCE_RELOAD_LOCK) {
            RESOURCE_RELOAD_CALLBACKS.add(afterReload);
            if (RESOURCE_RELOAD_IN_PROGRESS) {
                return;
            }
            RESOURCE_RELOAD_IN_PROGRESS = true;
        }
        // Runs when the reload finishes, whether or not it failed. It copies and clears the queue
        // and resets the flag under the lock, then posts each callback to client.execute as its
        // own task, logging any exception at warn.
        client.method_1521().whenComplete((ignored, throwable) -> {
            List<Runnable> callbacks;
            synchronized (RESOURCE_RELOAD_LOCK) {
                callbacks = new ArrayList<>(RESOURCE_RELOAD_CALLBACKS);
                RESOURCE_RELOAD_CALLBACKS.clear();
                RESOURCE_RELOAD_IN_PROGRESS = false;
            }
            if (throwable != null) {
                LOGGER.warn("Music resource-pack reload failed: {}", throwable.getMessage());
            }
            for (Runnable callback : callbacks) {
                client.execute(() -> {
                    try {
                        callback.run();
                    } catch (Exception e) {
                        LOGGER.warn("Post-reload music callback failed: {}", e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Returns true only on the first call of the session, after trying both registrars; callers
     * take that as the sign that a rebuild and reload are needed. Later calls return false without
     * running anything.
     */
    private static boolean ensureDynamicMusicPackRegistered() {
        if (DYNAMIC_PACK_REGISTRATION_ATTEMPTED) {
            return false;
        }
        DYNAMIC_PACK_REGISTRATION_ATTEMPTED = true;
        invokeRegistrar("com.ralvivel.secretbasetrainer.fabric.client.MusicPackRegistrarFabric");
        invokeRegistrar("com.ralvivel.secretbasetrainer.neoforge.client.MusicPackRegistrarNeoForge");
        return true;
    }

    /**
     * Calls the static no-argument registerDynamicMusicPack on the named class by reflection. A
     * class that cannot be found is skipped without logging; other failures are logged at warn.
     */
    private static void invokeRegistrar(String className) {
        try {
            Class<?> cls = Class.forName(className);
            java.lang.reflect.Method method = cls.getMethod("registerDynamicMusicPack");
            method.invoke(null);
        } catch (ClassNotFoundException ignored) {
        } catch (Exception e) {
            LOGGER.warn("Failed to invoke music pack registrar {}: {}", className, e.getMessage());
        }
    }
}
