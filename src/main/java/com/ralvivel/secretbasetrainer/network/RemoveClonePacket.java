/*
 * Carries one entity id through a single-field composite codec.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RemoveClonePacket(int entityId) implements class_8710 {
    public static final class_8710.class_9154<RemoveClonePacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "remove_clone"));
    /**
     * The same field_48550 codec encodes and decodes the id, so both ends agree on its layout.
     */
    public static final class_9139<ByteBuf, RemoveClonePacket> STREAM_CODEC = class_9139.method_56434(class_9135.field_48550, RemoveClonePacket::entityId, RemoveClonePacket::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
