/*
 * Keeps, for each player UUID, the set of link ids that player has defeated, and persists it
 * through the class_18 base. get fetches the shared instance from the storage reached through the
 * server; FACTORY either builds an empty store or rebuilds one with load. Every id passed to a
 * query or mutator is run through CloneLinkUtils.normalizeLinkId first, so stored ids and
 * looked-up ids compare in the same cleaned form. Mutators call method_80 only when the map
 * actually changes. method_75 writes the same Players/DefeatedLinkIds layout that load reads.
 */
package com.ralvivel.secretbasetrainer.progression;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_26;
import net.minecraft.class_4284;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class CloneLinkProgressSavedData extends class_18 {
    private static final String DATA_NAME = "battle_clone_link_progress";
    private static final class_18.class_8645<CloneLinkProgressSavedData> FACTORY = new class_18.class_8645<>(
        CloneLinkProgressSavedData::new,
        CloneLinkProgressSavedData::load,
        class_4284.field_19212
    );

    /**
     * Sets here are never empty: load skips players with no valid ids, grant only adds non-blank
     * ids, and revoke drops a player whose set becomes empty.
     */
    private final Map<UUID, Set<String>> defeatedLinkIdsByPlayer;

    public CloneLinkProgressSavedData() {
        this.defeatedLinkIdsByPlayer = new HashMap<>();
    }

    public static CloneLinkProgressSavedData get(MinecraftServer server) {
        class_26 storage = server.method_30002().method_17983();
        return storage.method_17924(FACTORY, DATA_NAME);
    }

    private static CloneLinkProgressSavedData load(class_2487 tag, class_7225.class_7874 registries) {
        CloneLinkProgressSavedData data = new CloneLinkProgressSavedData();

        class_2499 playersTag = tag.method_10554("Players", 10);
        for (int i = 0; i < playersTag.size(); i++) {
            class_2487 playerTag = playersTag.method_10602(i);
            // An entry without a Player UUID is skipped; the rest of the list still loads.
            if (!playerTag.method_25928("Player")) {
                continue;
            }

            UUID playerId = playerTag.method_25926("Player");
            class_2499 idsTag = playerTag.method_10554("DefeatedLinkIds", 8);
            // Saved ids are normalized again on load, so blank results are dropped and ids that
            // clean to the same form collapse into one, in first-seen order.
            LinkedHashSet<String> normalizedIds = new LinkedHashSet<>();
            for (int j = 0; j < idsTag.size(); j++) {
                String linkId = CloneLinkUtils.normalizeLinkId(idsTag.method_10608(j));
                if (!linkId.isBlank()) {
                    normalizedIds.add(linkId);
                }
            }

            if (!normalizedIds.isEmpty()) {
                data.defeatedLinkIdsByPlayer.put(playerId, normalizedIds);
            }
        }

        return data;
    }

    public boolean hasDefeatedLinkId(UUID playerUuid, String linkId) {
        String normalized = CloneLinkUtils.normalizeLinkId(linkId);
        // A null player or an id that normalizes to blank never matches; an unknown player is
        // checked against an empty set.
        if (playerUuid == null || normalized.isBlank()) {
            return false;
        }

        return this.defeatedLinkIdsByPlayer.getOrDefault(playerUuid, Set.of()).contains(normalized);
    }

    public List<String> getMissingRequiredIds(UUID playerUuid, List<String> requiredIds) {
        if (playerUuid == null || requiredIds == null || requiredIds.isEmpty()) {
            return List.of();
        }

        Set<String> defeated = this.defeatedLinkIdsByPlayer.getOrDefault(playerUuid, Set.of());
        List<String> missing = new ArrayList<>();
        for (String requiredId : requiredIds) {
            String normalized = CloneLinkUtils.normalizeLinkId(requiredId);
            if (normalized.isBlank()) {
                continue;
            }
            if (!defeated.contains(normalized)) {
                missing.add(normalized);
            }
        }

        // Example: required ["Gym A", "gym_a", "x"] with defeated {"x"} normalizes to gym_a,
        // gym_a, x. Here x is found and gym_a is missing twice, which the LinkedHashSet collapses
        // to ["gym_a"].
        return List.copyOf(new LinkedHashSet<>(missing));
    }

    public List<String> getDefeatedLinkIds(UUID playerUuid) {
        if (playerUuid == null) {
            return List.of();
        }

        // Sorted alphabetically into an unmodifiable list; a player with no record gets an empty
        // list.
        return this.defeatedLinkIdsByPlayer.getOrDefault(playerUuid, Set.of()).stream()
            .sorted()
            .toList();
    }

    public boolean grant(UUID playerUuid, String linkId) {
        String normalized = CloneLinkUtils.normalizeLinkId(linkId);
        if (playerUuid == null || normalized.isBlank()) {
            return false;
        }

        // computeIfAbsent creates the set on a player's first grant. add returns false for an id
        // already held, so a repeated grant returns false and skips method_80.
        boolean changed = this.defeatedLinkIdsByPlayer
            .computeIfAbsent(playerUuid, ignored -> new LinkedHashSet<>())
            .add(normalized);

        if (changed) {
            this.method_80();
        }
        return changed;
    }

    public boolean revoke(UUID playerUuid, String linkId) {
        String normalized = CloneLinkUtils.normalizeLinkId(linkId);
        if (playerUuid == null || normalized.isBlank()) {
            return false;
        }

        Set<String> linkIds = this.defeatedLinkIdsByPlayer.get(playerUuid);
        if (linkIds == null) {
            return false;
        }

        boolean changed = linkIds.remove(normalized);
        if (linkIds.isEmpty()) {
            this.defeatedLinkIdsByPlayer.remove(playerUuid);
        }

        if (changed) {
            this.method_80();
        }
        return changed;
    }

    public boolean reset(UUID playerUuid) {
        if (playerUuid == null) {
            return false;
        }

        // True only when the player had an entry; resetting an absent player changes nothing.
        boolean removed = this.defeatedLinkIdsByPlayer.remove(playerUuid) != null;
        if (removed) {
            this.method_80();
        }
        return removed;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 playersTag = new class_2499();
        // Players are ordered by UUID string and each player's ids alphabetically, so the same
        // progress always produces the same tag regardless of HashMap order.
        this.defeatedLinkIdsByPlayer.entrySet().stream()
            .sorted(Map.Entry.comparingByKey(Comparator.comparing(UUID::toString)))
            .forEach(entry -> {
                if (entry.getValue() == null || entry.getValue().isEmpty()) {
                    return;
                }

                class_2487 playerTag = new class_2487();
                playerTag.method_25927("Player", entry.getKey());

                class_2499 idsTag = new class_2499();
                entry.getValue().stream()
                    .sorted()
                    .forEach(id -> idsTag.add(class_2519.method_23256(id)));
                playerTag.method_10566("DefeatedLinkIds", idsTag);
                playersTag.add(playerTag);
            });

        tag.method_10566("Players", playersTag);
        return tag;
    }
}
