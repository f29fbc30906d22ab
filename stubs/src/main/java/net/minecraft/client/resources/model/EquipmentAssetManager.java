// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.client.resources.model;

public class EquipmentAssetManager {
}
