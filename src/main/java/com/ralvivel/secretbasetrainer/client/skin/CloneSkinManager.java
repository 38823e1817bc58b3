package com.ralvivel.secretbasetrainer.client.skin;

import com.ralvivel.secretbasetrainer.Constants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Gerenciador de skins para clones.
 * Carrega skins da pasta config/cobblemon_secret_base_trainer/skins
 */
@Environment(EnvType.CLIENT)
public class CloneSkinManager {

    // Pasta de skins (relativa ao diretório do jogo)
    private static final String SKINS_FOLDER = "config/cobblemon_secret_base_trainer/skins";

    // Cache de texturas carregadas
    private static final Map<String, class_2960> loadedSkins = new HashMap<>();

    // Cache de skins recebidas do servidor (bytes PNG)
    private static final Map<String, byte[]> receivedSkinData = new HashMap<>();

    // Lista de skins disponíveis (nomes dos arquivos)
    private static List<String> availableSkins = new ArrayList<>();

    // Flag de inicialização
    private static boolean initialized = false;

    /**
     * Inicializa o gerenciador e carrega a lista de skins.
     */
    public static void init() {
        // Later calls do nothing; refreshSkinList must be called directly to pick up files added
        // afterwards.
        if (initialized) return;

        // Cria a pasta se não existir
        File skinsDir = new File(SKINS_FOLDER);
        if (!skinsDir.exists()) {
            skinsDir.mkdirs();
            Constants.LOGGER.info("Created skins folder at: {}", skinsDir.getAbsolutePath());
        }

        refreshSkinList();
        initialized = true;
    }

    /**
     * Atualiza a lista de skins disponíveis.
     */
    public static void refreshSkinList() {
        // The list is cleared first, so a missing folder or a failed listing leaves it empty
        // rather than stale.
        availableSkins.clear();

        File skinsDir = new File(SKINS_FOLDER);
        if (!skinsDir.exists() || !skinsDir.isDirectory()) {
            return;
        }

        // The filter matches the extension case-insensitively, so "A.PNG" is listed too.
        File[] files = skinsDir.listFiles((dir, name) ->
            name.toLowerCase().endsWith(".png")
        );

        if (files != null) {
            for (File file : files) {
                availableSkins.add(file.getName());
            }
            Constants.LOGGER.debug("Found {} skins in folder", availableSkins.size());
        }
    }

    /**
     * Retorna a lista de skins disponíveis.
     */
    public static List<String> getAvailableSkins() {
        if (!initialized) {
            init();
        }
        // A copy is returned so callers cannot alter the internal list.
        return new ArrayList<>(availableSkins);
    }

    /**
     * Carrega uma skin do disco e retorna o identificador da textura.
     * @param skinName Nome do arquivo da skin (ex: "player.png")
     * @return Identificador da textura ou null se não encontrada
     */
    public static class_2960 getSkinTexture(String skinName) {
        if (skinName == null || skinName.isEmpty()) {
            return null;
        }

        // Verifica cache
        if (loadedSkins.containsKey(skinName)) {
            return loadedSkins.get(skinName);
        }

        // Verifica se temos dados recebidos do servidor
        if (receivedSkinData.containsKey(skinName)) {
            // Server data takes priority over a local file of the same name once received, but
            // only until the name is cached; a cached entry is returned first.
            return loadSkinFromBytes(skinName, receivedSkinData.get(skinName));
        }

        // Tenta carregar do disco local
        File skinFile = new File(SKINS_FOLDER, skinName);
        if (!skinFile.exists()) {
            Constants.LOGGER.warn("Skin file not found: {}", skinName);
            return null;
        }

        try (InputStream is = new FileInputStream(skinFile)) {
            class_1011 image = class_1011.method_4309(is);

            // Valida dimensões (64x64 ou 64x32)
            int width = image.method_4307();
            int height = image.method_4323();
            // Width must be exactly 64 and height 64 or 32; anything else, such as 128x128, is
            // rejected and the decoded image is closed since no texture takes it.
            if (width != 64 || (height != 64 && height != 32)) {
                Constants.LOGGER.warn("Invalid skin dimensions for {}: {}x{} (expected 64x64 or 64x32)",
                    skinName, width, height);
                image.close();
                return null;
            }

            // Cria textura dinâmica
            class_1043 texture = new class_1043(image);

            // Registra no gerenciador de texturas
            class_2960 location = class_2960.method_60655("cobblemon_secret_base_trainer", "skins/" + skinName.toLowerCase().replace(".png", "").replaceAll("[^a-z0-9._-]", "_"));
            // Registering under an id already in use replaces the previous texture, so two names
            // differing only in letter case, or in characters an id may not hold, share one
            // texture slot.
            class_310.method_1551().method_1531().method_4616(location, texture);

            // Adiciona ao cache
            loadedSkins.put(skinName, location);

            Constants.LOGGER.debug("Loaded skin: {} -> {}", skinName, location);
            return location;

        } catch (Exception e) {
            Constants.LOGGER.error("Failed to load skin {}: {}", skinName, e.getMessage());
            return null;
        }
    }

