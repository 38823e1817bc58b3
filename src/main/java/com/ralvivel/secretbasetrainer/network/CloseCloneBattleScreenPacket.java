/*
 * Defines a payload whose only content is an entity id. Its codec is a one-field composite that
 * reads and writes the id with an int codec and rebuilds the record through its constructor.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CloseCloneBattleScreenPacket(int entityId) implements class_8710 {
    public static final class_8710.class_9154<CloseCloneBattleScreenPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_secret_base_trainer", "close_clone_battle_screen"));

    /**
     * The accessor supplies the value on encode and the constructor takes it on decode, so the
     * wire holds just that one int.
     */
    public static final class_9139<ByteBuf, CloseCloneBattleScreenPacket> STREAM_CODEC =
            class_9139.method_56434(class_9135.field_48550, CloseCloneBattleScreenPacket::entityId, CloseCloneBattleScreenPacket::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
