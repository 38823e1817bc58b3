/*
 * Tests battle music from both ends. In the first test the owner picks a track from the config
 * music folder on the clone's screen; a battle started from that screen must loop it from the
 * generated resource pack and stop it when the battle ends without a winner or is fled. The second
 * test sends music list and file requests: only .ogg files are listed, an unknown name gets no
 * reply, and a file reply starts music for its battle id.
 */
package com.ralvivel.secretbasetrainer.client.audio;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.MusicFilePacket;
import com.ralvivel.secretbasetrainer.network.RequestMusicListPacket;
import com.ralvivel.secretbasetrainer.network.RequestMusicPacket;
import com.ralvivel.secretbasetrainer.platform.NetworkHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;
import standin.Host;

class BattleMusicManagerTest {

    private static final Path MUSIC = Path.of("config", "cobblemon_secret_base_trainer", "music");

    /** Presses the last button reading so (the "Battle" action button comes after the "Battle" tab). */
    private static void press(class_437 screen, String text) {
        // Of all buttons with this text, the last one is pressed; orElseThrow fails the test when
        // there is none.
        screen.method_25396().stream().filter(w -> w instanceof class_4264 b && b.method_25369().getString().equals(text))
            .map(w -> (class_4264) w).reduce((first, second) -> second).orElseThrow().method_25306();
    }

    @Test
    void theOwnersPickedTrackLoopsInBattleAndStopsWhenItEndsOrIsFled() throws Exception {
        Host host = TestWorld.fresh();
        // The folder is emptied so the music list holds only the file written below, and a single
        // press of "Music: None" is expected to select it.
        Files.createDirectories(MUSIC);
        try (var files = Files.list(MUSIC)) {
            for (Path file : files.toList()) {
                Files.delete(file);
            }
        }
        // The bytes start with the "OggS" marker so the file passes as Ogg data.
        Files.write(MUSIC.resolve("Battle Theme.ogg"), new byte[] {'O', 'g', 'g', 'S', 1, 2, 3});
        class_3222 owner = TestWorld.trainer(host, "Ash", 0, 20, "pikachu");
        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());
        TestWorld.configure(clone, BattleFormat.GEN_9_SINGLES, 100, false, "", List.of());
        owner.method_6122(class_1268.field_5808, class_1799.field_8037);

        host.useEntity(owner, clone, class_1268.field_5808);
        class_437 screen = class_310.method_1551().field_1755;
        press(screen, "Extras");
        press(screen, "Music: None");
        press(screen, "Save");
        // Save must store the exact file name on the clone, not its sound path.
        assertEquals("Battle Theme.ogg", clone.getBattleMusic());

        class_1144 sounds = class_310.method_1551().method_1483();
        press(screen, "Battle");
        assertEquals(1, sounds.playing().size());
        class_1109 track = (class_1109) sounds.playing().get(0);
        assertTrue(track.repeat);
        // The playing sound must be in the mod's namespace, its path must appear both as a
        // sounds.json key and as an .ogg under sounds/, and the music pack must be enabled.
        String soundPath = track.id.method_12832();
        assertEquals("cobblemon_secret_base_trainer", track.id.method_12836());
        Path pack = MusicResourcePackManager.getPackRootPath().resolve("assets").resolve("cobblemon_secret_base_trainer");
        assertTrue(Files.readString(pack.resolve("sounds.json")).contains("\"" + soundPath + "\""));
        assertTrue(Files.exists(pack.resolve("sounds").resolve(soundPath + ".ogg")));
        assertTrue(class_310.method_1551().method_1520().method_29210().contains(MusicResourcePackManager.PACK_ID));

        // Ended with no victory (as a stuck battle is): only the client's BattleEndPacket handler stops it.
        BattleRegistry.getBattleByParticipatingPlayer(owner).end();
        assertTrue(sounds.playing().isEmpty());

        // A second battle is started from the same screen so the flee path can be checked on its
        // own.
        host.useEntity(owner, clone, class_1268.field_5808);
        press(class_310.method_1551().field_1755, "Battle");
        assertEquals(1, sounds.playing().size());
        BattleRegistry.getBattleByParticipatingPlayer(owner).flee();
        assertTrue(sounds.playing().isEmpty());
    }

    @Test
    void musicListAndFileRequestsAreAnsweredAndTheFileReplyPlays() throws Exception {
        Host host = TestWorld.fresh();
        Files.createDirectories(MUSIC);
        try (var files = Files.list(MUSIC)) {
            for (Path file : files.toList()) {
                Files.delete(file);
            }
        }
        Files.write(MUSIC.resolve("route_1.ogg"), new byte[] {'O', 'g', 'g', 'S', 4, 5});
        Files.writeString(MUSIC.resolve("notes.txt"), "not music");
        class_3222 player = host.join("Ash", 0);

        // Requests go through NetworkHelper.sendToServer and the replies are checked on the client
        // side; notes.txt must be left out of the list.
        NetworkHelper.sendToServer(new RequestMusicListPacket());
        assertEquals(List.of("route_1.ogg"), ClientMusicListCache.getServerMusic());

        UUID battleId = UUID.randomUUID();
        NetworkHelper.sendToServer(new RequestMusicPacket(battleId, "missing.ogg"));
        // A name that is not in the index must produce no MusicFilePacket for the player.
        assertTrue(host.sentTo(player, MusicFilePacket.class).isEmpty());
        NetworkHelper.sendToServer(new RequestMusicPacket(battleId, "route_1.ogg"));
        // The file reply alone must start music for battleId, and unregisterBattleMusic must stop
        // it.
        assertTrue(BattleMusicManager.isMusicPlaying(battleId));
        BattleMusicManager.unregisterBattleMusic(battleId);
        assertFalse(BattleMusicManager.isMusicPlaying(battleId));
    }
}
