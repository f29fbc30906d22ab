// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class StructurePlaceSettings {
    private final List<BlockIgnoreProcessor> processors = new ArrayList<>();

    /**
     * Mirror and rotation are ignored here, unlike the game, which applies them when placing.
     */
    public StructurePlaceSettings setMirror(Mirror mirror) { return this; }
    public StructurePlaceSettings setRotation(Rotation rotation) { return this; }

    public StructurePlaceSettings addProcessor(BlockIgnoreProcessor processor) {
        processors.add(processor);
        return this;
    }

    boolean ignores(BlockState state) {
        return processors.stream().anyMatch(p -> p.ignores(state));
    }
}
