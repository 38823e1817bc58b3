// Stand-in for Minecraft's NativeImage (intermediary class_1011): a decoded PNG's size and ARGB pixels.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, int[] argb) {
        this.width = width;
        this.height = height;
        this.pixels = argb;
    }

    /** Reads a PNG (or any format javax.imageio knows); throws IOException when the bytes are no image. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("Bad image format");
        }
        int w = image.getWidth();
        int h = image.getHeight();
        return new class_1011(w, h, image.getRGB(0, 0, w, h, null, 0, w));
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