    /**
     * Carrega uma skin a partir de bytes (recebida do servidor).
     */
    private static class_2960 loadSkinFromBytes(String skinName, byte[] data) {
        try {
            class_1011 image = class_1011.method_4309(new ByteArrayInputStream(data));

            // Valida dimensões
            int width = image.method_4307();
            int height = image.method_4323();
            if (width != 64 || (height != 64 && height != 32)) {
                Constants.LOGGER.warn("Invalid skin dimensions for {}: {}x{}", skinName, width, height);
                image.close();
                return null;
            }

            // Cria textura dinâmica
            class_1043 texture = new class_1043(image);

            // Registra no gerenciador de texturas
            class_2960 location = class_2960.method_60655("cobblemon_secret_base_trainer", "skins/synced_" + skinName.toLowerCase().replace(".png", "").replaceAll("[^a-z0-9._-]", "_"));
            class_310.method_1551().method_1531().method_4616(location, texture);

            // Adiciona ao cache
            loadedSkins.put(skinName, location);

            Constants.LOGGER.debug("Loaded synced skin: {} -> {}", skinName, location);
            return location;

        } catch (Exception e) {
            Constants.LOGGER.error("Failed to load synced skin {}: {}", skinName, e.getMessage());
            return null;
        }
    }

    /**
     * Recebe dados de skin do servidor.
     */
    public static void receiveSkinFromServer(String skinName, byte[] data) {
        if (skinName == null || skinName.isEmpty() || data == null || data.length == 0) {
            return;
        }

        receivedSkinData.put(skinName, data);

        // Remove do cache se estava lá (para recarregar)
        if (loadedSkins.containsKey(skinName)) {
            // Dropping the cache entry and releasing its texture forces the next getSkinTexture
            // call to rebuild from the new bytes instead of returning the stale id.
            class_2960 oldLocation = loadedSkins.remove(skinName);
            class_310.method_1551().method_1531().method_4615(oldLocation);
        }

        Constants.LOGGER.debug("Received skin from server: {} ({} bytes)", skinName, data.length);
    }

    /**
     * Obtém os bytes de uma skin.
     */
    public static byte[] getSkinBytes(String skinName) {
        if (skinName == null || skinName.isEmpty()) {
            return null;
        }

        // Reads only the local folder and ignores bytes received from the server.
        File skinFile = new File(SKINS_FOLDER, skinName);
        if (!skinFile.exists()) {
            return null;
        }

        try {
            return Files.readAllBytes(skinFile.toPath());
        } catch (Exception e) {
            Constants.LOGGER.error("Failed to read skin bytes for {}: {}", skinName, e.getMessage());
            return null;
        }
    }

    /**
     * Verifica se um arquivo de skin existe.
     */
    public static boolean skinExists(String skinName) {
        if (skinName == null || skinName.isEmpty()) {
            return false;
        }
        File skinFile = new File(SKINS_FOLDER, skinName);
        return skinFile.exists() && skinFile.isFile();
    }

    /**
     * Retorna o caminho da pasta de skins.
     */
    public static String getSkinsFolder() {
        return SKINS_FOLDER;
    }

    /**
     * Limpa o cache de skins.
     */
    public static void clearCache() {
        // Releases every registered texture before clearing the ids; received byte data is kept,
        // so server skins reload on next request.
        for (class_2960 location : loadedSkins.values()) {
            class_310.method_1551().method_1531().method_4615(location);
        }
        loadedSkins.clear();
    }
}
