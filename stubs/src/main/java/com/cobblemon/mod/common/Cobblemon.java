// Stand-in for Cobblemon's Cobblemon object: entry point to party storage and the battle registry.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.battles.BattleRegistry;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final PokemonStoreManager storage = new PokemonStoreManager();

    private Cobblemon() {
    }

    public PokemonStoreManager getStorage() {
        return storage;
    }

    public BattleRegistry getBattleRegistry() {
        return BattleRegistry.INSTANCE;
    }
}
