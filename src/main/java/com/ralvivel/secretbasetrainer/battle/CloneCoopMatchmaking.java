/*
 * Pairs players who want to fight the same battle clone: a player toggles into a waiting queue
 * keyed by their UUID, and the next player who toggles on that clone is matched with them instead
 * of being queued. Each waiting entry records the clone's UUID, its dimension and the join time.
 * Stale entries are purged before every toggle and whenever cleanupStaleEntries is called from
 * elsewhere. Both the purge and the partner search look the clone up again through the server, so
 * an entry only leads to a match while that clone is still configured, open to co-op and not
 * already battling.
 */
package com.ralvivel.secretbasetrainer.battle;

import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class CloneCoopMatchmaking {
    /**
     * An entry older than 15,000 ms is purged; getQueueTimeoutSeconds reports this to players as
     * 15 seconds.
     */
    private static final long MAX_WAIT_TIME_MS = 15_000L;
    /**
     * Holds at most one entry per player UUID; a concurrent map lets findMatchingPartner and the
     * cleanup remove entries while iterating without a ConcurrentModificationException.
     */
    private static final Map<UUID, QueueEntry> WAITING_PLAYERS = new ConcurrentHashMap<>();

    private CloneCoopMatchmaking() {
    }

    public enum QueueState {
        QUEUED,
        LEFT_QUEUE,
        MATCHED
    }

    /**
     * partner is null unless state is MATCHED.
     */
    public record ToggleResult(QueueState state, class_3222 partner) {
        public static ToggleResult queued() {
            return new ToggleResult(QueueState.QUEUED, null);
        }

        public static ToggleResult leftQueue() {
            return new ToggleResult(QueueState.LEFT_QUEUE, null);
        }

        public static ToggleResult matched(class_3222 partner) {
            return new ToggleResult(QueueState.MATCHED, partner);
        }
    }

    public static int getQueueTimeoutSeconds() {
        return (int) (MAX_WAIT_TIME_MS / 1000L);
    }

    public static ToggleResult toggleQueue(class_3222 player, BattleCloneEntity clone) {
        // Purging first drops partners who went offline, timed out or whose clone became
        // unavailable, and tells them, before any matching is tried.
        cleanupStaleEntries(player.field_13995);

        QueueEntry currentEntry = WAITING_PLAYERS.get(player.method_5667());
        // Toggling again on the same clone (same UUID and dimension) takes the player out of the
        // queue.
        if (currentEntry != null && currentEntry.matchesClone(clone)) {
            WAITING_PLAYERS.remove(player.method_5667());
            return ToggleResult.leftQueue();
        }

        // Any entry for a different clone is dropped, so a player waits for at most one clone at a
        // time.
        WAITING_PLAYERS.remove(player.method_5667());

        class_3222 partner = findMatchingPartner(player, clone);
        // After a match neither player is queued: the partner's entry is removed here and the
        // caller's entry was never added.
        if (partner != null) {
            WAITING_PLAYERS.remove(partner.method_5667());
            return ToggleResult.matched(partner);
        }

        // The join time is taken now, so re-queuing restarts the full 15 second wait.
        WAITING_PLAYERS.put(player.method_5667(), QueueEntry.from(player, clone));
        return ToggleResult.queued();
    }

    /**
     * Reads the map without purging, so an entry past its timeout still counts until the next
     * cleanup runs.
     */
    public static boolean isQueuedForClone(class_3222 player, BattleCloneEntity clone) {
        if (player == null || clone == null) {
            return false;
        }

        QueueEntry entry = WAITING_PLAYERS.get(player.method_5667());
        return entry != null && entry.matchesClone(clone);
    }

    public static boolean leaveQueue(class_3222 player) {
        if (player == null) {
            return false;
        }

        return WAITING_PLAYERS.remove(player.method_5667()) != null;
    }

    public static void cleanupStaleEntries(MinecraftServer server) {
        if (server == null) {
            return;
        }

        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, QueueEntry>> iterator = WAITING_PLAYERS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, QueueEntry> mapEntry = iterator.next();
            QueueEntry entry = mapEntry.getValue();
            class_3222 player = server.method_3760().method_14602(entry.playerId);

            // Entries for players that can't be found or fail either status check are dropped
            // without a message; the timeout and unavailable cases below do send one.
            if (player == null || player.method_31481() || !player.method_5805()) {
                iterator.remove();
                continue;
            }

            // Strictly greater: an entry joined at t=0 is still queued at 15,000 ms and removed at
            // 15,001.
            if (now - entry.joinTime > MAX_WAIT_TIME_MS) {
                player.method_43496(
                        class_2561.method_43469(
                                "message.cobblemon-secret-base-trainer.coop.timeout",
                                new Object[]{getQueueTimeoutSeconds()}
                        ).method_27692(class_124.field_1061)
                );
                iterator.remove();
                continue;
            }

            if (!entry.isCloneAvailable(server)) {
                player.method_43496(class_2561.method_43471("message.cobblemon-secret-base-trainer.coop.unavailable"));
                iterator.remove();
            }
        }
    }

    /**
     * Returns the first valid entry in the map's iteration order, which is hash order rather than
     * join order. Invalid entries met along the way are removed, so the scan also prunes the
     * queue, but unlike cleanupStaleEntries it sends no message.
     */
    private static class_3222 findMatchingPartner(class_3222 player, BattleCloneEntity clone) {
        for (QueueEntry entry : WAITING_PLAYERS.values()) {
            if (entry.playerId.equals(player.method_5667())) {
                continue;
            }

            if (!entry.matchesClone(clone)) {
                continue;
            }

            class_3222 partner = player.field_13995.method_3760().method_14602(entry.playerId);
            if (partner == null || partner.method_31481() || !partner.method_5805()) {
                WAITING_PLAYERS.remove(entry.playerId);
                continue;
            }

            if (!entry.isCloneAvailable(player.field_13995)) {
                WAITING_PLAYERS.remove(entry.playerId);
                continue;
            }

            return partner;
        }

        return null;
    }

    private static final class QueueEntry {
        private final UUID playerId;
        private final UUID cloneUuid;
        private final class_5321<class_1937> cloneDimension;
        private final long joinTime;

        private QueueEntry(UUID playerId, UUID cloneUuid, class_5321<class_1937> cloneDimension, long joinTime) {
            this.playerId = playerId;
            this.cloneUuid = cloneUuid;
            this.cloneDimension = cloneDimension;
            this.joinTime = joinTime;
        }

        private static QueueEntry from(class_3222 player, BattleCloneEntity clone) {
            return new QueueEntry(
                    player.method_5667(),
                    clone.method_5667(),
                    clone.method_37908().method_27983(),
                    System.currentTimeMillis()
            );
        }

        /**
         * Both the UUID and the dimension must match; a null clone never matches.
         */
        private boolean matchesClone(BattleCloneEntity clone) {
            return clone != null
                    && cloneUuid.equals(clone.method_5667())
                    && cloneDimension.equals(clone.method_37908().method_27983());
        }

        /**
         * Returns false when the dimension's level or the entity can't be found, or when the
         * entity is not a BattleCloneEntity.
         */
        private boolean isCloneAvailable(MinecraftServer server) {
            class_3218 level = server.method_3847(cloneDimension);
            if (level == null) {
                return false;
            }

            class_1297 entity = level.method_14190(cloneUuid);
            if (entity instanceof BattleCloneEntity clone) {
                return clone.isConfigured()
                        && clone.isCoopBattleEnabled()
                        && !clone.hasActiveBattle();
            }

            return false;
        }
    }
}
