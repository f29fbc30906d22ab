// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.phys.shapes;

/**
 * Only whether a block collides: a full cube or nothing.
 */
public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(true);
    public static final VoxelShape BLOCK = new VoxelShape(false);
    private final boolean empty;

    private VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() { return empty; }
}
