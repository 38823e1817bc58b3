package com.ralvivel.secretbasetrainer.skin;

import com.ralvivel.secretbasetrainer.CobblemonSecretBaseTrainer;
import com.ralvivel.secretbasetrainer.Constants;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.SyncSkinPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;

/**
 * Gerencia o armazenamento e sincronização de skins no servidor.
 * Skins são armazenadas em: {config}/cobblemon_secret_base_trainer/skins/
 * (com fallback para {world}/data/cobblemon_secret_base_trainer_skins/)
 */
public class ServerSkinManager {

    /**
     * Folder name used by older saves under the world's data directory; it is kept only so those
     * skins can still be read and copied over.
     */
    private static final String LEGACY_WORLD_SKINS_FOLDER = "cobblemon_secret_base_trainer_skins";
    /**
     * Upper limit in bytes, 16 KiB, checked before the image is decoded, so oversized uploads are
     * never parsed.
     */
    private static final int MAX_SKIN_SIZE = 16384;

    // Cache de skins carregadas: skinName -> dados
    private static final Map<String, byte[]> skinCache = new HashMap<>();

    // Cache de skins enviadas para cada jogador: playerUUID -> (skinName -> enviado)
    private static final Map<UUID, Map<String, Boolean>> playerSkinCache = new HashMap<>();

    /**
     * Gets the skins folder (config folder or legacy data folder).
     * With a config dir: <config>/cobblemon_secret_base_trainer/skins/
     * Otherwise: <world>/data/cobblemon_secret_base_trainer_skins/
     */
    public static Path getSkinsFolder(class_3218 level) {
        Path configDir = CobblemonSecretBaseTrainer.getConfigDir();
        if (configDir != null) {
            return configDir.resolve("cobblemon_secret_base_trainer").resolve("skins");
        }
        // Fallback para diretório de mundo quando não há diretório de config.
        return getLegacyWorldSkinsFolder(level);
    }

    private static Path getLegacyWorldSkinsFolder(class_3218 level) {
        Path worldFolder = level.method_8503().method_27050(class_5218.field_24188);
        return worldFolder.resolve("data").resolve(LEGACY_WORLD_SKINS_FOLDER);
    }

