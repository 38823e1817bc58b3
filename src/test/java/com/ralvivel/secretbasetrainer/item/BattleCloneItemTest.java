/*
 * Exercises placing the clone item. Placement copies the owner's party into the clone at full
 * health and reports the spot in chat, while a player with an empty party gets an error and no new
 * clone. An operator can copy a placed clone's configuration onto an item by using that item on
 * the clone, then place a new clone that carries the copied configuration.
 */
package com.ralvivel.secretbasetrainer.item;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

class BattleCloneItemTest {

    @Test
    void placingCopiesAHealedPartyAndAnEmptyPartyIsRefused() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 owner = TestWorld.trainer(host, "Ash", 0, 30, "pikachu", "eevee");
        // The lead's health is dropped to 1 before placing, so full health on the copy shows that
        // the clone's team is healed rather than copied as is.
        Cobblemon.INSTANCE.getStorage().getParty(owner).get(0).setCurrentHealth(1);

        BattleCloneEntity clone = TestWorld.place(host, owner, TestWorld.cloneItem());

        assertNotNull(clone);
        assertEquals(owner.method_5667(), clone.getOwnerUUID());
        List<Pokemon> team = clone.getClonedTeam();
        assertEquals(List.of("pikachu", "eevee"), team.stream().map(p -> p.getSpecies().getName().toLowerCase()).toList());
        assertEquals(team.get(0).getMaxHealth(), team.get(0).getCurrentHealth());
        assertTrue(owner.getReceivedMessages().get(0).getString().startsWith("Placed Ash's Battle Clone at"));

        class_3222 empty = host.join("Nobody", 0);
        // place returns the earlier clone here, meaning no new entity was made for the empty
        // party; the player's first chat message explains the refusal.
        assertSame(clone, TestWorld.place(host, empty, TestWorld.cloneItem()));
        assertEquals("You need at least one Pokémon to create a Battle Clone!", empty.getReceivedMessages().get(0).getString());
    }

    @Test
    void anOperatorCopiesAConfigurationOntoTheItemAndPlacesItAgain() throws Exception {
        Host host = TestWorld.fresh();
        // The second argument, 2 where other players get 0, makes Brock the operator the test name
        // refers to.
        class_3222 op = TestWorld.trainer(host, "Brock", 2, 40, "squirtle");
        BattleCloneEntity clone = TestWorld.place(host, op, TestWorld.cloneItem());
        TestWorld.configure(clone, BattleFormat.GEN_9_DOUBLES, 42, false, "", List.of());

        class_1799 item = TestWorld.cloneItem();
        op.method_6122(class_1268.field_5808, item);
        // Using the clone with a fresh item in the main hand writes the clone's configuration onto
        // that item.
        host.useEntity(op, clone, class_1268.field_5808);
        assertTrue(BattleCloneItem.hasCopiedCloneConfig(item));

        // Placing the copied item yields a distinct clone whose format and level limit (doubles
        // and 42) come from the copied configuration.
        BattleCloneEntity copy = TestWorld.place(host, op, item);
        assertNotSame(clone, copy);
        assertEquals(BattleFormat.GEN_9_DOUBLES.name(), copy.getBattleFormat());
        assertEquals(42, copy.getLevelLimit());
    }
}
