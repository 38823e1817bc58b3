/*
 * Carries an entity id, a skin name and raw skin bytes as a class_8710 payload. The hand-written
 * codec writes the byte array's length before the bytes, so the reader knows how many to take.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncSkinPacket(int entityId, String skinName, byte[] skinData) implements class_8710 {
    public static final class_8710.class_9154<SyncSkinPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "sync_skin"));
    public static final class_9139<ByteBuf, SyncSkinPacket> STREAM_CODEC = new class_9139<ByteBuf, SyncSkinPacket>() {
        @Override
        public SyncSkinPacket decode(ByteBuf buf) {
            int entityId = class_9135.field_48550.decode(buf);
            String skinName = class_9135.field_48554.decode(buf);
            int length = class_9135.field_48550.decode(buf);
            // Rejects a negative length, or one larger than what is left in the buffer, before
            // allocating. For example, a length of 500 with 200 readable bytes throws instead of
            // creating a 500-byte array, and a length of 0 gives an empty array.
            if (length < 0 || length > buf.readableBytes()) {
                throw new DecoderException("Invalid skin data length: " + length);
            }
            byte[] data = new byte[length];
            buf.readBytes(data);
            return new SyncSkinPacket(entityId, skinName, data);
        }

        @Override
        public void encode(ByteBuf buf, SyncSkinPacket packet) {
            class_9135.field_48550.encode(buf, packet.entityId());
            class_9135.field_48554.encode(buf, packet.skinName());
            // The length goes out through the same codec decode uses to read it, and it must
            // precede the bytes.
            class_9135.field_48550.encode(buf, packet.skinData().length);
            buf.writeBytes(packet.skinData());
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
