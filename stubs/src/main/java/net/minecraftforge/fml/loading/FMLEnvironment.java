// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Always CLIENT here; Forge reports the side actually running.
     */
    public static final Dist dist = Dist.CLIENT;
}
