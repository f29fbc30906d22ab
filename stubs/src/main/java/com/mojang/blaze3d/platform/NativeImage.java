// Stand-in for the game (Minecraft): only what the mod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    /**
     * Reads a PNG; anything ImageIO cannot decode is an IOException, as the game's loader gives.
     */
    public static NativeImage read(InputStream stream) throws IOException {
        try (stream) {
            BufferedImage image = ImageIO.read(stream);
            if (image == null) throw new IOException("Bad PNG image");
            return new NativeImage(image);
        }
    }

    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }

    /**
     * Frees nothing; the game's releases native pixel memory.
     */
    @Override
    public void close() {
    }
}
