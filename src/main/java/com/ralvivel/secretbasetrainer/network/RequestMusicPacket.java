/*
 * Sends a battle UUID and a file name. The UUID is written as two longs by a private codec, and
 * the name as a string after it.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RequestMusicPacket(UUID battleId, String fileName) implements class_8710 {
    public static final class_8710.class_9154<RequestMusicPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "request_music"));
    /**
     * The most significant long goes first, then the least significant, for 16 bytes in all. This
     * is the same layout MusicFilePacket uses for its battle id.
     */
    private static final class_9139<ByteBuf, UUID> UUID_CODEC = new class_9139<ByteBuf, UUID>() {
        public UUID decode(ByteBuf buf) {
            long mostSigBits = buf.readLong();
            long leastSigBits = buf.readLong();
            return new UUID(mostSigBits, leastSigBits);
        }

        public void encode(ByteBuf buf, UUID value) {
            buf.writeLong(value.getMostSignificantBits());
            buf.writeLong(value.getLeastSignificantBits());
        }
    };
    public static final class_9139<ByteBuf, RequestMusicPacket> STREAM_CODEC = new class_9139<ByteBuf, RequestMusicPacket>() {
        public RequestMusicPacket decode(ByteBuf buf) {
            UUID battleId = RequestMusicPacket.UUID_CODEC.decode(buf);
            // The name is read only after the full 16 UUID bytes, which matches the write order in
            // encode.
            String fileName = class_9135.field_48554.decode(buf);
            return new RequestMusicPacket(battleId, fileName);
        }

        public void encode(ByteBuf buf, RequestMusicPacket packet) {
            RequestMusicPacket.UUID_CODEC.encode(buf, packet.battleId());
            class_9135.field_48554.encode(buf, packet.fileName());
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
