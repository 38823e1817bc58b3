/*
 * Sends an entity id, a name, a format name and a flag, through a codec built from
 * codec-and-accessor pairs and the record constructor.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenCloneBattleScreenPacket(int entityId, String cloneName, String battleFormatName, boolean queuedForCoop) implements class_8710 {
    public static final class_8710.class_9154<OpenCloneBattleScreenPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "open_clone_battle_screen"));
    /**
     * Pairs are written in the listed order, and the constructor reference receives the decoded
     * values in that same order, so the pairs must follow the component order int, String, String,
     * boolean.
     */
    public static final class_9139<ByteBuf, OpenCloneBattleScreenPacket> STREAM_CODEC = class_9139.method_56905(class_9135.field_48550, OpenCloneBattleScreenPacket::entityId, class_9135.field_48554, OpenCloneBattleScreenPacket::cloneName, class_9135.field_48554, OpenCloneBattleScreenPacket::battleFormatName, class_9135.field_48547, OpenCloneBattleScreenPacket::queuedForCoop, OpenCloneBattleScreenPacket::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
