// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component getTitle, boolean shouldShowToast, boolean shouldAnnounceChat) {
}
