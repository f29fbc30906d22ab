// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display) {
}
