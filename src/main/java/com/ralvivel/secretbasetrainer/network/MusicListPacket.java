/*
 * Sends a list of file names as a count followed by each name. decode reads them back in order,
 * and encode treats a missing list as empty.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record MusicListPacket(List<String> fileNames) implements class_8710 {
    public static final class_8710.class_9154<MusicListPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "music_list"));
    public static final class_9139<ByteBuf, MusicListPacket> STREAM_CODEC = new class_9139<ByteBuf, MusicListPacket>() {
        public MusicListPacket decode(ByteBuf buf) {
            int size = class_9135.field_48550.decode(buf);
            // The initial capacity is clamped between 0 and the readable byte count. A declared
            // size of 1,000,000 with 40 readable bytes starts at capacity 40, and a negative size
            // gives 0, which also skips the loop.
            List<String> names = new ArrayList(Math.max(0, Math.min(size, buf.readableBytes())));

            for(int i = 0; i < size; ++i) {
                names.add(class_9135.field_48554.decode(buf));
            }

            return new MusicListPacket(names);
        }

        public void encode(ByteBuf buf, MusicListPacket packet) {
            // A null list is written as a count of 0 with no names, so decode then returns an
            // empty list.
            List<String> names = packet.fileNames() != null ? packet.fileNames() : List.of();
            class_9135.field_48550.encode(buf, names.size());

            for(String name : names) {
                class_9135.field_48554.encode(buf, name);
            }

        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
