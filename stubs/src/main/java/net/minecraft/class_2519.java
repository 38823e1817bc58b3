// Stand-in for Minecraft's NbtString (intermediary class_2519).
package net.minecraft;

public record class_2519(String value) implements class_2520 {

    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    @Override
    public byte getType() {
        return STRING_TYPE;
    }

    @Override
    public class_2520 copy() {
        return this;
    }

    @Override
    public String asSnbt() {
        return quote(value);
    }

    /**
     * Always double-quotes; Minecraft single-quotes text whose first quote mark is a double quote.
     */
    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append('"').toString();
    }

    @Override
    public String toString() {
        return asSnbt();
    }
}
