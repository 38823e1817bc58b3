/*
 * Carries an entity id, a skin name and the raw skin bytes as a class_8710 payload. Its wire
 * layout matches SyncSkinPacket field for field, with only TYPE differing. The byte array goes out
 * as a length prefix followed by the bytes.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record UploadSkinPacket(int entityId, String skinName, byte[] skinData) implements class_8710 {
    public static final int MAX_SKIN_SIZE = 16384;
    public static final class_8710.class_9154<UploadSkinPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "upload_skin"));
    public static final class_9139<ByteBuf, UploadSkinPacket> STREAM_CODEC = new class_9139<ByteBuf, UploadSkinPacket>() {
        @Override
        public UploadSkinPacket decode(ByteBuf buf) {
            int entityId = class_9135.field_48550.decode(buf);
            String skinName = class_9135.field_48554.decode(buf);
            int length = class_9135.field_48550.decode(buf);
            // A negative length, or one exceeding the remaining readable bytes, throws
            // DecoderException before the array is allocated. For example, a length of 10 with
            // only 6 bytes left throws, while a length of 6 reads exactly those 6 bytes.
            if (length < 0 || length > buf.readableBytes()) {
                throw new DecoderException("Invalid skin data length: " + length);
            }
            byte[] data = new byte[length];
            buf.readBytes(data);
            return new UploadSkinPacket(entityId, skinName, data);
        }

        @Override
        public void encode(ByteBuf buf, UploadSkinPacket packet) {
            class_9135.field_48550.encode(buf, packet.entityId());
            class_9135.field_48554.encode(buf, packet.skinName());
            class_9135.field_48550.encode(buf, packet.skinData().length);
            buf.writeBytes(packet.skinData());
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
