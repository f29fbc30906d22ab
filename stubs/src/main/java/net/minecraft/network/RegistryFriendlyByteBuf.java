// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.network;

/**
 * The buffer Forge hands a menu's extra data in.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
