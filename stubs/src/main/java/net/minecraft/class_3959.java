// Stand-in for Minecraft's RaycastContext (intermediary class_3959): the segment a raycast follows.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;

    /**
     * Shape type, fluid handling and entity are dropped in this stub, unlike Minecraft's
     * RaycastContext, which keeps them to choose what the ray can hit.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    public class_243 method_17750() {
        return start;
    }

    public class_243 method_17747() {
        return end;
    }

    /** RaycastContext$ShapeType. */
    public enum class_3960 {
        field_17558,
        field_17559
    }

    /** RaycastContext$FluidHandling. */
    public enum class_242 {
        field_1348
    }
}
