// Stand-in for the RCT API entry point: one instance per mod id, holding its battle manager.
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.battle.BattleManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RCTApi {
    private static final Map<String, RCTApi> INSTANCES = new ConcurrentHashMap<>();

    private final BattleManager battleManager = new BattleManager();

    private RCTApi() {
    }

    /** Creates the instance for the mod id; a second call returns the one already made. */
    public static RCTApi initInstance(String modId) {
        return INSTANCES.computeIfAbsent(modId, id -> new RCTApi());
    }

    /** Null when {@link #initInstance} was not called for the mod id. */
    public static RCTApi getInstance(String modId) {
        return INSTANCES.get(modId);
    }

    public BattleManager getBattleManager() {
        return battleManager;
    }
}
