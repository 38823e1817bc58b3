/*
 * Moves one file's raw bytes, tagged with a battle UUID and a file name. The UUID travels as two
 * longs, the name as a string, then a length and that many bytes. decode checks the length before
 * it allocates anything, so a bad length fails fast with a DecoderException.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record MusicFilePacket(UUID battleId, String fileName, byte[] fileData) implements class_8710 {
    public static final class_8710.class_9154<MusicFilePacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "music_file"));
    /**
     * 10 × 1024 × 1024 bytes. decode rejects any payload above this, so callers must keep fileData
     * at or below it.
     */
    public static final int MAX_MUSIC_SIZE = 10485760;
    /**
     * Writes the most significant long first and then the least significant; decode reads them in
     * that order, 16 bytes in all.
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
    public static final class_9139<ByteBuf, MusicFilePacket> STREAM_CODEC = new class_9139<ByteBuf, MusicFilePacket>() {
        public MusicFilePacket decode(ByteBuf buf) {
            UUID battleId = MusicFilePacket.UUID_CODEC.decode(buf);
            String fileName = class_9135.field_48554.decode(buf);
            int dataLength = class_9135.field_48550.decode(buf);
            // Rejects the length if it is negative, over the limit, or larger than the bytes still
            // left. For example, a declared 20,000,000 fails the limit check, and a declared 500
            // with only 100 readable bytes fails the last test, in both cases before the array is
            // created.
            if (dataLength < 0 || dataLength > MusicFilePacket.MAX_MUSIC_SIZE || dataLength > buf.readableBytes()) {
                throw new DecoderException("Invalid music data length: " + dataLength);
            }
            byte[] fileData = new byte[dataLength];
            buf.readBytes(fileData);
            return new MusicFilePacket(battleId, fileName, fileData);
        }

        public void encode(ByteBuf buf, MusicFilePacket packet) {
            MusicFilePacket.UUID_CODEC.encode(buf, packet.battleId());
            class_9135.field_48554.encode(buf, packet.fileName());
            // The length prefix is the array's length, so the decoder reads exactly the bytes
            // written by the next line.
            class_9135.field_48550.encode(buf, packet.fileData().length);
            buf.writeBytes(packet.fileData());
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
