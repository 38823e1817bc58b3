// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a heap ByteBuf with the members this mod calls.
package net.minecraft;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class class_2540 extends UnpooledHeapByteBuf {

    public class_2540() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    public class_2540 method_10804(int value) {
        class_9135.field_48550.encode(this, value);
        return this;
    }

    public int method_10816() {
        return class_9135.field_48550.decode(this);
    }

    public class_2540 method_53002(int value) {
        writeInt(value);
        return this;
    }

    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }
}
