// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.core;

import net.minecraft.util.Mth;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int x, y, z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getStepX() { return x; }
    public int getStepY() { return y; }
    public int getStepZ() { return z; }

    /**
     * Yaw 0 faces south, 90 west, 180 north and 270 east.
     */
    public static Direction fromYRot(double yRot) {
        return BY_2D[Mth.floor(yRot / 90.0 + 0.5) & 3];
    }
}
