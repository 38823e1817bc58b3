// Stand-in for Cobblemon's PokemonStoreManager: one party store per player UUID, kept for the whole process.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import net.minecraft.class_3222;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        return getParty(player.method_5667());
    }

    /** Host API: the party of a player by UUID, created empty on first use. */
    public PlayerPartyStore getParty(UUID playerUuid) {
        return parties.computeIfAbsent(playerUuid, id -> new PlayerPartyStore());
    }

    /** Host API: forgets every party. */
    public void clear() {
        parties.clear();
    }
}
