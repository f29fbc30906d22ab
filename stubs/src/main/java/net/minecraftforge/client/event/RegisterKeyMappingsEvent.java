// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent implements IModBusEvent {
    public void register(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
