/*
 * Sends one step of a dialogue for an entity: the id, a name, the step index and total, the line
 * text, and two string lists for option texts and option species ids. encode writes each list as a
 * count followed by its strings, and decode reads everything back in that same order.
 */
package com.ralvivel.secretbasetrainer.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenDialoguePacket(int entityId, String cloneName, int stepIndex, int totalSteps, String lineText, List<String> optionTexts, List<String> optionPokemonSpeciesIds) implements class_8710 {
    public static final class_8710.class_9154<OpenDialoguePacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "open_dialogue"));
    public static final class_9139<class_9129, OpenDialoguePacket> STREAM_CODEC = new class_9139<class_9129, OpenDialoguePacket>() {
        public OpenDialoguePacket decode(class_9129 buf) {
            int entityId = buf.readInt();
            String cloneName = class_9135.field_48554.decode(buf);
            // stepIndex and totalSteps travel as plain ints, and nothing here checks that one is
            // below the other.
            int stepIndex = buf.readInt();
            int totalSteps = buf.readInt();
            String lineText = class_9135.field_48554.decode(buf);
            // A zero or negative option count skips the loop and leaves the list empty.
            int optionCount = buf.readInt();
            List<String> optionTexts = new ArrayList();

            for(int i = 0; i < optionCount; ++i) {
                optionTexts.add(class_9135.field_48554.decode(buf));
            }

            // The species list has its own count, so on the wire it need not be the same length as
            // the option texts.
            int optionSpeciesCount = buf.readInt();
            List<String> optionPokemonSpeciesIds = new ArrayList();

            for(int i = 0; i < optionSpeciesCount; ++i) {
                optionPokemonSpeciesIds.add(class_9135.field_48554.decode(buf));
            }

            return new OpenDialoguePacket(entityId, cloneName, stepIndex, totalSteps, lineText, optionTexts, optionPokemonSpeciesIds);
        }

        public void encode(class_9129 buf, OpenDialoguePacket packet) {
            buf.method_53002(packet.entityId());
            class_9135.field_48554.encode(buf, packet.cloneName());
            buf.method_53002(packet.stepIndex());
            buf.method_53002(packet.totalSteps());
            class_9135.field_48554.encode(buf, packet.lineText());
            // The option count is written from the list size right before its strings, matching
            // the read of optionCount in decode.
            buf.method_53002(packet.optionTexts().size());

            for(String option : packet.optionTexts()) {
                class_9135.field_48554.encode(buf, option);
            }

            buf.method_53002(packet.optionPokemonSpeciesIds().size());

            // Options without a species are sent as an empty string
            for(String speciesId : packet.optionPokemonSpeciesIds()) {
                // Because nulls are swapped out here, decode never produces a null entry in
                // optionPokemonSpeciesIds.
                class_9135.field_48554.encode(buf, speciesId == null ? "" : speciesId);
            }

        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
