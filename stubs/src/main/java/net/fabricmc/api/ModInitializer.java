// Stand-in for Fabric Loader's ModInitializer: the "main" entrypoint, run once when the game loads the mod.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
