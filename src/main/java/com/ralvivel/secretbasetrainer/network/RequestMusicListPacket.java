/*
 * Has no fields: the payload is empty, and only its TYPE tells it apart.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record RequestMusicListPacket() implements class_8710 {
    public static final class_8710.class_9154<RequestMusicListPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "request_music_list"));
    public static final class_9139<ByteBuf, RequestMusicListPacket> STREAM_CODEC = new class_9139<ByteBuf, RequestMusicListPacket>() {
        public RequestMusicListPacket decode(ByteBuf buf) {
            // Nothing is read, so decode returns a new instance and leaves the buffer untouched.
            return new RequestMusicListPacket();
        }

        // Nothing is written, since the record has no components.
        public void encode(ByteBuf buf, RequestMusicListPacket packet) {
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
