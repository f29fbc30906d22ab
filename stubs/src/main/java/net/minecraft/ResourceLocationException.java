// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft;

/**
 * A resource location with characters outside [a-z0-9/._-].
 */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
