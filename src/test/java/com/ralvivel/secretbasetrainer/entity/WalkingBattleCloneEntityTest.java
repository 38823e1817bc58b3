/*
 * Follows a clone configured to walk. After one tick it is a WalkingBattleCloneEntity under the
 * same UUID, and it wanders within its radius of where it was placed. When its owner uses it, it
 * becomes a plain BattleCloneEntity again and the owner gets a config packet. It becomes a walker
 * again 41 ticks later. After a restart it still accepts a challenge and keeps its record, skin,
 * team and walking flag.
 */
package com.ralvivel.secretbasetrainer.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.network.OpenCloneConfigPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class WalkingBattleCloneEntityTest {

    @Test
    void aWalkingCloneWandersNearItsAnchorTurnsBackWhenUsedAndSurvivesARestart() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 brock = TestWorld.trainer(host, "Brock", 0, 30, "squirtle");
        brock.method_36457(30);
        BattleCloneEntity clone = TestWorld.place(host, brock, TestWorld.cloneItem());
        UUID id = clone.method_5667();
        clone.incrementWins();
        // The last two arguments turn walking on with radius 3, and "ash.png" is the skin.
        clone.configure(BattleFormat.GEN_9_SINGLES, false, false, false, false, false, "", 100, "normal", false, false, 6,
            false, "", "ash.png", 0, false, false, false, List.of(), false, List.of(), false, false, false, "", "", List.of(),
            "", false, 8, true, 3);
        class_243 anchor = clone.method_19538();

        host.tick();
        // The same UUID now names a walking entity, so the turn into a walker keeps the id.
        WalkingBattleCloneEntity walker = (WalkingBattleCloneEntity) host.world().method_14190(id);
        assertEquals("ash.png", walker.getSelectedSkin());
        double farthest = 0;
        for (int i = 0; i < 200; i++) {
            host.tick();
            // method_1025 gives the squared distance, so the square root is the distance in
            // blocks.
            farthest = Math.max(farthest, Math.sqrt(walker.method_19538().method_1025(anchor)));
        }
        // More than half a block shows it moved, and at most 3 keeps it within the walking radius.
        assertTrue(farthest > 0.5 && farthest <= 3, "farthest " + farthest);

        brock.method_6122(class_1268.field_5808, class_1799.field_8037);
        // The owner uses the walker with an empty main hand. It turns back into a plain clone, and
        // exactly one config packet is sent.
        host.useEntity(brock, walker, class_1268.field_5808);
        assertTrue(host.world().method_14190(id) instanceof BattleCloneEntity);
        assertEquals(1, host.sentTo(brock, OpenCloneConfigPacket.class).size());
        // After 41 ticks with no more use, the clone is walking again.
        host.tick(41);
        assertTrue(host.world().method_14190(id) instanceof WalkingBattleCloneEntity);

        host.stop();
        host = Host.start();
        class_3222 gary = TestWorld.trainer(host, "Gary", 0, 20, "pikachu");
        // After the restart the entity is used again before any tick, and it comes back as a plain
        // BattleCloneEntity that battles.
        host.useEntity(gary, host.world().method_14190(id), class_1268.field_5808);
        BattleCloneEntity restored = (BattleCloneEntity) host.world().method_14190(id);
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(gary));
        assertEquals(1, restored.getWins());
        assertEquals("ash.png", restored.getSelectedSkin());
        assertEquals("Squirtle", restored.getClonedTeam().get(0).getSpecies().getName());
        assertTrue(restored.isRandomWalkingEnabled());
    }
}
