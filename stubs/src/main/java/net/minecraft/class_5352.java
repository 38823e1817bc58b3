// Stand-in for Minecraft's ResourcePackSource (intermediary class_5352): where a pack comes from.
package net.minecraft;

public final class class_5352 {
    /** BUILTIN. */
    public static final class_5352 field_25348 = new class_5352("builtin");

    private final String name;

    private class_5352(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
