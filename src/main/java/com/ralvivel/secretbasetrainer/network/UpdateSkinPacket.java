/*
 * Carries an entity id and a selectedSkin name as a class_8710 payload. The codec writes the int
 * with class_9135.field_48550 and then the string with class_9135.field_48554, and decode reads
 * them in that order.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record UpdateSkinPacket(int entityId, String selectedSkin) implements class_8710 {
    public static final class_8710.class_9154<UpdateSkinPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "update_skin"));
    public static final class_9139<ByteBuf, UpdateSkinPacket> STREAM_CODEC = new class_9139<ByteBuf, UpdateSkinPacket>() {
        @Override
        public UpdateSkinPacket decode(ByteBuf buf) {
            int entityId = class_9135.field_48550.decode(buf);
            // Only the name travels here, unlike UploadSkinPacket and SyncSkinPacket, which also
            // carry the skin bytes.
            String selectedSkin = class_9135.field_48554.decode(buf);
            return new UpdateSkinPacket(entityId, selectedSkin);
        }

        @Override
        public void encode(ByteBuf buf, UpdateSkinPacket packet) {
            class_9135.field_48550.encode(buf, packet.entityId());
            class_9135.field_48554.encode(buf, packet.selectedSkin());
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
