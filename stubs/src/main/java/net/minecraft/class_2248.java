// Stand-in for Minecraft's Block (intermediary class_2248): a kind of block and its state.
package net.minecraft;

public class class_2248 implements class_1935 {
    private final boolean solid;
    private final class_2680 state;

    public class_2248(boolean solid) {
        this.solid = solid;
        this.state = new class_2680(this);
    }

    public boolean isSolid() {
        return solid;
    }

    public class_2680 method_9564() {
        return state;
    }

    /** Blocks here have no item form, except air, whose item is the empty one. */
    @Override
    public class_1792 method_8389() {
        // Fixed for all blocks, unlike Minecraft.
        return class_1802.field_8162;
    }
}
