/*
 * Carries an entity id and a lineOfSightDialogue flag as a class_8710 payload. The codec stores
 * the int first and the boolean second, and decode reads them in that order.
 */
package com.ralvivel.secretbasetrainer.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TestDialoguePacket(int entityId, boolean lineOfSightDialogue) implements class_8710 {
    public static final class_8710.class_9154<TestDialoguePacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "test_dialogue"));
    public static final class_9139<class_9129, TestDialoguePacket> STREAM_CODEC = new class_9139<class_9129, TestDialoguePacket>() {
        @Override
        public TestDialoguePacket decode(class_9129 buf) {
            // Java evaluates arguments left to right, so readInt runs before readBoolean and
            // matches the order encode writes.
            return new TestDialoguePacket(buf.readInt(), buf.readBoolean());
        }

        @Override
        public void encode(class_9129 buf, TestDialoguePacket packet) {
            buf.method_53002(packet.entityId());
            buf.method_52964(packet.lineOfSightDialogue());
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
