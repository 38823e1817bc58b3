/*
 * Carries a single entity id as a class_8710 payload identified by "cobblemon_secret_base_trainer"
 * and "start_clone_battle". Its codec writes and reads only that int.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record StartCloneBattlePacket(int entityId) implements class_8710 {
    public static final class_8710.class_9154<StartCloneBattlePacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "start_clone_battle"));
    /**
     * entityId is the only value on the wire, so any added record component would need a different
     * codec rather than this single-field one.
     */
    public static final class_9139<ByteBuf, StartCloneBattlePacket> STREAM_CODEC = class_9139.method_56434(class_9135.field_48550, StartCloneBattlePacket::entityId, StartCloneBattlePacket::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
