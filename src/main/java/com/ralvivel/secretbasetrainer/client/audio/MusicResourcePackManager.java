/*
 * Rebuilds a folder resource pack from the OGG files in the music config folder and offers it to
 * the client as a pack. rebuildPack writes pack.mcmeta and empties the sounds folder. It then
 * rescans through MusicFileIndex, copies each OGG under its index sound path, and writes
 * sounds.json from the paths that copied. The resulting file name to sound path map is kept in
 * lastBuiltMapping, which getSoundPathForFileName reads and buildPackAndGetRootPathIfNeeded tests.
 * Each rebuild replaces that map rather than merging into it.
 */
package com.ralvivel.secretbasetrainer.client.audio;

import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.audio.MusicFileIndex;
import com.ralvivel.secretbasetrainer.audio.MusicSoundRegistryData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_3259;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_9224;
import net.minecraft.class_9225;

/**
 * 动态音乐资源包管理器
 * 
 * 每次调用 rebuildPack() 时：
 * 1. 调用 MusicFileIndex 重新扫描 music 目录
 * 2. 从索引条目获取每个 OGG 文件的 sound path
 * 3. 将 OGG 文件复制到资源包的 sounds/ 目录
 * 4. 生成 sounds.json
 */
public final class MusicResourcePackManager {

    private MusicResourcePackManager() {
    }
    
    public static final String MUSIC_DIR = "config/cobblemon_secret_base_trainer/music";
    public static final String PACK_ROOT_DIR = "config/cobblemon_secret_base_trainer/music_resource_pack";
    public static final String PACK_ID = "cobblemon_secret_base_trainer:music_config";
    
    private static final String PACK_DESCRIPTION = "Cobblemon Secret Base Trainer - Dynamic Music Pack";
    private static final int PACK_FORMAT = 34;
    
    // 记录最后一次构建的映射，供外部查询
    private static Map<String, String> lastBuiltMapping = Map.of();

    /**
     * 构建结果：封装资源包根目录与 文件名 -> SoundPath 映射。
     */
    public static record BuildResult(Path packRoot, Map<String, String> fileNameToSoundPath) {
    }
    
    /**
     * 构建或重建资源包。
     * 调用时会重新扫描 music 目录，并生成 sounds/ 与 sounds.json。
     * 
     * @return 构建结果，包含资源包根目录和音效路径映射
     */
    public static BuildResult rebuildPack() {
        // The paths are relative, so they resolve against the process working directory, and the
        // pack is rewritten in place on every call.
        Path packRoot = Path.of(PACK_ROOT_DIR);
        Path assetsRoot = packRoot.resolve("assets").resolve("cobblemon_secret_base_trainer");
        Path soundsDir = assetsRoot.resolve("sounds");
        Path packMeta = packRoot.resolve("pack.mcmeta");
        Path soundsJson = assetsRoot.resolve("sounds.json");

        try {
            Files.createDirectories(soundsDir);
            writePackMeta(packMeta);
        } catch (IOException e) {
            Constants.LOGGER.error("Failed to initialize music resource pack directories: {}", e.getMessage(), e);
            // An early failure returns an empty map and leaves lastBuiltMapping as it was, so
            // lookups keep answering from the previous build.
            return new BuildResult(packRoot, Map.of());
        }

        // 清空旧的 sounds 目录（避免残留无效文件）
        try {
            // A cleaning failure is only logged and the build goes on, so files from earlier
            // builds may stay in the folder, while sounds.json lists only this build's paths.
            deleteDirectoryContents(soundsDir);
        } catch (IOException e) {
            Constants.LOGGER.warn("Failed to clean sounds directory: {}", e.getMessage());
        }

        // 文件名（原始） -> 音效路径
        Map<String, String> fileNameToSoundPath = new LinkedHashMap<>();
        
        Path musicDir = Path.of(MUSIC_DIR);
        // A missing music folder leaves the index empty, so the build below empties sounds.json
        // and lastBuiltMapping and no lookup names the deleted sounds.
        if (!Files.exists(musicDir)) {
            Constants.LOGGER.warn("Music directory not found: {}", musicDir.toAbsolutePath());
        }
        
        // 使用 MusicFileIndex 重新扫描
        MusicFileIndex index = new MusicFileIndex(musicDir);
        index.rebuild();
        
        // 遍历索引中的文件，复制 OGG 文件；SoundPath 从索引条目获取
        for (MusicFileIndex.Entry entry : index.getEntries().values()) {
            // Only entries whose extension equals "ogg" exactly are packed; other indexed files
            // get no copy, no mapping and no sounds.json entry.
            if (!"ogg".equals(entry.extension())) {
                continue;
            }
            
            String fileName = entry.fileName(); // 原始文件名（用于映射 fileNameToSoundPath）
            String soundPath = entry.soundPath(); // 索引条目的 sound path

            // 直接复制原始 OGG 文件
            Path target = soundsDir.resolve(soundPath + ".ogg");
            try {
                // Creating the parent for each file lets a sound path with folder parts, e.g.
                // "battle/theme", land at sounds/battle/theme.ogg.
                Files.createDirectories(target.getParent());
                Files.copy(entry.filePath(), target, StandardCopyOption.REPLACE_EXISTING);
                // The mapping is filled only after a successful copy, so a failed file stays out
                // of sounds.json and out of lookups. When two entries share a file name, the later
                // sound path wins, and the earlier path drops out of sounds.json although its OGG
                // was copied.
                fileNameToSoundPath.put(fileName, soundPath);
                Constants.LOGGER.debug("Added music file to pack: {} -> {}", fileName, target);
            } catch (IOException e) {
                Constants.LOGGER.error("Failed to copy music file into pack: {} -> {} ({})", fileName, target, e.getMessage(), e);
            }
        }

        // 从 fileNameToSoundPath 的值生成 sounds.json
        try {
            // A write failure is only logged; the map is still recorded and returned, even though
            // sounds.json on disk may not match it.
            writeSoundsJson(soundsJson, fileNameToSoundPath);
        } catch (IOException e) {
            Constants.LOGGER.error("Failed to write sounds.json: {}", e.getMessage(), e);
        }

        // 记录最后构建的映射
        lastBuiltMapping = new LinkedHashMap<>(fileNameToSoundPath);

        return new BuildResult(packRoot, fileNameToSoundPath);
    }