    private static Path getOrCreateFolder(Path folder) {
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            Constants.LOGGER.warn("Failed to create server skins folder {}: {}",
                    folder, e.getMessage());
        }
        return folder;
    }

    private static Path getOrCreateSkinsFolder(class_3218 level) {
        return getOrCreateFolder(getSkinsFolder(level));
    }

    /**
     * Salva uma skin no servidor.
     */
    public static boolean saveSkin(class_3218 level, String skinName, byte[] skinData) {
        // A null array is reported as size 0 in the log line below.
        if (skinData == null || skinData.length == 0 || skinData.length > MAX_SKIN_SIZE) {
            Constants.LOGGER.warn("Invalid skin data size: {}",
                    skinData != null ? skinData.length : 0);
            return false;
        }

        // Validar se é uma imagem válida de skin
        if (!validateSkinData(skinData)) {
            Constants.LOGGER.warn("Invalid skin format for: {}", skinName);
            return false;
        }

        try {
            Path skinsFolder = getOrCreateSkinsFolder(level);
            // The name is sanitized and ".png" added the same way in every lookup, so save, load
            // and exists all resolve to the same file and cache key.
            String safeName = sanitizeFilename(skinName);
            if (!safeName.toLowerCase().endsWith(".png")) {
                safeName = safeName + ".png";
            }
            Path skinFile = skinsFolder.resolve(safeName);

            // Overwrites any file with the same sanitized name; different names that sanitize
            // alike share one file.
            Files.write(skinFile, skinData);

            // Atualiza cache
            skinCache.put(safeName, skinData);

            Constants.LOGGER.info("Saved skin: {} ({} bytes)", safeName, skinData.length);
            return true;
        } catch (IOException e) {
            Constants.LOGGER.error("Failed to save skin {}: {}", skinName, e.getMessage());
            return false;
        }
    }

    /**
     * Carrega uma skin do servidor.
     */
    public static byte[] loadSkin(class_3218 level, String skinName) {
        if (skinName == null || skinName.isEmpty()) {
            return null;
        }

        String safeName = sanitizeFilename(skinName);
        if (!safeName.toLowerCase().endsWith(".png")) {
            safeName = safeName + ".png";
        }

        // Verifica cache primeiro
        if (skinCache.containsKey(safeName)) {
            // A cache hit skips the disk entirely, so a file changed outside the server is not
            // seen until restart.
            return skinCache.get(safeName);
        }

        try {
            Path primaryFolder = getOrCreateSkinsFolder(level);
            Path primarySkinFile = primaryFolder.resolve(safeName);
            if (Files.exists(primarySkinFile)) {
                byte[] data = Files.readAllBytes(primarySkinFile);
                skinCache.put(safeName, data);
                return data;
            }

            // Compatibilidade com fluxo antigo (dados salvos em world/data)
            Path legacyFolder = getOrCreateFolder(getLegacyWorldSkinsFolder(level));
            Path legacySkinFile = legacyFolder.resolve(safeName);
            if (!Files.exists(legacySkinFile)) {
                return null;
            }

            byte[] data = Files.readAllBytes(legacySkinFile);
            skinCache.put(safeName, data);

            // Migra para o novo local sem quebrar skins antigas.
            try {
                // Files.copy fails if the target already exists; that error is ignored and the
                // data already read is still returned.
                Files.copy(legacySkinFile, primarySkinFile);
            } catch (IOException ignored) {
                // Se a migração falhar, mantém fallback em runtime.
            }

            return data;
        } catch (IOException e) {
            Constants.LOGGER.error("Failed to load skin {}: {}", skinName, e.getMessage());
            return null;
        }
    }

    /**
     * Verifica se uma skin existe no servidor.
     */
    public static boolean skinExists(class_3218 level, String skinName) {
        if (skinName == null || skinName.isEmpty()) {
            return false;
        }

        String safeName = sanitizeFilename(skinName);
        if (!safeName.toLowerCase().endsWith(".png")) {
            safeName = safeName + ".png";
        }
        if (skinCache.containsKey(safeName)) {
            return true;
        }

        Path primaryFolder = getOrCreateSkinsFolder(level);
        Path primarySkinFile = primaryFolder.resolve(safeName);
        if (Files.exists(primarySkinFile)) {
            return true;
        }

        Path legacyFolder = getOrCreateFolder(getLegacyWorldSkinsFolder(level));
        Path legacySkinFile = legacyFolder.resolve(safeName);
        return Files.exists(legacySkinFile);
    }

    /**
     * Sincroniza skin para um jogador específico.
     */
    public static void syncSkinToPlayer(class_3222 player, BattleCloneEntity clone) {
        String skinName = clone.getSelectedSkin();
        if (skinName == null || skinName.isEmpty()) {
            return;
        }

        // Verifica se já enviou esta skin para este jogador
        UUID playerId = player.method_5667();
        Map<String, Boolean> playerCache = playerSkinCache.computeIfAbsent(
                playerId, k -> new HashMap<>());

        // Keyed by skin name only, so a player who already has a skin is never sent it again, even
        // for another clone or an updated file.
        if (playerCache.containsKey(skinName)) {
            return; // Já enviado
        }

        // Carrega e envia a skin
        if (player.method_37908() instanceof class_3218 serverLevel) {
            byte[] skinData = loadSkin(serverLevel, skinName);
            if (skinData != null) {
                NetworkHelper.sendToClient(player,
                        new SyncSkinPacket(clone.method_5628(), skinName, skinData));
                // The player is only marked as having the skin once a packet was actually sent; a
                // failed load leaves them to be retried.
                playerCache.put(skinName, true);

                Constants.LOGGER.debug("Synced skin {} to player {}",
                        skinName, player.method_5477().getString());
            }
        }
    }

    /**
     * Sincroniza skin para todos os jogadores perto de uma entidade.
     */
    public static void syncSkinToTracking(BattleCloneEntity clone) {
        String skinName = clone.getSelectedSkin();
        if (skinName == null || skinName.isEmpty()) {
            return;
        }

        if (!(clone.method_37908() instanceof class_3218 serverLevel)) {
            return;
        }

        byte[] skinData = loadSkin(serverLevel, skinName);
        if (skinData == null) {
            return;
        }

        SyncSkinPacket packet = new SyncSkinPacket(clone.method_5628(), skinName, skinData);

        // Envia para todos os jogadores nas proximidades
        for (class_3222 player : serverLevel.method_18456()) {
            // Compares squared distance against 128 squared (16384) so no square root is needed;
            // players beyond 128 blocks are skipped and are not marked as sent.
            if (player.method_5858(clone) < 128 * 128) { // 128 blocos de raio
                UUID playerId = player.method_5667();
                Map<String, Boolean> playerCache = playerSkinCache.computeIfAbsent(
                        playerId, k -> new HashMap<>());

                if (!playerCache.containsKey(skinName)) {
                    NetworkHelper.sendToClient(player, packet);
                    playerCache.put(skinName, true);
                }
            }
        }
    }

    /**
     * Limpa o cache de skins enviadas de um jogador.
     */
    public static void clearPlayerCache(UUID playerId) {
        // Should be called when a player leaves so their next visit resends skins and the map does
        // not grow without limit.
        playerSkinCache.remove(playerId);
    }

    // Métodos auxiliares

    private static boolean validateSkinData(byte[] data) {
        try {
            // The size in the image's header is checked before the image is decoded, so a header
            // that declares a huge image is refused without allocating it. Data no installed
            // reader understands is invalid.
            ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                return false;
            }
            ImageReader reader = readers.next();
            reader.setInput(input);
            if (reader.getWidth(0) != 64 || reader.getHeight(0) > 64) {
                return false;
            }
            // The reader that read the header decodes the image.
            BufferedImage image = reader.read(0);

            int width = image.getWidth();
            int height = image.getHeight();
            // Accepts only 64x64 skins and the older 64x32 layout.
            return width == 64 && (height == 64 || height == 32);

        } catch (Exception e) {
            return false;
        }
    }

    private static String sanitizeFilename(String name) {
        // Every character outside letters, digits, dot, underscore and hyphen becomes "_", so "my
        // skin/1" becomes "my_skin_1" and a name cannot contain path separators.
        return name.replaceAll("[^a-zA-Z0-9._-]", "_");
    }
}
