// Stand-in for Minecraft's AbstractTexture (intermediary class_1044): a texture the TextureManager can hold and close.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    @Override
    public void close() {
    }
}
