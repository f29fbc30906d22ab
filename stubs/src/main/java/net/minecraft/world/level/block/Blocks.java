// Stand-in for the game (Minecraft): only what the mod calls.
package net.minecraft.world.level.block;

import static net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE;
import static net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE;
import static net.minecraft.tags.BlockTags.MINEABLE_WITH_SHOVEL;
import static net.minecraft.tags.BlockTags.NEEDS_IRON_TOOL;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/**
 * The blocks of the flat world, of the structure files and of the interactions the mod reports;
 * every block but air has its block item.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(0, false, SoundType.STONE).noCollision());
    public static final Block BEDROCK = register("bedrock", new Block(-1, false, SoundType.STONE));
    public static final Block COBBLESTONE = register("cobblestone", new Block(2, true, SoundType.STONE, MINEABLE_WITH_PICKAXE));
    public static final Block STONE = register("stone", new Block(1.5F, true, SoundType.STONE, MINEABLE_WITH_PICKAXE));
    public static final Block DIRT = register("dirt", new Block(0.5F, false, SoundType.GRASS, MINEABLE_WITH_SHOVEL));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(0.6F, false, SoundType.GRASS, MINEABLE_WITH_SHOVEL));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(2, false, SoundType.WOOD, MINEABLE_WITH_AXE));
    /**
     * The log has no block states here, where the game's log has an axis.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(2, false, SoundType.WOOD, MINEABLE_WITH_AXE));
    public static final Block GLASS = register("glass", new Block(0.3F, false, SoundType.GLASS));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(3, true, SoundType.STONE, MINEABLE_WITH_PICKAXE, NEEDS_IRON_TOOL));
    public static final Block TORCH = register("torch", new Block(0, false, SoundType.WOOD).noCollision());
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(3, false, SoundType.WOOD, MINEABLE_WITH_AXE));
    public static final Block RED_BED = register("red_bed", new BedBlock(0.2F, false, SoundType.WOOD));
    public static final Block CHEST = register("chest", new ChestBlock(2.5F, false, SoundType.WOOD, MINEABLE_WITH_AXE));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(0, false, SoundType.GRASS).noCollision());
    public static final Block SUNFLOWER = register("sunflower", new DoublePlantBlock(0, false, SoundType.GRASS).noCollision());
    public static final Block LEVER = register("lever", new LeverBlock(0.5F, false, SoundType.STONE).noCollision());
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(0.5F, false, SoundType.STONE).noCollision());
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(3, false, SoundType.WOOD, MINEABLE_WITH_AXE));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(2, false, SoundType.WOOD, MINEABLE_WITH_AXE));
    public static final Block NOTE_BLOCK = register("note_block", new NoteBlock(0.8F, false, SoundType.WOOD, MINEABLE_WITH_AXE));
    public static final Block BREWING_STAND = register("brewing_stand", new BrewingStandBlock(0.5F, true, SoundType.METAL, MINEABLE_WITH_PICKAXE));
    public static final Block BELL = register("bell", new BellBlock(5, true, SoundType.METAL, MINEABLE_WITH_PICKAXE));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new EnchantingTableBlock(5, true, SoundType.STONE, MINEABLE_WITH_PICKAXE));
    public static final Block JUKEBOX = register("jukebox", new JukeboxBlock(2, false, SoundType.WOOD, MINEABLE_WITH_AXE));
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", new EndPortalFrameBlock(-1, false, SoundType.GLASS));
    public static final Block STRUCTURE_BLOCK = register("structure_block", new Block(-1, false, SoundType.METAL));

    private static <B extends Block> B register(String name, B block) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        block.id = id;
        BuiltInRegistries.BLOCK.register(id, block);
        if (!name.equals("air")) {
            // Every block but air gets a plain BlockItem under its own id; the game registers
            // block items in Items, with their own item classes for blocks such as beds and doors.
            BuiltInRegistries.ITEM.register(id, new BlockItem(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
        }
        return block;
    }
}
