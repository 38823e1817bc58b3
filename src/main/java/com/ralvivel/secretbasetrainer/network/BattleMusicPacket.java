/*
 * Defines a payload that names a battle by UUID and carries a music file name and a stop flag. The
 * codec writes the UUID as two raw 64-bit longs, most significant half first, then the name
 * string, then the boolean, and decoding reads them back in that same order.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Starts or stops the music of a battle.
 * When stop=false, the given music is played for that battle.
 * When stop=true, the music for that battle is stopped.
 */
public record BattleMusicPacket(
    UUID battleId,
    String musicFileName,
    boolean stop
) implements class_8710 {
    public static final class_8710.class_9154<BattleMusicPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon_secret_base_trainer", "battle_music"));

    /**
     * Takes a fixed 16 bytes per UUID, unlike the text UUID in BattleConfigPacket. Decode must
     * read the high half before the low half, because encode writes them in that order.
     */
    private static final class_9139<ByteBuf, UUID> UUID_CODEC = new class_9139<>() {
        @Override
        public UUID decode(ByteBuf buf) {
            long mostSigBits = buf.readLong();
            long leastSigBits = buf.readLong();
            return new UUID(mostSigBits, leastSigBits);
        }

        @Override
        public void encode(ByteBuf buf, UUID value) {
            buf.writeLong(value.getMostSignificantBits());
            buf.writeLong(value.getLeastSignificantBits());
        }
    };

    public static final class_9139<ByteBuf, BattleMusicPacket> STREAM_CODEC = new class_9139<>() {
        @Override
        public BattleMusicPacket decode(ByteBuf buf) {
            // Read order must mirror encode: UUID, then name, then flag.
            UUID battleId = UUID_CODEC.decode(buf);
            String musicFileName = class_9135.field_48554.decode(buf);
            boolean stop = class_9135.field_48547.decode(buf);
            return new BattleMusicPacket(battleId, musicFileName, stop);
        }

        @Override
        public void encode(ByteBuf buf, BattleMusicPacket packet) {
            UUID_CODEC.encode(buf, packet.battleId());
            class_9135.field_48554.encode(buf, packet.musicFileName());
            class_9135.field_48547.encode(buf, packet.stop());
        }
    };

    /**
     * Returns TYPE, whose battle_music path ties this payload to its codec.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
