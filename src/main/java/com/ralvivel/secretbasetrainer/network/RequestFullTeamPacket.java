/*
 * Carries one entity id through a single-field composite codec.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RequestFullTeamPacket(int entityId) implements class_8710 {
    public static final class_8710.class_9154<RequestFullTeamPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "request_full_team"));
    /**
     * This id goes through field_49675 rather than the field_48550 used by most other single-id
     * packets here, so its wire form follows that codec on both ends.
     */
    public static final class_9139<ByteBuf, RequestFullTeamPacket> STREAM_CODEC = class_9139.method_56434(class_9135.field_49675, RequestFullTeamPacket::entityId, RequestFullTeamPacket::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
