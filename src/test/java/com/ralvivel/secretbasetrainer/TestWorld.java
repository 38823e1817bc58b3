package com.ralvivel.secretbasetrainer;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.registry.ModContent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import standin.Host;

/** Starts the stand-in host on an empty world and gives players a party, as a test needs them. */
public final class TestWorld {
    private TestWorld() {}

    /** A fresh server on an empty world, with no parties and no clone file entries. */
    public static Host fresh() throws IOException {
        // A host left running by an earlier test is stopped before its world is deleted.
        if (Host.current() != null) {
            Host.current().stop();
        }
        // Removes the world and the saved clone entries, so nothing from an earlier test carries
        // over.
        for (Path path : new Path[] {Path.of("world"), Path.of("config", "cobblemon_secret_base_trainer", "battle_clones.json")}) {
            if (Files.exists(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    // Files.walk lists a directory before its children. Reverse order deletes the
                    // children first, so each directory is empty when its turn comes.
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
        // Parties are cleared too, so joining players start with only the species given to
        // trainer().
        Cobblemon.INSTANCE.getStorage().clear();
        return Host.start();
    }

    /** Joins a player whose party holds the given species at the given level. */
    public static class_3222 trainer(Host host, String name, int permissionLevel, int level, String... species) {
        class_3222 player = host.join(name, permissionLevel);
        for (String id : species) {
            Pokemon pokemon = new Pokemon();
            pokemon.setSpecies(PokemonSpecies.INSTANCE.getByName(id));
            pokemon.setLevel(level);
            // Healed after the level is set, so the Pokémon starts at full health.
            pokemon.heal();
            Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
        }
        return player;
    }

    /** The player uses a Battle Clone item (optionally one carrying copied settings) and gets the clone placed. */
    public static BattleCloneEntity place(Host host, class_3222 player, class_1799 item) {
        // The item goes in the main hand because useItem uses that hand.
        player.method_6122(class_1268.field_5808, item);
        host.useItem(player, class_1268.field_5808);
        // Returns the last clone in the world's list, or null if using the item placed none.
        return host.world().getEntities().stream()
            .filter(e -> e instanceof BattleCloneEntity).map(e -> (BattleCloneEntity) e)
            .reduce((first, second) -> second).orElse(null);
    }

    /** Configures a clone as the config screen would: the given format, level limit, co-op and link settings. */
    public static void configure(BattleCloneEntity clone, BattleFormat format, int levelLimit, boolean coop,
                                 String linkId, List<String> requiredLinkIds) {
        // The arguments follow configure's order: team size 6, "normal" AI difficulty, and ranges
        // of 8 for line of sight and random walking.
        clone.configure(format, false, false, false, false, false, "", levelLimit, "normal", false, false, 6,
            false, "", "", 0, false, false, false, List.of(), false, List.of(), false, false, coop, "", linkId,
            requiredLinkIds, "", false, 8, false, 8);
    }

    /** The payload comes from this player's own client, not the local one: over the wire to the server's receiver. */
    public static void sendAs(Host host, class_3222 player, class_8710 payload) {
        // The payload is encoded with the registered client-to-server codec and dispatched as if
        // this player's client sent it.
        ServerPlayNetworking.receive(PayloadTypeRegistry.playC2S().transmit(payload), host.server(), player);
    }

    public static class_1799 cloneItem() {
        return new class_1799(ModContent.BATTLE_CLONE_ITEM.get());
    }
}
