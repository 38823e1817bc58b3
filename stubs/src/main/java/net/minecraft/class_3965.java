// Stand-in for Minecraft's BlockHitResult (intermediary class_3965).
package net.minecraft;

public class class_3965 extends class_239 {
    private final boolean missed;
    private final class_2338 blockPos;

    /**
     * No hit face is taken here, unlike Minecraft's BlockHitResult, which also records the side
     * hit.
     */
    public class_3965(class_243 pos, class_2338 blockPos, boolean missed) {
        super(pos);
        this.blockPos = blockPos;
        this.missed = missed;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }
}
