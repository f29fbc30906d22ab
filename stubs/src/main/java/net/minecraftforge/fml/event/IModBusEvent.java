// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.fml.event;

/**
 * Marks the lifecycle and registration events, which go to a mod's own bus group.
 */
public interface IModBusEvent {
}
