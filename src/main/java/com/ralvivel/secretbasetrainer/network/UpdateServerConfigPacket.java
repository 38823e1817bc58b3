/*
 * Carries four settings as a class_8710 payload with no entity id: cloneBattleXpMultiplier as a
 * double, stuckBattleTimeoutEnabled, stuckBattleTimeoutSeconds and adminsCanEditOtherClones. The
 * codec encodes and decodes them in that fixed order using class_9135 field codecs, so any new
 * field must be added at the same position on both sides.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record UpdateServerConfigPacket(double cloneBattleXpMultiplier, boolean stuckBattleTimeoutEnabled, int stuckBattleTimeoutSeconds, boolean adminsCanEditOtherClones) implements class_8710 {
    public static final class_8710.class_9154<UpdateServerConfigPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "update_server_config"));
    public static final class_9139<ByteBuf, UpdateServerConfigPacket> STREAM_CODEC = new class_9139<ByteBuf, UpdateServerConfigPacket>() {
        @Override
        public UpdateServerConfigPacket decode(ByteBuf buf) {
            // The double is decoded with class_9135.field_48553 and must stay first, because
            // encode writes it first.
            double cloneBattleXpMultiplier = class_9135.field_48553.decode(buf);
            boolean stuckBattleTimeoutEnabled = class_9135.field_48547.decode(buf);
            // stuckBattleTimeoutSeconds is sent even when stuckBattleTimeoutEnabled is false, so
            // the set of fields on the wire never depends on the flag.
            int stuckBattleTimeoutSeconds = class_9135.field_48550.decode(buf);
            boolean adminsCanEditOtherClones = class_9135.field_48547.decode(buf);
            return new UpdateServerConfigPacket(cloneBattleXpMultiplier, stuckBattleTimeoutEnabled, stuckBattleTimeoutSeconds, adminsCanEditOtherClones);
        }

        @Override
        public void encode(ByteBuf buf, UpdateServerConfigPacket packet) {
            class_9135.field_48553.encode(buf, packet.cloneBattleXpMultiplier());
            class_9135.field_48547.encode(buf, packet.stuckBattleTimeoutEnabled());
            class_9135.field_48550.encode(buf, packet.stuckBattleTimeoutSeconds());
            class_9135.field_48547.encode(buf, packet.adminsCanEditOtherClones());
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
