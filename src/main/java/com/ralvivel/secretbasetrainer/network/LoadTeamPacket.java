/*
 * Sends an entity id and a list of JSON strings. The layout is that of FullTeamDataPacket without
 * the name: id, count, then each string in order. decode reads the same sequence back into a new
 * list.
 */
package com.ralvivel.secretbasetrainer.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record LoadTeamPacket(int entityId, List<String> pokemonJsonList) implements class_8710 {
    public static final class_8710.class_9154<LoadTeamPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "load_team"));
    public static final class_9139<class_9129, LoadTeamPacket> STREAM_CODEC = new class_9139<class_9129, LoadTeamPacket>() {
        public LoadTeamPacket decode(class_9129 buf) {
            int entityId = buf.readInt();
            // The count is read before any string; a zero or negative value gives an empty list.
            int size = buf.readInt();
            List<String> jsonList = new ArrayList();

            for(int i = 0; i < size; ++i) {
                jsonList.add(class_9135.field_48554.decode(buf));
            }

            return new LoadTeamPacket(entityId, jsonList);
        }

        public void encode(class_9129 buf, LoadTeamPacket packet) {
            buf.method_53002(packet.entityId);
            // The list size is written first so decode knows how many strings follow; for example,
            // six entries produce 6 and then six strings.
            buf.method_53002(packet.pokemonJsonList.size());

            for(String json : packet.pokemonJsonList) {
                class_9135.field_48554.encode(buf, json);
            }

        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
