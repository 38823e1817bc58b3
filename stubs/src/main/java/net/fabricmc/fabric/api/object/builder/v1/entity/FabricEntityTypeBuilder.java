// Stand-in for Fabric API's FabricEntityTypeBuilder: builds an EntityType; registering it is left to the caller, as in Fabric.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_4048;

/**
 * Unlike Fabric's builder, this one has no fireImmune, disableSaving or disableSummon settings.
 */
public final class FabricEntityTypeBuilder<T extends class_1297> {
    private final class_1311 spawnGroup;
    private final class_1299.class_4049<T> factory;
    private class_4048 dimensions = class_4048.method_18384(-1.0F, -1.0F);
    private int trackRangeChunks = 5;
    private int trackedUpdateRate = 3;
    private boolean forceTrackedVelocityUpdates = true;

    private FabricEntityTypeBuilder(class_1311 spawnGroup, class_1299.class_4049<T> factory) {
        this.spawnGroup = spawnGroup;
        this.factory = factory;
    }

    public static <T extends class_1297> FabricEntityTypeBuilder<T> create(class_1311 spawnGroup, class_1299.class_4049<T> factory) {
        return new FabricEntityTypeBuilder<>(spawnGroup, factory);
    }

    public FabricEntityTypeBuilder<T> dimensions(class_4048 dimensions) {
        this.dimensions = dimensions;
        return this;
    }

    /** Tracking settings only matter to real networking; they are kept but nothing reads them here. */
    public FabricEntityTypeBuilder<T> trackRangeChunks(int range) {
        this.trackRangeChunks = range;
        return this;
    }

    public FabricEntityTypeBuilder<T> trackedUpdateRate(int rate) {
        this.trackedUpdateRate = rate;
        return this;
    }

    public FabricEntityTypeBuilder<T> forceTrackedVelocityUpdates(boolean force) {
        this.forceTrackedVelocityUpdates = force;
        return this;
    }

    public class_1299<T> build() {
        return new class_1299<>(factory, spawnGroup, dimensions);
    }
}
