// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.fml.event.IModBusEvent;

public record FMLCommonSetupEvent() implements IModBusEvent {
}
