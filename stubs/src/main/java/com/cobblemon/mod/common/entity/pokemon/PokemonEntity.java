// Stand-in for Cobblemon's PokemonEntity: a sent-out Pokémon in the world, with its owner and battle.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1937;
import net.minecraft.class_4048;

import java.util.UUID;

public class PokemonEntity extends class_1309 {
    public static final class_1299<PokemonEntity> TYPE =
            new class_1299<>((type, world) -> null, class_1311.field_17715, class_4048.method_18384(0.7F, 0.7F));

    private final Pokemon pokemon;
    private final UUID ownerUuid;
    private UUID battleId;

    /** Host API: the entity of {@code pokemon} (set as its entity), owned by a player or, with null, by nobody. */
    public PokemonEntity(class_1937 world, Pokemon pokemon, UUID ownerUuid) {
        super(TYPE, world);
        this.pokemon = pokemon;
        this.ownerUuid = ownerUuid;
        pokemon.setEntity(this);
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public void setBattleId(UUID battleId) {
        this.battleId = battleId;
    }

    /** Tameable.getOwnerUuid: null for wild and NPC Pokémon. */
    public UUID method_6139() {
        return ownerUuid;
    }

    /** Host API: fires LOOT_DROPPED; true when no listener canceled it (the loot itself is not modelled). */
    public boolean dropLoot() {
        return !CobblemonEvents.LOOT_DROPPED.emit(new LootDroppedEvent(this)).isCanceled();
    }

    /** Sent-out Pokémon are not saved with the world. */
    @Override
    public boolean method_31746() {
        return false;
    }
}
