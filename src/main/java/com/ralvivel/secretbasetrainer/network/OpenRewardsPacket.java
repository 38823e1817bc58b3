/*
 * Carries one entity id, written and read by hand with the same int codec.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenRewardsPacket(int entityId) implements class_8710 {
    public static final class_8710.class_9154<OpenRewardsPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "open_rewards"));
    public static final class_9139<ByteBuf, OpenRewardsPacket> STREAM_CODEC = new class_9139<ByteBuf, OpenRewardsPacket>() {
        public OpenRewardsPacket decode(ByteBuf buf) {
            // field_48550 is used both here and in encode, so the id's wire form stays consistent
            // between the two.
            int entityId = class_9135.field_48550.decode(buf);
            return new OpenRewardsPacket(entityId);
        }

        public void encode(ByteBuf buf, OpenRewardsPacket packet) {
            class_9135.field_48550.encode(buf, packet.entityId());
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
