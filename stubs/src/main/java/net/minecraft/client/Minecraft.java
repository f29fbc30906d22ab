// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

import com.mojang.blaze3d.platform.Window;
import com.mojang.logging.LogUtils;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client. It opens an OpenAL device and context for the whole process, then on the "Render
 * thread" a GLFW window with its OpenGL context, and ticks 20 times a second: queued tasks,
 * ClientTickEvent.Pre and Post, a frame (cleared to one colour, then the overlay layers and the
 * screen, recorded by a GuiGraphics), the buffer swap and the window's events.
 */
public class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static volatile Minecraft instance;
    public volatile LocalPlayer player;
    public volatile Screen screen;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    private final User user;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile MinecraftServer singleplayerServer;
    private volatile List<GuiGraphics.Draw> lastFrame = List.of();
    private volatile boolean running;
    private Window window;
    private Thread thread;
    private long audioDevice;
    private long audioContext;

    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public User getUser() { return user; }
    public Window getWindow() { return window; }
    public TextureManager getTextureManager() { return textureManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    public void setSingleplayerServer(MinecraftServer server) { singleplayerServer = server; }

    /**
     * What the last frame drew, in order.
     */
    public List<GuiGraphics.Draw> getLastFrame() { return lastFrame; }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * A null screen here only closes the current one; the game would open the title or death
     * screen instead in some states.
     */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        if (old != null) old.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * Opens the audio device, then the window on the render thread, where onLoad (the mod
     * loading) runs before the first tick; returns once it has.
     */
    public void start(Runnable onLoad) throws Exception {
        audioDevice = ALC10.alcOpenDevice((ByteBuffer) null);
        if (audioDevice == 0L) throw new IllegalStateException("No OpenAL device (without a sound card, set ALSOFT_DRIVERS=null)");
        ALCCapabilities deviceCapabilities = ALC.createCapabilities(audioDevice);
        audioContext = ALC10.alcCreateContext(audioDevice, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(audioContext);
        AL.createCapabilities(deviceCapabilities);
        CompletableFuture<Void> loaded = new CompletableFuture<>();
        running = true;
        thread = new Thread(() -> {
            try {
                openWindow();
                onLoad.run();
                loaded.complete(null);
            } catch (Throwable t) {
                loaded.completeExceptionally(t);
                return;
            }
            run();
        }, "Render thread");
        thread.setDaemon(true);
        thread.start();
        loaded.get();
    }

    private void openWindow() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: no display (run the game under xvfb-run -a)");
        window = new Window(854, 480, "Minecraft* (stand-in)");
        GLFW.glfwMakeContextCurrent(window.handle());
        GL.createCapabilities();
        GLFW.glfwSwapInterval(0);
        GLFW.glfwFocusWindow(window.handle());
        GLFW.glfwSetKeyCallback(window.handle(), (handle, key, scancode, action, mods) -> {
            // Key repeats are dropped here, while the game also passes repeats on to the open
            // screen.
            if (action == GLFW.GLFW_REPEAT) return;
            Screen current = screen;
            if (action == GLFW.GLFW_PRESS && current != null) current.keyPressed(key, scancode, mods);
            if (action == GLFW.GLFW_RELEASE || current == null) KeyMapping.set(key, action == GLFW.GLFW_PRESS);
        });
    }

    /**
     * One frame is drawn per 50 ms tick here, whereas the game ticks 20 times a second but draws
     * frames apart from ticks. Nothing runs between the Pre and Post tick events, and no world is
     * drawn.
     */
    private void run() {
        while (running) {
            long start = System.nanoTime();
            for (int n = tasks.size(); n > 0; n--) {
                Runnable task = tasks.poll();
                try {
                    task.run();
                } catch (Throwable t) {
                    LOGGER.error("Error executing task on Render thread", t);
                }
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent.Pre());
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent.Post());
            renderFrame();
            GLFW.glfwPollEvents();
            long wait = 50 - (System.nanoTime() - start) / 1_000_000;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        GLFW.glfwDestroyWindow(window.handle());
        GLFW.glfwTerminate();
    }

    private void renderFrame() {
        // Both buffers are cleared: Mesa's software renderer keeps the front buffer apart from
        // what a swap shows, and the screenshot reads the front buffer.
        GL11.glDrawBuffer(GL11.GL_FRONT_AND_BACK);
        // The clear colour stands in for the world the game would render; only the overlay and
        // screen are drawn on top of it.
        GL11.glClearColor(0.47F, 0.65F, 1.0F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (player != null) gui.render(graphics, 0.0F);
        Screen current = screen;
        if (current != null) current.render(graphics, 0, 0, 0.0F);
        lastFrame = List.copyOf(graphics.draws());
        GLFW.glfwSwapBuffers(window.handle());
    }

    /**
     * Stops the render thread (closing the window) and the audio device.
     */
    public void stop() throws InterruptedException {
        running = false;
        thread.join(10_000);
        ALC10.alcMakeContextCurrent(0L);
        ALC10.alcDestroyContext(audioContext);
        ALC10.alcCloseDevice(audioDevice);
    }
}
