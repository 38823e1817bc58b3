// Stand-in for Cobblemon's BattleEndPacket: the server tells the client its battle has ended.
package com.cobblemon.mod.common.net.messages.client.battle;

public class BattleEndPacket {
    public BattleEndPacket() {
    }
}