    private static void writePackMeta(Path packMeta) throws IOException {
        // 最小 pack.mcmeta
        String json = """
        {
          "pack": {
            "pack_format": 34,
            "description": "Cobblemon Secret Base Trainer - Dynamic Music Pack"
          }
        }
        """;
        Files.createDirectories(packMeta.getParent());
        Files.writeString(packMeta, json, StandardCharsets.UTF_8);
    }

    private static void writeSoundsJson(Path soundsJson, Map<String, String> fileNameToSoundPath) throws IOException {
        Files.createDirectories(soundsJson.getParent());

        Collection<String> allSoundPaths = fileNameToSoundPath.values();
        // Only the sound path values are passed, in the map's insertion order; file names are not
        // written.
        String json = MusicSoundRegistryData.buildJsonFromSoundPaths("cobblemon_secret_base_trainer", allSoundPaths, true);

        Files.writeString(soundsJson, json, StandardCharsets.UTF_8);
    }

    /**
     * Deletes depth first: each subfolder is emptied before it is removed, and dir itself is kept.
     * A missing dir is a no-op.
     */
    private static void deleteDirectoryContents(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (var stream = Files.newDirectoryStream(dir)) {
            for (Path child : stream) {
                if (Files.isDirectory(child)) {
                    deleteDirectoryContents(child);
                    Files.deleteIfExists(child);
                } else {
                    Files.deleteIfExists(child);
                }
            }
        }
    }

    public static String getPackId() {
        return PACK_ID;
    }

    public static Path getPackRootPath() {
        return Path.of(PACK_ROOT_DIR);
    }

    public static BuildResult buildPackForRegistration() {
        return rebuildPack();
    }

    public static Path buildPackAndGetRootPath() {
        rebuildPack();
        return Path.of(PACK_ROOT_DIR);
    }

    public static Path buildPackAndGetRootPathIfNeeded() {
        Objects.requireNonNull(PACK_ROOT_DIR, "PACK_ROOT_DIR");
        // 尚未构建过时才重建
        if (lastBuiltMapping.isEmpty()) {
            // The mapping is also empty when the music folder has no OGG files or every copy
            // failed, so in those cases every call rebuilds again.
            rebuildPack();
        }
        return Path.of(PACK_ROOT_DIR);
    }
    
    /**
     * 构建客户端动态音乐资源包
     * 
     * @return 资源包配置，如果资源包根目录不存在则返回 null
     */
    public static class_3288 buildClientPack() {
        // 先构建/重建资源包
        MusicResourcePackManager.BuildResult result = MusicResourcePackManager.rebuildPack();
        Path packRoot = result.packRoot();
        
        // rebuildPack never returns a null root and creates the folder first, so this branch is
        // reached only if that creation failed or the folder is gone; callers must handle the
        // null.
        if (packRoot == null || !Files.exists(packRoot)) {
            Constants.LOGGER.warn("Dynamic music pack root not found: {}", packRoot);
            return null;
        }
        
        // 创建资源包位置信息
        class_9224 packInfo = new class_9224(
            PACK_ID,
            class_2561.method_43470(PACK_DESCRIPTION),
            class_5352.field_25348,
            Optional.empty()
        );
        
        // 创建资源包工厂：两种方式都打开同一目录资源包
        class_3288.class_7680 packFactory = new class_3288.class_7680() {
            // Both factory methods ignore their extra arguments beyond the location and open the
            // same folder captured from this build.
            @Override
            public class_3262 method_52424(class_9224 location) {
                return new class_3259(location, packRoot);
            }
            
            @Override
            public class_3262 method_52425(class_9224 location, class_3288.class_7679 metadata) {
                return new class_3259(location, packRoot);
            }
        };
        
        // 创建资源包配置
        return class_3288.method_45275(
            packInfo,
            packFactory,
            class_3264.field_14188,
            new class_9225(true, class_3288.class_3289.field_14280, true)
        );
    }

    /**
     * 根据音乐文件名（带扩展名）获取对应的 sound path。
     * 
     * @param fileName 音乐文件名，例如 "battle_theme.ogg"
     * @return sound path；如果文件不在最后一次构建的映射中则返回 null
     */
    public static String getSoundPathForFileName(String fileName) {
        // Keys are original file names with extension; the result is null before any build, and
        // for non-OGG files, failed copies or names missing from the last build.
        return lastBuiltMapping.get(fileName);
    }
}
