/*
 * Carries one entity's whole dialogue setup in a single payload: an entity id, four flags, three
 * start-line indexes, and an ordered list of dialogue entries, each with its own options.
 * STREAM_CODEC first writes the top-level fields, then an entry count, then each entry. Each
 * DialogueEntryData writes its text, an option count, each DialogueOptionData, and finally its own
 * flag. decode rebuilds the same nesting by reading in exactly the order encode writes. Any field
 * that is added, removed or moved must therefore change the outer codec and the nested read/write
 * pairs together.
 */
package com.ralvivel.secretbasetrainer.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The three start-line ints are sent as they are, with no range check, so a negative or
 * out-of-range index arrives on the other side unchanged.
 */
public record DialogueConfigPacket(int entityId, boolean lineOfSightDialogue, boolean startBattleAfterDialogue, int battleDialogueStartLine, boolean victoryDialogueOnWin, int victoryDialogueStartLine, boolean lineOfSightVictoryDialogueOnWin, int lineOfSightVictoryDialogueStartLine, List<DialogueEntryData> entries) implements class_8710 {
    public static final class_8710.class_9154<DialogueConfigPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("cobblemon_secret_base_trainer", "dialogue_config"));
    public static final class_9139<class_9129, DialogueConfigPacket> STREAM_CODEC = new class_9139<class_9129, DialogueConfigPacket>() {
        public DialogueConfigPacket decode(class_9129 buf) {
            int entityId = buf.readInt();
            boolean lineOfSightDialogue = buf.readBoolean();
            boolean startBattleAfterDialogue = buf.readBoolean();
            int battleDialogueStartLine = buf.readInt();
            boolean victoryDialogueOnWin = buf.readBoolean();
            int victoryDialogueStartLine = buf.readInt();
            boolean lineOfSightVictoryDialogueOnWin = buf.readBoolean();
            int lineOfSightVictoryDialogueStartLine = buf.readInt();
            // The entry count comes straight from the buffer; zero or a negative value skips the
            // loop and yields an empty, mutable ArrayList.
            int size = buf.readInt();
            List<DialogueConfigPacket.DialogueEntryData> entries = new ArrayList();

            for(int i = 0; i < size; ++i) {
                entries.add(DialogueConfigPacket.DialogueEntryData.read(buf));
            }

            return new DialogueConfigPacket(entityId, lineOfSightDialogue, startBattleAfterDialogue, battleDialogueStartLine, victoryDialogueOnWin, victoryDialogueStartLine, lineOfSightVictoryDialogueOnWin, lineOfSightVictoryDialogueStartLine, entries);
        }

        public void encode(class_9129 buf, DialogueConfigPacket packet) {
            // Each put here must match, in type and position, the matching read in decode above;
            // for example, moving one flag ahead of an int would shift every later field.
            buf.method_53002(packet.entityId());
            buf.method_52964(packet.lineOfSightDialogue());
            buf.method_52964(packet.startBattleAfterDialogue());
            buf.method_53002(packet.battleDialogueStartLine());
            buf.method_52964(packet.victoryDialogueOnWin());
            buf.method_53002(packet.victoryDialogueStartLine());
            buf.method_52964(packet.lineOfSightVictoryDialogueOnWin());
            buf.method_53002(packet.lineOfSightVictoryDialogueStartLine());
            // The count goes before the entries so the decoder knows how many to read; for
            // example, three entries are written as 3 followed by three entry records.
            buf.method_53002(packet.entries().size());

            for(DialogueConfigPacket.DialogueEntryData entry : packet.entries()) {
                entry.write(buf);
            }

        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * read and write take a plain netty ByteBuf, so the outer codec can pass its own buffer in
     * directly.
     */
    public record DialogueEntryData(String text, List<DialogueOptionData> options, boolean oncePerPlayer) {
        public static DialogueEntryData read(io.netty.buffer.ByteBuf buf) {
            String text = class_9135.field_48554.decode(buf);
            // As with entries, a zero or negative option count leaves the options list empty.
            int size = buf.readInt();
            List<DialogueOptionData> options = new ArrayList();

            for(int i = 0; i < size; ++i) {
                options.add(DialogueOptionData.read(buf));
            }

            // oncePerPlayer follows the options on the wire, so every option must be consumed
            // before this flag can be read.
            boolean oncePerPlayer = class_9135.field_48547.decode(buf);
            return new DialogueEntryData(text, options, oncePerPlayer);
        }

        public void write(io.netty.buffer.ByteBuf buf) {
            class_9135.field_48554.encode(buf, this.text);
            buf.writeInt(this.options.size());

            for(DialogueOptionData option : this.options) {
                option.write(buf);
            }

            class_9135.field_48547.encode(buf, this.oncePerPlayer);
        }
    }

    /**
     * The wire order is text, command, startBattleOnSelect, then jumpToLine; both read and write
     * use the same codec for each field.
     */
    public record DialogueOptionData(String text, String command, boolean startBattleOnSelect, int jumpToLine) {
        public static DialogueOptionData read(io.netty.buffer.ByteBuf buf) {
            String text = class_9135.field_48554.decode(buf);
            String command = class_9135.field_48554.decode(buf);
            boolean startBattleOnSelect = class_9135.field_48547.decode(buf);
            // jumpToLine goes through field_48550 rather than the raw int calls used for the
            // top-level start lines, so the two kinds of line index may be laid out differently on
            // the wire.
            int jumpToLine = class_9135.field_48550.decode(buf);
            return new DialogueOptionData(text, command, startBattleOnSelect, jumpToLine);
        }

        public void write(io.netty.buffer.ByteBuf buf) {
            class_9135.field_48554.encode(buf, this.text);
            class_9135.field_48554.encode(buf, this.command);
            class_9135.field_48547.encode(buf, this.startBattleOnSelect);
            class_9135.field_48550.encode(buf, this.jumpToLine);
        }
    }
}
