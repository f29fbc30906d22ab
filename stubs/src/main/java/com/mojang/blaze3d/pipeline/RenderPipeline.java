// Stand-in for the game (Minecraft): only what the mod calls.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
