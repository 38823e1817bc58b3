/*
 * Carries an entity id, a win command string, a onePerPlayer flag and a loss command string as a
 * class_8710 payload. The codec writes them in exactly that order, each through a class_9135 field
 * codec, and decode reads them back in the same order. Reordering one side without the other
 * breaks both.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record UpdateRewardCommandPacket(int entityId, String winCommand, boolean onePerPlayer, String lossCommand) implements class_8710 {
    public static final class_8710.class_9154<UpdateRewardCommandPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "update_reward_command"));
    public static final class_9139<ByteBuf, UpdateRewardCommandPacket> STREAM_CODEC = new class_9139<ByteBuf, UpdateRewardCommandPacket>() {
        @Override
        public UpdateRewardCommandPacket decode(ByteBuf buf) {
            int entityId = class_9135.field_48550.decode(buf);
            String winCommand = class_9135.field_48554.decode(buf);
            // The boolean sits between the two command strings. Decoding it at any other position
            // would misread the bytes of lossCommand as the flag.
            boolean onePerPlayer = class_9135.field_48547.decode(buf);
            String lossCommand = class_9135.field_48554.decode(buf);
            return new UpdateRewardCommandPacket(entityId, winCommand, onePerPlayer, lossCommand);
        }

        @Override
        public void encode(ByteBuf buf, UpdateRewardCommandPacket packet) {
            class_9135.field_48550.encode(buf, packet.entityId());
            class_9135.field_48554.encode(buf, packet.winCommand());
            class_9135.field_48547.encode(buf, packet.onePerPlayer());
            class_9135.field_48554.encode(buf, packet.lossCommand());
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
