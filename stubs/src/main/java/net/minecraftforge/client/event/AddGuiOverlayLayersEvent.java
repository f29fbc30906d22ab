// Stand-in for the game (Forge): only what the mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.fml.event.IModBusEvent;

public record AddGuiOverlayLayersEvent(ForgeLayeredDraw getLayeredDraw) implements IModBusEvent {
    public static EventBus<AddGuiOverlayLayersEvent> getBus(BusGroup group) {
        return new EventBus<>(group, AddGuiOverlayLayersEvent.class);
    }
}
