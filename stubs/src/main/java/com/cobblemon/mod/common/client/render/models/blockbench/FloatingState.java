// Stand-in for Cobblemon's FloatingState: the animation state of a model drawn without an entity (here: its aspects).
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.Set;

public class FloatingState {
    private Set<String> currentAspects = Set.of();

    public void setCurrentAspects(Set<String> aspects) {
        this.currentAspects = Set.copyOf(aspects);
    }
}
