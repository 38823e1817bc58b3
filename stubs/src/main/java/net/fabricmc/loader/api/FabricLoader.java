// Stand-in for Fabric Loader's FabricLoader: the game directory is the working directory; the host tells it which mods are loaded.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> loadedMods = ConcurrentHashMap.newKeySet();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** {@code <working dir>/config}, so that relative {@code config/...} paths name the same files. */
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath().normalize();
    }

    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    /** As in Fabric: the {@code fabric.development} system property. */
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    /** Host side: records a mod id found in a fabric.mod.json (or one its mods depend on). */
    public void addLoadedMod(String id) {
        loadedMods.add(id);
    }
}
