// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.bus.BusGroup;

public class MinecraftForge {
    public static final BusGroup EVENT_BUS = new BusGroup("forge");
}
