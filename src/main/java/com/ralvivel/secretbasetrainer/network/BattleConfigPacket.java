/*
 * Defines a network payload that carries a battle clone's full configuration: numeric id, UUID,
 * battle rules, reward options, saved team pools, music, link requirements, line-of-sight and
 * walking settings. STREAM_CODEC writes and reads the fields in one fixed order, and nothing on
 * the wire labels a field. Decode and encode must therefore change together, field for field, or
 * every later value is misread. Each list is sent as its element count followed by its elements,
 * and the battle format uses a private codec that sends the enum ordinal.
 */
package com.ralvivel.secretbasetrainer.network;

import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Components hold the values exactly as sent, with no range or consistency checks here. For
 * example, savedTeamPoolNames and savedTeamPoolEncoded each carry their own count, so their
 * lengths can differ.
 */
public record BattleConfigPacket(
    int entityId, UUID entityUuid, BattleFormat battleFormat, boolean level50Forced,
    boolean noBagItems, boolean noHeldItems, boolean monotype, boolean noLegendary,
    String battleFormatCustom, int levelLimit, String aiDifficulty, int battleCooldownMinutes,
    boolean oneWinPerPlayer, boolean teamSizeEnabled, int teamSizeLimit, boolean requireRewards,
    String customName, String selectedSkin, int forcedBattleLevel,
    boolean noTera, boolean noDynamax, boolean teraSlotRestrictionEnabled,
    List<Integer> allowedTeraSlots, boolean dynamaxSlotRestrictionEnabled,
    List<Integer> allowedDynamaxSlots, boolean infiniteRewards,
    boolean randomSavedTeamsOnChallenge, boolean coopBattleEnabled,
    List<String> savedTeamPoolNames, List<String> savedTeamPoolEncoded,
    List<String> rematchSavedTeamPoolNames,
    List<String> rematchSavedTeamPoolEncoded, String battleMusic,
    String linkId, List<String> requiredDefeatLinkIds,
    String requiredDefeatsLockedMessage,
    boolean lineOfSightBattleEnabled, int lineOfSightBattleRange,
    boolean randomWalkingEnabled, int randomWalkingRadius
) implements class_8710 {
    /**
     * Payload id in the mod namespace with path battle_config; it must stay distinct from the
     * other payload ids, such as battle_music or dialogue_choice.
     */
    public static final class_8710.class_9154<BattleConfigPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_secret_base_trainer", "battle_config"));

    /**
     * Sends a BattleFormat as its ordinal, so both sides need the enum constants in the same
     * order. Reordering or inserting constants changes what a given number decodes to.
     */
    private static final class_9139<ByteBuf, BattleFormat> BATTLE_FORMAT_CODEC = new class_9139<>() {
        @Override
        public BattleFormat decode(ByteBuf buf) {
            int ordinal = class_9135.field_48550.decode(buf);
            BattleFormat[] formats = BattleFormat.values();
            // An out-of-range ordinal, negative or at least the constant count, falls back to
            // GEN_9_SINGLES instead of throwing. For example, if the enum had 5 constants, an
            // ordinal of 7 would decode as GEN_9_SINGLES.
            return ordinal >= 0 && ordinal < formats.length ? formats[ordinal] : BattleFormat.GEN_9_SINGLES;
        }

        @Override
        public void encode(ByteBuf buf, BattleFormat value) {
            class_9135.field_48550.encode(buf, value.ordinal());
        }
    };

    public static final class_9139<ByteBuf, BattleConfigPacket> STREAM_CODEC = new class_9139<>() {
        @Override
        public BattleConfigPacket decode(ByteBuf buf) {
            int entityId = class_9135.field_48550.decode(buf);
            // The UUID travels in text form. UUID.fromString throws IllegalArgumentException on a
            // malformed string, which aborts the whole decode.
            UUID entityUuid = UUID.fromString(class_9135.field_48554.decode(buf));
            BattleFormat battleFormat = BATTLE_FORMAT_CODEC.decode(buf);
            boolean level50Forced = class_9135.field_48547.decode(buf);
            boolean noBagItems = class_9135.field_48547.decode(buf);
            boolean noHeldItems = class_9135.field_48547.decode(buf);
            boolean monotype = class_9135.field_48547.decode(buf);
            boolean noLegendary = class_9135.field_48547.decode(buf);
            String battleFormatCustom = class_9135.field_48554.decode(buf);
            int levelLimit = class_9135.field_48550.decode(buf);
            String aiDifficulty = class_9135.field_48554.decode(buf);
            int battleCooldownMinutes = class_9135.field_48550.decode(buf);
            boolean oneWinPerPlayer = class_9135.field_48547.decode(buf);
            boolean teamSizeEnabled = class_9135.field_48547.decode(buf);
            int teamSizeLimit = class_9135.field_48550.decode(buf);
            boolean requireRewards = class_9135.field_48547.decode(buf);
            String customName = class_9135.field_48554.decode(buf);
            String selectedSkin = class_9135.field_48554.decode(buf);
            int forcedBattleLevel = class_9135.field_48550.decode(buf);
            boolean noTera = class_9135.field_48547.decode(buf);
            boolean noDynamax = class_9135.field_48547.decode(buf);
            boolean teraSlotRestrictionEnabled = class_9135.field_48547.decode(buf);
            // Count prefix of the tera slot list: the loop reads exactly that many ints, so a
            // count of 0 yields an empty list.
            int teraSlotCount = class_9135.field_48550.decode(buf);
            List<Integer> allowedTeraSlots = new ArrayList<>();
            for (int i = 0; i < teraSlotCount; i++) allowedTeraSlots.add(class_9135.field_48550.decode(buf));
            boolean dynamaxSlotRestrictionEnabled = class_9135.field_48547.decode(buf);
            int dynamaxSlotCount = class_9135.field_48550.decode(buf);
            List<Integer> allowedDynamaxSlots = new ArrayList<>();
            for (int i = 0; i < dynamaxSlotCount; i++) allowedDynamaxSlots.add(class_9135.field_48550.decode(buf));
            boolean infiniteRewards = class_9135.field_48547.decode(buf);
            boolean randomSavedTeamsOnChallenge = class_9135.field_48547.decode(buf);
            boolean coopBattleEnabled = class_9135.field_48547.decode(buf);
            // Team names and encoded teams are read as two separate lists, each preceded by its
            // own count, matching the encoder's two separate size writes.
            int savedTeamNameSize = class_9135.field_48550.decode(buf);
            List<String> savedTeamPoolNames = new ArrayList<>();
            for (int i = 0; i < savedTeamNameSize; i++) savedTeamPoolNames.add(class_9135.field_48554.decode(buf));
            int savedTeamPoolSize = class_9135.field_48550.decode(buf);
            List<String> savedTeamPoolEncoded = new ArrayList<>();
            for (int i = 0; i < savedTeamPoolSize; i++) savedTeamPoolEncoded.add(class_9135.field_48554.decode(buf));
            // The rematch pools repeat the same pattern, names first and then encoded teams, after
            // the regular pools.
            int rematchSavedTeamNameSize = class_9135.field_48550.decode(buf);
            List<String> rematchSavedTeamPoolNames = new ArrayList<>();
            for (int i = 0; i < rematchSavedTeamNameSize; i++) rematchSavedTeamPoolNames.add(class_9135.field_48554.decode(buf));
            int rematchSavedTeamPoolSize = class_9135.field_48550.decode(buf);
            List<String> rematchSavedTeamPoolEncoded = new ArrayList<>();
            for (int i = 0; i < rematchSavedTeamPoolSize; i++) rematchSavedTeamPoolEncoded.add(class_9135.field_48554.decode(buf));
            String battleMusic = class_9135.field_48554.decode(buf);
            String linkId = class_9135.field_48554.decode(buf);
            // The required defeat link ids come after linkId and before the locked message, the
            // same order the encoder writes them.
            int requiredDefeatIdCount = class_9135.field_48550.decode(buf);
            List<String> requiredDefeatLinkIds = new ArrayList<>();
            for (int i = 0; i < requiredDefeatIdCount; i++) requiredDefeatLinkIds.add(class_9135.field_48554.decode(buf));
            String requiredDefeatsLockedMessage = class_9135.field_48554.decode(buf);
            boolean lineOfSightBattleEnabled = class_9135.field_48547.decode(buf);
            int lineOfSightBattleRange = class_9135.field_48550.decode(buf);
            boolean randomWalkingEnabled = class_9135.field_48547.decode(buf);
            int randomWalkingRadius = class_9135.field_48550.decode(buf);
            // Arguments follow the record component order, which here matches the wire read order
            // exactly; keeping the two aligned makes a misplaced field easy to spot.
            return new BattleConfigPacket(
                entityId, entityUuid, battleFormat, level50Forced, noBagItems, noHeldItems,
                monotype, noLegendary, battleFormatCustom, levelLimit, aiDifficulty,
                battleCooldownMinutes, oneWinPerPlayer, teamSizeEnabled, teamSizeLimit, requireRewards,
                customName, selectedSkin, forcedBattleLevel, noTera, noDynamax,
                teraSlotRestrictionEnabled, allowedTeraSlots, dynamaxSlotRestrictionEnabled,
                allowedDynamaxSlots, infiniteRewards, randomSavedTeamsOnChallenge, coopBattleEnabled,
                savedTeamPoolNames, savedTeamPoolEncoded, rematchSavedTeamPoolNames,
                rematchSavedTeamPoolEncoded, battleMusic, linkId, requiredDefeatLinkIds,
                requiredDefeatsLockedMessage,
                lineOfSightBattleEnabled, lineOfSightBattleRange, randomWalkingEnabled, randomWalkingRadius
            );
        }

        @Override
        public void encode(ByteBuf buf, BattleConfigPacket packet) {
            // Writes fields in the same order the decoder reads them, so any field added here
            // needs a matching read at the same position in decode.
            class_9135.field_48550.encode(buf, packet.entityId());
            // Sends the UUID as a string, the form the decoder parses back with UUID.fromString.
            class_9135.field_48554.encode(buf, packet.entityUuid().toString());
            BATTLE_FORMAT_CODEC.encode(buf, packet.battleFormat());
            class_9135.field_48547.encode(buf, packet.level50Forced());
            class_9135.field_48547.encode(buf, packet.noBagItems());
            class_9135.field_48547.encode(buf, packet.noHeldItems());
            class_9135.field_48547.encode(buf, packet.monotype());
            class_9135.field_48547.encode(buf, packet.noLegendary());
            class_9135.field_48554.encode(buf, packet.battleFormatCustom());
            class_9135.field_48550.encode(buf, packet.levelLimit());
            class_9135.field_48554.encode(buf, packet.aiDifficulty());
            class_9135.field_48550.encode(buf, packet.battleCooldownMinutes());
            class_9135.field_48547.encode(buf, packet.oneWinPerPlayer());
            class_9135.field_48547.encode(buf, packet.teamSizeEnabled());
            class_9135.field_48550.encode(buf, packet.teamSizeLimit());
            class_9135.field_48547.encode(buf, packet.requireRewards());
            class_9135.field_48554.encode(buf, packet.customName());
            class_9135.field_48554.encode(buf, packet.selectedSkin());
            class_9135.field_48550.encode(buf, packet.forcedBattleLevel());
            class_9135.field_48547.encode(buf, packet.noTera());
            class_9135.field_48547.encode(buf, packet.noDynamax());
            class_9135.field_48547.encode(buf, packet.teraSlotRestrictionEnabled());
            // Each list writes its size first, then its elements with the same codec the decoder
            // uses for them.
            class_9135.field_48550.encode(buf, packet.allowedTeraSlots().size());
            for (Integer slot : packet.allowedTeraSlots()) class_9135.field_48550.encode(buf, slot);
            class_9135.field_48547.encode(buf, packet.dynamaxSlotRestrictionEnabled());
            class_9135.field_48550.encode(buf, packet.allowedDynamaxSlots().size());
            for (Integer slot : packet.allowedDynamaxSlots()) class_9135.field_48550.encode(buf, slot);
            class_9135.field_48547.encode(buf, packet.infiniteRewards());
            class_9135.field_48547.encode(buf, packet.randomSavedTeamsOnChallenge());
            class_9135.field_48547.encode(buf, packet.coopBattleEnabled());
            class_9135.field_48550.encode(buf, packet.savedTeamPoolNames().size());
            for (String teamName : packet.savedTeamPoolNames()) class_9135.field_48554.encode(buf, teamName);
            class_9135.field_48550.encode(buf, packet.savedTeamPoolEncoded().size());
            for (String encodedTeam : packet.savedTeamPoolEncoded()) class_9135.field_48554.encode(buf, encodedTeam);
            class_9135.field_48550.encode(buf, packet.rematchSavedTeamPoolNames().size());
            for (String teamName : packet.rematchSavedTeamPoolNames()) class_9135.field_48554.encode(buf, teamName);
            class_9135.field_48550.encode(buf, packet.rematchSavedTeamPoolEncoded().size());
            for (String encodedTeam : packet.rematchSavedTeamPoolEncoded()) class_9135.field_48554.encode(buf, encodedTeam);
            class_9135.field_48554.encode(buf, packet.battleMusic());
            class_9135.field_48554.encode(buf, packet.linkId());
            class_9135.field_48550.encode(buf, packet.requiredDefeatLinkIds().size());
            for (String requiredId : packet.requiredDefeatLinkIds()) class_9135.field_48554.encode(buf, requiredId);
            class_9135.field_48554.encode(buf, packet.requiredDefeatsLockedMessage());
            class_9135.field_48547.encode(buf, packet.lineOfSightBattleEnabled());
            class_9135.field_48550.encode(buf, packet.lineOfSightBattleRange());
            class_9135.field_48547.encode(buf, packet.randomWalkingEnabled());
            // Last field written and last read, so nothing follows it in the payload.
            class_9135.field_48550.encode(buf, packet.randomWalkingRadius());
        }
    };

    /**
     * Returns TYPE so the network layer can pair this payload with its registered codec.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
