// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
