/*
 * Defines a payload with three values, an entity id, a dialogue step index and an option index,
 * each sent as a fixed four-byte int.
 */
package com.ralvivel.secretbasetrainer.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Carries the option chosen at a dialogue step.
 */
public record DialogueChoicePacket(int entityId, int stepIndex, int optionIndex) implements class_8710 {
    public static final class_8710.class_9154<DialogueChoicePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_secret_base_trainer", "dialogue_choice"));

    public static final class_9139<class_9129, DialogueChoicePacket> STREAM_CODEC =
            new class_9139<>() {
                @Override
                public DialogueChoicePacket decode(class_9129 buf) {
                    // Java evaluates constructor arguments left to right, so the three reads fill
                    // entityId, stepIndex and optionIndex in the order encode writes them.
                    // Swapping two writes in encode would silently swap the decoded values.
                    return new DialogueChoicePacket(buf.readInt(), buf.readInt(), buf.readInt());
                }

                @Override
                public void encode(class_9129 buf, DialogueChoicePacket packet) {
                    buf.method_53002(packet.entityId());
                    buf.method_53002(packet.stepIndex());
                    buf.method_53002(packet.optionIndex());
                }
            };

    /**
     * Returns TYPE, whose dialogue_choice path links this payload to its codec.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
