// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A structure file: its size, and for each palette ("palette", or each list of "palettes") the
 * blocks at their positions relative to the corner.
 */
public class StructureTemplate {
    private final List<Palette> palettes = new ArrayList<>();
    private BlockPos size = BlockPos.ZERO;

    public void load(Registry<Block> blocks, CompoundTag tag) {
        palettes.clear();
        ListTag sizeTag = tag.getListOrEmpty("size");
        size = new BlockPos(sizeTag.getIntOr(0, 0), sizeTag.getIntOr(1, 0), sizeTag.getIntOr(2, 0));
        List<ListTag> paletteTags = new ArrayList<>();
        if (tag.contains("palettes")) {
            for (Tag palette : tag.getListOrEmpty("palettes")) paletteTags.add((ListTag) palette);
        } else {
            paletteTags.add(tag.getListOrEmpty("palette"));
        }
        for (ListTag paletteTag : paletteTags) {
            List<BlockState> states = new ArrayList<>();
            for (Tag state : paletteTag) states.add(NbtUtils.readBlockState(blocks, (CompoundTag) state));
            List<StructureBlockInfo> infos = new ArrayList<>();
            for (Tag block : tag.getListOrEmpty("blocks")) {
                CompoundTag blockTag = (CompoundTag) block;
                ListTag pos = blockTag.getListOrEmpty("pos");
                infos.add(new StructureBlockInfo(new BlockPos(pos.getIntOr(0, 0), pos.getIntOr(1, 0), pos.getIntOr(2, 0)),
                        states.get(blockTag.getIntOr("state", 0)), blockTag.getCompoundOrEmpty("nbt")));
            }
            palettes.add(new Palette(infos));
        }
    }

    /**
     * Unlike the game, this stub always places the first palette and ignores pivot, random,
     * mirror, rotation and block nbt, and it places no entities.
     */
    public boolean placeInWorld(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (palettes.isEmpty() || palettes.get(0).blocks().isEmpty()) return false;
        for (StructureBlockInfo info : palettes.get(0).blocks()) {
            if (!settings.ignores(info.state())) level.setBlock(pos.offset(info.pos().getX(), info.pos().getY(), info.pos().getZ()), info.state(), flags);
        }
        return true;
    }

    public static final class Palette {
        private final List<StructureBlockInfo> blocks;

        Palette(List<StructureBlockInfo> blocks) {
            this.blocks = blocks;
        }

        public List<StructureBlockInfo> blocks() { return blocks; }
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
