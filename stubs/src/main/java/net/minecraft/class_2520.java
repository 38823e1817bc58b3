// Stand-in for Minecraft's NbtElement (intermediary class_2520): a typed NBT value that prints as SNBT.
package net.minecraft;

public interface class_2520 {
    byte BYTE_TYPE = 1;
    byte SHORT_TYPE = 2;
    byte INT_TYPE = 3;
    byte LONG_TYPE = 4;
    byte FLOAT_TYPE = 5;
    byte DOUBLE_TYPE = 6;
    byte STRING_TYPE = 8;
    byte LIST_TYPE = 9;
    byte COMPOUND_TYPE = 10;
    byte INT_ARRAY_TYPE = 11;

    byte getType();

    class_2520 copy();

    /** The SNBT form of this value. */
    String asSnbt();
}
