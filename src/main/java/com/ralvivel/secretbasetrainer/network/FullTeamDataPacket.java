/*
 * Sends an entity id, a name and a list of JSON strings in one payload. encode writes the id, the
 * name, a count, then each string in list order. decode reads them back in the same order into a
 * new list, so list order is kept end to end.
 */
package com.ralvivel.secretbasetrainer.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record FullTeamDataPacket(int entityId, String cloneName, List<String> pokemonJsonList) implements class_8710 {
    public static final class_8710.class_9154<FullTeamDataPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "full_team_data"));
    public static final class_9139<class_9129, FullTeamDataPacket> STREAM_CODEC = new class_9139<class_9129, FullTeamDataPacket>() {
        public FullTeamDataPacket decode(class_9129 buf) {
            int entityId = buf.readInt();
            String cloneName = class_9135.field_48554.decode(buf);
            // A zero or negative count skips the loop and leaves the list empty; two strings, for
            // example, are sent as 2 followed by two encoded strings.
            int size = buf.readInt();
            List<String> jsonList = new ArrayList();

            for(int i = 0; i < size; ++i) {
                jsonList.add(class_9135.field_48554.decode(buf));
            }

            return new FullTeamDataPacket(entityId, cloneName, jsonList);
        }

        public void encode(class_9129 buf, FullTeamDataPacket packet) {
            // The id is written with the buffer's own int call, and decode reads it back with
            // readInt, so the two must stay paired.
            buf.method_53002(packet.entityId);
            class_9135.field_48554.encode(buf, packet.cloneName);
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
