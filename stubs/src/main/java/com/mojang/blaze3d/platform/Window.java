// Stand-in for the game (Minecraft): only what the mod calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

/**
 * The GLFW window with its OpenGL context; the GUI is drawn at a fixed scale of 2.
 */
public class Window {
    /**
     * Fixed; the game's follows the option and window size.
     */
    public static final int GUI_SCALE = 2;
    private final long handle;
    private final int width;
    private final int height;

    public Window(int width, int height, String title) {
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
        this.handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("Failed to create the GLFW window");
        this.width = width;
        this.height = height;
    }

    public long handle() { return handle; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return width / GUI_SCALE; }
    public int getGuiScaledHeight() { return height / GUI_SCALE; }
}
