/*
 * Runs co-op matchmaking end to end. One player queues through the clone's challenge screen
 * buttons and another through a ToggleCloneCoopQueuePacket sent from their own client, and both
 * must end up in one battle against the clone and its partner. The test then checks that a queue
 * entry older than 15 seconds expires during ticks, and that a player who leaves the server is
 * taken out of the queue.
 */
package com.ralvivel.secretbasetrainer.battle;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.ralvivel.secretbasetrainer.TestWorld;
import com.ralvivel.secretbasetrainer.entity.BattleCloneEntity;
import com.ralvivel.secretbasetrainer.network.ToggleCloneCoopQueuePacket;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4264;
import org.junit.jupiter.api.Test;
import standin.Host;

class CloneCoopMatchmakingTest {

    @Test
    void twoQueuedPlayersAreMatchedIntoOneBattleAndStaleOrLeavingPlayersDropOut() throws Exception {
        Host host = TestWorld.fresh();
        class_3222 gary = TestWorld.trainer(host, "Gary", 0, 20, "pikachu");
        BattleCloneEntity clone = TestWorld.place(host, TestWorld.trainer(host, "Brock", 0, 30, "squirtle", "eevee"), TestWorld.cloneItem());
        TestWorld.configure(clone, BattleFormat.GEN_9_SINGLES, 100, true, "", List.of());
        class_3222 misty = TestWorld.trainer(host, "Misty", 0, 20, "magikarp");

        // Gary opens the clone's challenge screen by using the clone, and press acts on whatever
        // screen is current.
        host.useEntity(gary, clone, class_1268.field_5808);
        press("Join Co-op");
        assertEquals("Waiting for a co-op partner (up to 15 seconds)...", lastMessage(gary));
        // Gary leaves the queue, then Misty queues by packet, so Gary's second Join Co-op finds
        // her waiting and starts the battle.
        press("Leave Queue");
        assertEquals("You left the co-op queue.", lastMessage(gary));
        toggle(host, misty, clone);
        press("Join Co-op");

        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(gary);
        assertSame(battle, BattleRegistry.getBattleByParticipatingPlayer(misty));
        // Side 2 must hold exactly the clone and its partner, in that order.
        assertEquals(List.of("Brock's Battle Clone", "Brock's Battle Clone's Partner"),
            battle.getSide2().getActors().stream().map(a -> a.getName().getString()).toList());
        assertEquals("Co-op battle started against Brock's Battle Clone!", lastMessage(misty));
        // Starting the battle must leave no screen open on Gary's client.
        assertNull(class_310.method_1551().field_1755);

        battle.end();
        // The battle has ended, so Gary can be queued again by packet before his entry is aged.
        toggle(host, gary, clone);
        // The queue times its entries by the wall clock: this one is made 16 s old instead of waited for.
        Object entry = ((Map<?, ?>) field(CloneCoopMatchmaking.class, "WAITING_PLAYERS").get(null)).get(gary.method_5667());
        field(entry.getClass(), "joinTime").setLong(entry, System.currentTimeMillis() - 16_000);
        // A hundred ticks give matchmaking the chance to expire the entry that was made 16 seconds
        // old.
        host.tick(100);
        assertEquals("No co-op partner found within 15 seconds. You left the queue.", lastMessage(gary));
        assertFalse(CloneCoopMatchmaking.isQueuedForClone(gary, clone));

        toggle(host, misty, clone);
        assertTrue(CloneCoopMatchmaking.isQueuedForClone(misty, clone));
        // Leaving the server must remove Misty's entry without any timeout.
        host.leave(misty);
        assertFalse(CloneCoopMatchmaking.isQueuedForClone(misty, clone));
    }

    /**
     * The widget is found by its text on the current screen; the test fails if no screen is open.
     */
    private static void press(String button) {
        ((class_4264) class_310.method_1551().field_1755.findWidget(button)).method_25306();
    }

    /** What the challenge screen's Co-op button sends, from another player's client. */
    private static void toggle(Host host, class_3222 player, BattleCloneEntity clone) {
        TestWorld.sendAs(host, player, new ToggleCloneCoopQueuePacket(clone.method_5628()));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Returns the text of the newest message; it throws if the player has received none.
     */
    private static String lastMessage(class_3222 player) {
        List<class_2561> messages = player.getReceivedMessages();
        return messages.get(messages.size() - 1).getString();
    }
}
