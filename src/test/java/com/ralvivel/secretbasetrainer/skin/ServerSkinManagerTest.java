/*
 * Covers clone skins end to end. The owner opens the clone's screen and picks a file from the
 * skins folder, after which the clone draws with a synced texture and a player who joins later is
 * sent the skin. Uploads that are too small in pixels or too large in bytes are refused and never
 * written to disk. A 32 by 32 file placed in the folder can still be selected, but the clone keeps
 * drawing its owner's profile skin.
 */
package com.ralvivel.secretbasetrainer.skin;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.properties.Property;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.SyncSkinPacket;
import com.ralvivel.secretbasetrainer.network.UploadSkinPacket;
import com.ralvivel.secretbasetrainer.network.UpdateSkinPacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import net.minecraft.class_1043;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;
import standin.Host;

class ServerSkinManagerTest {

    private static final Path SKINS = Path.of("config", "cobblemon_secret_base_trainer", "skins");

    /** A PNG of the given size; noisy pixels make it large, since noise does not compress. */
    private static byte[] png(int width, int height, boolean noisy) throws Exception {
        // The random seed is derived from the size, so each call with the same arguments produces
        // the same bytes.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Random random = new Random(width * 31L + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, noisy ? random.nextInt() : 0xFF336699);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static class_2960 texture(BattleCloneEntity clone) {
        return class_310.method_1551().method_1561().method_3953(clone).method_3931(clone);
    }

    @Test
    void theOwnerPicksASkinAndEveryClientRendersTheCloneWithIt() throws Exception {
        Host host = TestWorld.fresh();
        // The skins folder is emptied first, so files left behind by other tests do not change
        // what the skin button picks.
        Files.createDirectories(SKINS);
        try (var files = Files.list(SKINS)) {
            for (Path file : files.toList()) {
                Files.delete(file);
            }
        }
        // The name contains a space and capitals; the texture path checked below is lower-cased,
        // with an underscore in place of the space.
        Files.write(SKINS.resolve("Erika Gala.png"), png(64, 64, false));
        class_3222 owner = TestWorld.trainer(host, "Ash", 0, 20, "pikachu");
        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());

        // The owner uses the clone with the main hand set as shown, then presses Extras and "Skin:
        // Owner" on the screen that opens.
        owner.method_6122(class_1268.field_5808, class_1799.field_8037);
        host.useEntity(owner, clone, class_1268.field_5808);
        class_437 screen = class_310.method_1551().field_1755;
        ((class_4264) screen.findWidget("Extras")).method_25306();
        ((class_4264) screen.findWidget("Skin: Owner")).method_25306();

        assertEquals("Erika Gala.png", clone.getSelectedSkin());
        class_2960 id = texture(clone);
        assertEquals("cobblemon_secret_base_trainer:skins/synced_erika_gala", id.toString());
        class_1043 texture = (class_1043) class_310.method_1551().method_1531().get(id);
        // The loaded texture measures 64, matching the 64 by 64 image written to disk.
        assertEquals(64, texture.image().method_4323());

        // A player who joins after the choice must still receive a SyncSkinPacket naming this
        // clone and file.
        class_3222 late = host.join("Brock", 0);
        assertTrue(host.sentTo(late, SyncSkinPacket.class).stream()
            .anyMatch(p -> p.entityId() == clone.method_5628() && p.skinName().equals("Erika Gala.png")));
    }

    @Test
    void wrongSizedOrOversizedSkinsAreRefusedAndTheCloneKeepsTheOwnersSkin() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 owner = TestWorld.trainer(host, "Misty", 0, 20, "squirtle");
        // A Base64 JSON textures property is attached to the owner's profile, giving the clone an
        // owner skin whose path starts with skins/.
        String textures = "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.example/misty\"}}}";
        owner.method_7334().getProperties().put("textures",
            new Property("textures", Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8))));
        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());
        class_2960 ownersSkin = texture(clone);
        assertTrue(ownersSkin.method_12832().startsWith("skins/"), ownersSkin.toString());

        byte[] small = png(32, 32, false);
        byte[] large = png(64, 64, true);
        // The noisy 64 by 64 PNG must exceed 16384 bytes to cover the oversized case; the 32 by 32
        // one covers the wrong size.
        assertTrue(large.length > 16384);
        for (byte[] data : new byte[][] {small, large}) {
            TestWorld.sendAs(host, owner, new UploadSkinPacket(clone.method_5628(), "refused.png", data));
        }
        // Neither upload leaves a file behind.
        assertFalse(Files.exists(SKINS.resolve("refused.png")));

        // Writing the small file directly skips the upload path; the clone records it as selected,
        // yet its texture stays the owner's skin.
        Files.write(SKINS.resolve("tiny.png"), small);
        TestWorld.sendAs(host, owner, new UpdateSkinPacket(clone.method_5628(), "tiny.png"));
        assertEquals("tiny.png", clone.getSelectedSkin());
        assertEquals(ownersSkin, texture(clone));
    }
}
