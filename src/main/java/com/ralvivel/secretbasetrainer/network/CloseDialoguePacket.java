/*
 * Defines a payload holding one entity id, which encode writes as a fixed four-byte int and decode
 * reads back with readInt.
 */
package com.ralvivel.secretbasetrainer.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Tells that the dialogue of an entity was closed.
 */
public record CloseDialoguePacket(int entityId) implements class_8710 {
    public static final class_8710.class_9154<CloseDialoguePacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_secret_base_trainer", "close_dialogue"));

    /**
     * The codec is typed on the class_9129 buffer, so it can be used only where that buffer type
     * is supplied, unlike the plain ByteBuf codecs in the other payloads.
     */
    public static final class_9139<class_9129, CloseDialoguePacket> STREAM_CODEC =
            new class_9139<>() {
                @Override
                public CloseDialoguePacket decode(class_9129 buf) {
                    // readInt matches the four-byte int write in encode; a variable-length write
                    // there would misalign this read.
                    return new CloseDialoguePacket(buf.readInt());
                }

                @Override
                public void encode(class_9129 buf, CloseDialoguePacket packet) {
                    buf.method_53002(packet.entityId());
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
