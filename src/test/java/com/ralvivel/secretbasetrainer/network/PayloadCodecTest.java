/*
 * Checks the network payload codecs. Each payload record is encoded into a fresh buffer and
 * decoded back, and every record component must match the original under deep equality. The buffer
 * must also be left empty after decoding. A second test writes skin and music payloads by hand,
 * declaring a byte length that is larger than the data in the buffer or larger than the music
 * limit, and expects decoding to throw a DecoderException.
 */
package com.ralvivel.secretbasetrainer.network;

import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import io.netty.handler.codec.DecoderException;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import org.junit.jupiter.api.Test;

import java.lang.reflect.RecordComponent;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class PayloadCodecTest {

    /**
     * Encodes into a new buffer and decodes from that same buffer; zero readable bytes afterwards
     * means no trailing field was left unread.
     */
    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(class_9139<? super class_9129, T> codec, T payload) {
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), "decode reads exactly what encode wrote");
        return decoded;
    }

    @Test
    void everyPayloadSurvivesEncodeThenDecode() throws Exception {
        UUID id = UUID.randomUUID();
        byte[] bytes = {1, 2, 3, -4};
        var option = new DialogueConfigPacket.DialogueOptionData("Fight", "say hi", true, 2);
        var summary = new TeamInfoPacket.PokemonSummary("pikachu", "Sparky", 42, "electric", "", "light_ball", "static");
        // A LinkedHashMap keeps insertion order, so payloads are checked in the order listed; each
        // key is a sample payload and its value is the codec for that payload's type.
        Map<Object, class_9139<? super class_9129, ?>> payloads = new java.util.LinkedHashMap<>();
        // Flags, numbers, lists and strings are set to varied non-default values, so a swapped or
        // skipped field would decode to something different.
        payloads.put(new BattleConfigPacket(300, id, BattleFormat.GEN_9_TRIPLES, true, false, true, false, true,
                "custom", 55, "hard", 15, true, true, 4, false, "Clone Ash", "skin.png", 50, true, false, true,
                List.of(0, 2), true, List.of(5), true, false, true, List.of("a", "b"), List.of("x", "y"),
                List.of("r"), List.of("rx"), "theme.ogg", "gym_1", List.of("gym_0"), "Beat %missing%", true, 12,
                true, 6), BattleConfigPacket.STREAM_CODEC);
        payloads.put(new BattleMusicPacket(id, "theme.ogg", true), BattleMusicPacket.STREAM_CODEC);
        payloads.put(new CloseCloneBattleScreenPacket(7), CloseCloneBattleScreenPacket.STREAM_CODEC);
        payloads.put(new CloseDialoguePacket(8), CloseDialoguePacket.STREAM_CODEC);
        payloads.put(new DialogueChoicePacket(9, 1, 2), DialogueChoicePacket.STREAM_CODEC);
        payloads.put(new DialogueConfigPacket(10, true, true, 1, true, 2, false, 3,
                List.of(new DialogueConfigPacket.DialogueEntryData("Hello", List.of(option), true))), DialogueConfigPacket.STREAM_CODEC);
        payloads.put(new FullTeamDataPacket(11, "Clone", List.of("{\"a\":1}", "{}")), FullTeamDataPacket.STREAM_CODEC);
        payloads.put(new LoadTeamPacket(12, List.of("{\"b\":2}")), LoadTeamPacket.STREAM_CODEC);
        payloads.put(new MusicFilePacket(id, "a.ogg", bytes), MusicFilePacket.STREAM_CODEC);
        payloads.put(new MusicListPacket(List.of("a.ogg", "b.ogg")), MusicListPacket.STREAM_CODEC);
        payloads.put(new OpenCloneBattleScreenPacket(13, "Clone", "GEN_9_DOUBLES", true), OpenCloneBattleScreenPacket.STREAM_CODEC);
        payloads.put(new OpenCloneConfigPacket(200000), OpenCloneConfigPacket.STREAM_CODEC);
        // The accented character and the empty second entry check that non-ASCII text and empty
        // list elements survive.
        payloads.put(new OpenDialoguePacket(14, "Clone", 1, 3, "Line é", List.of("Yes", "No"), List.of("cobblemon:pikachu", "")), OpenDialoguePacket.STREAM_CODEC);
        payloads.put(new OpenRewardsPacket(15), OpenRewardsPacket.STREAM_CODEC);
        payloads.put(new OwnerBattlePacket(16), OwnerBattlePacket.STREAM_CODEC);
        payloads.put(new RemoveClonePacket(17), RemoveClonePacket.STREAM_CODEC);
        // The negative id checks that signed values round-trip.
        payloads.put(new RequestFullTeamPacket(-18), RequestFullTeamPacket.STREAM_CODEC);
        payloads.put(new RequestMusicListPacket(), RequestMusicListPacket.STREAM_CODEC);
        payloads.put(new RequestMusicPacket(id, "b.ogg"), RequestMusicPacket.STREAM_CODEC);
        payloads.put(new RequestTeamPacket(19), RequestTeamPacket.STREAM_CODEC);
        payloads.put(new StartCloneBattlePacket(20), StartCloneBattlePacket.STREAM_CODEC);
        payloads.put(new SyncSkinPacket(21, "skin.png", bytes), SyncSkinPacket.STREAM_CODEC);
        payloads.put(new TeamInfoPacket(22, List.of(summary)), TeamInfoPacket.STREAM_CODEC);
        payloads.put(new TestDialoguePacket(23, true), TestDialoguePacket.STREAM_CODEC);
        payloads.put(new ToggleCloneCoopQueuePacket(24), ToggleCloneCoopQueuePacket.STREAM_CODEC);
        payloads.put(new UpdateRewardCommandPacket(25, "give %player% diamond", true, "say %clone%"), UpdateRewardCommandPacket.STREAM_CODEC);
        payloads.put(new UpdateServerConfigPacket(0.5, false, 120, true), UpdateServerConfigPacket.STREAM_CODEC);
        payloads.put(new UpdateSkinPacket(26, "other.png"), UpdateSkinPacket.STREAM_CODEC);
        payloads.put(new UploadSkinPacket(27, "up.png", bytes), UploadSkinPacket.STREAM_CODEC);
        // Keys are records compared by value, so two equal samples would collapse into one entry
        // and fail this count of 29.
        assertEquals(29, payloads.size());

        for (var entry : payloads.entrySet()) {
            // The wildcard codec is cast so the Object payload can be passed in; each value was
            // paired with its own payload's type, which makes the cast hold.
            @SuppressWarnings("unchecked")
            Object decoded = roundTrip((class_9139<? super class_9129, Object>) entry.getValue(), entry.getKey());
            // Components are read through their accessors and compared with Objects.deepEquals, so
            // byte arrays such as skin and music data compare by content; a failure message names
            // the record, the component and the decoded value.
            for (RecordComponent component : entry.getKey().getClass().getRecordComponents()) {
                Object expected = component.getAccessor().invoke(entry.getKey());
                Object actual = component.getAccessor().invoke(decoded);
                assertTrue(Objects.deepEquals(expected, actual),
                        entry.getKey().getClass().getSimpleName() + "." + component.getName() + ": " + actual);
            }
        }
    }

    @Test
    void skinAndMusicPayloadsRefuseLengthsPastTheBuffer() {
        // The skin buffer is built by hand: an int of 1, the name, then a declared length of 70000
        // followed by only 500 bytes.
        class_9129 skin = new class_9129();
        class_9135.field_48550.encode(skin, 1);
        class_9135.field_48554.encode(skin, "big.png");
        class_9135.field_48550.encode(skin, 70000);
        skin.writeBytes(new byte[500]);
        // The sync codec decodes a copy, leaving the original's reader index untouched so the
        // upload codec can decode the same bytes next.
        assertThrows(DecoderException.class, () -> SyncSkinPacket.STREAM_CODEC.decode(skin.copy()));
        assertThrows(DecoderException.class, () -> UploadSkinPacket.STREAM_CODEC.decode(skin));

        class_9129 music = new class_9129();
        // Two longs take the UUID's place, then the file name, then a length one past
        // MusicFilePacket.MAX_MUSIC_SIZE with no data after it.
        music.writeLong(1).writeLong(2);
        class_9135.field_48554.encode(music, "huge.ogg");
        class_9135.field_48550.encode(music, MusicFilePacket.MAX_MUSIC_SIZE + 1);
        assertThrows(DecoderException.class, () -> MusicFilePacket.STREAM_CODEC.decode(music));
    }
}
