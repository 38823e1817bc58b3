// Stand-in helper for Minecraft's numeric NBT tags (byte, short, int, long, float, double) and the int array.
package net.minecraft;

import java.util.Arrays;

/**
 * One record serves every numeric tag type and the int array, told apart by the type byte, whereas
 * Minecraft uses a separate tag class for each.
 */
public record NbtValue(byte type, Object value) implements class_2520 {

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public class_2520 copy() {
        return value instanceof int[] ints ? new NbtValue(type, ints.clone()) : this;
    }

    public Number number() {
        return value instanceof Number n ? n : 0;
    }

    @Override
    public String asSnbt() {
        return switch (type) {
            case BYTE_TYPE -> value + "b";
            case SHORT_TYPE -> value + "s";
            case LONG_TYPE -> value + "L";
            case FLOAT_TYPE -> value + "f";
            case DOUBLE_TYPE -> value + "d";
            case INT_ARRAY_TYPE -> {
                StringBuilder out = new StringBuilder("[I;");
                int[] ints = (int[]) value;
                for (int i = 0; i < ints.length; i++) {
                    out.append(i > 0 ? "," : "").append(ints[i]);
                }
                yield out.append(']').toString();
            }
            default -> String.valueOf(value);
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NbtValue other && type == other.type && (value instanceof int[] a && other.value instanceof int[] b
                ? Arrays.equals(a, b) : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        return value instanceof int[] a ? Arrays.hashCode(a) : value.hashCode();
    }

    @Override
    public String toString() {
        return asSnbt();
    }
}
