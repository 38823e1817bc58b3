// Stand-in for Fabric API's ExtendedScreenHandlerType: a menu type whose client menu is built from data sent with the opening.
package net.fabricmc.fabric.api.screenhandler.v1;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_3917;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class ExtendedScreenHandlerType<H extends class_1703, D> extends class_3917<H> {
    private final ExtendedFactory<H, D> factory;
    private final class_9139<? super class_9129, D> codec;

    public ExtendedScreenHandlerType(ExtendedFactory<H, D> factory, class_9139<? super class_9129, D> codec) {
        super((syncId, inventory) -> {
            throw new UnsupportedOperationException("Use ExtendedScreenHandlerType.create(syncId, inventory, data)");
        });
        this.factory = factory;
        this.codec = codec;
    }

    /** The client side of an opening: the data goes through the codec, then the factory builds the menu. */
    public H create(int syncId, class_1661 inventory, D data) {
        class_9129 buf = new class_9129();
        try {
            codec.encode(buf, data);
            return factory.create(syncId, inventory, codec.decode(buf));
        } finally {
            buf.release();
        }
    }

    @FunctionalInterface
    public interface ExtendedFactory<H extends class_1703, D> {
        H create(int syncId, class_1661 inventory, D data);
    }
}
