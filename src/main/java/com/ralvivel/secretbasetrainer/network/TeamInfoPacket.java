/*
 * Sends an entity id together with a list of per-Pokémon summaries as a class_8710 payload. The
 * codec writes the id and the list size as ints, then each PokemonSummary in list order through
 * its own write method. Decode reads the count and calls PokemonSummary.read that many times, so
 * the two methods must keep the same field order.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TeamInfoPacket(int entityId, List<PokemonSummary> team) implements class_8710 {
    public static final class_8710.class_9154<TeamInfoPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "team_info"));
    public static final class_9139<class_9129, TeamInfoPacket> STREAM_CODEC = new class_9139<class_9129, TeamInfoPacket>() {
        @Override
        public TeamInfoPacket decode(class_9129 buf) {
            int entityId = buf.readInt();
            // A count of 0 or below skips the loop and yields an empty team, while a count of 3
            // reads three summaries in sequence from the same buffer.
            int size = buf.readInt();
            List<PokemonSummary> team = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                team.add(PokemonSummary.read(buf));
            }
            return new TeamInfoPacket(entityId, team);
        }

        @Override
        public void encode(class_9129 buf, TeamInfoPacket packet) {
            buf.method_53002(packet.entityId);
            buf.method_53002(packet.team.size());
            for (PokemonSummary summary : packet.team) {
                summary.write(buf);
            }
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Holds display data for one team member. read and write use the same order, with strings
     * going through class_9135.field_48554 and the level as a plain int between nickname and
     * primaryType.
     */
    public record PokemonSummary(String species, String nickname, int level, String primaryType, String secondaryType, String heldItem, String ability) {
        /**
         * Takes a ByteBuf, so the codec can pass its class_9129 buffer straight in.
         */
        public static PokemonSummary read(ByteBuf buf) {
            String species = class_9135.field_48554.decode(buf);
            String nickname = class_9135.field_48554.decode(buf);
            int level = buf.readInt();
            String primaryType = class_9135.field_48554.decode(buf);
            String secondaryType = class_9135.field_48554.decode(buf);
            String heldItem = class_9135.field_48554.decode(buf);
            String ability = class_9135.field_48554.decode(buf);
            return new PokemonSummary(species, nickname, level, primaryType, secondaryType, heldItem, ability);
        }

        public void write(ByteBuf buf) {
            class_9135.field_48554.encode(buf, species);
            class_9135.field_48554.encode(buf, nickname);
            buf.writeInt(level);
            class_9135.field_48554.encode(buf, primaryType);
            class_9135.field_48554.encode(buf, secondaryType);
            class_9135.field_48554.encode(buf, heldItem);
            class_9135.field_48554.encode(buf, ability);
        }
    }
}
