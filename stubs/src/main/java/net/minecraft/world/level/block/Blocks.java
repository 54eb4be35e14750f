// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its runs name, as a plain table of block class, strength, light, and drops (item id, count range, ore experience) in place of loot table files.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", Block::new, p().air());
    /**
     * Stone needs no particular tool to drop cobblestone in this table; in Minecraft, stone and
     * most of the stone-like blocks below require the correct tool, while here only the ores call
     * requiresCorrectToolForDrops.
     */
    public static final Block STONE = register("stone", Block::new, p().strength(1.5F, 6F).drops("cobblestone", 1, 1));
    public static final Block COBBLESTONE = register("cobblestone", Block::new, p().strength(2F, 6F));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Block::new, p().strength(2F, 6F));
    public static final Block STONE_BRICKS = register("stone_bricks", Block::new, p().strength(1.5F, 6F));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", Block::new, p().strength(1.5F, 6F));
    public static final Block ANDESITE = register("andesite", Block::new, p().strength(1.5F, 6F));
    public static final Block GRANITE = register("granite", Block::new, p().strength(1.5F, 6F));
    public static final Block DIORITE = register("diorite", Block::new, p().strength(1.5F, 6F));
    public static final Block DEEPSLATE = register("deepslate", Block::new, p().strength(3F, 6F).drops("cobbled_deepslate", 1, 1));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", Block::new, p().strength(3.5F, 6F));
    public static final Block BEDROCK = register("bedrock", Block::new, p().strength(-1F, 3600000F).noLootTable());
    public static final Block DIRT = register("dirt", Block::new, p().strength(0.5F));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, p().strength(0.6F).drops("dirt", 1, 1));
    public static final Block FARMLAND = register("farmland", FarmBlock::new, p().strength(0.6F).drops("dirt", 1, 1));
    public static final Block SAND = register("sand", Block::new, p().strength(0.5F));
    public static final Block GRAVEL = register("gravel", Block::new, p().strength(0.6F));
    public static final Block SANDSTONE = register("sandstone", Block::new, p().strength(0.8F));
    public static final Block OBSIDIAN = register("obsidian", Block::new, p().strength(50F, 1200F));
    public static final Block NETHERRACK = register("netherrack", Block::new, p().strength(0.4F));
    public static final Block SOUL_SAND = register("soul_sand", Block::new, p().strength(0.5F));
    public static final Block END_STONE = register("end_stone", Block::new, p().strength(3F, 9F));
    public static final Block GLASS = register("glass", Block::new, p().strength(0.3F).noOcclusion().drops("", 0, 0));
    public static final Block OAK_LOG = register("oak_log", Block::new, p().strength(2F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, p().strength(2F, 3F));
    public static final Block OAK_LEAVES = register("oak_leaves", Block::new, p().strength(0.2F).noOcclusion().drops("", 0, 0));
    /**
     * The sapling is a plain Block with no random ticks, so it never grows into a tree, unlike
     * Minecraft's sapling.
     */
    public static final Block OAK_SAPLING = register("oak_sapling", Block::new, p().noCollision().instabreak());
    public static final Block GLOWSTONE = register("glowstone", Block::new, p().strength(0.3F).lightLevel(s -> 15).drops("glowstone_dust", 2, 4));
    public static final Block TORCH = register("torch", Block::new, p().noCollision().instabreak().lightLevel(s -> 14));
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new, p().strength(0.5F).lightLevel(s -> 3));
    public static final Block COAL_ORE = ore("coal_ore", 3F, "coal", 1, 1, 0, 2);
    public static final Block DEEPSLATE_COAL_ORE = ore("deepslate_coal_ore", 4.5F, "coal", 1, 1, 0, 2);
    public static final Block IRON_ORE = ore("iron_ore", 3F, "raw_iron", 1, 1, 0, 0);
    public static final Block DEEPSLATE_IRON_ORE = ore("deepslate_iron_ore", 4.5F, "raw_iron", 1, 1, 0, 0);
    public static final Block COPPER_ORE = ore("copper_ore", 3F, "raw_copper", 2, 5, 0, 0);
    public static final Block DEEPSLATE_COPPER_ORE = ore("deepslate_copper_ore", 4.5F, "raw_copper", 2, 5, 0, 0);
    public static final Block GOLD_ORE = ore("gold_ore", 3F, "raw_gold", 1, 1, 0, 0);
    public static final Block DEEPSLATE_GOLD_ORE = ore("deepslate_gold_ore", 4.5F, "raw_gold", 1, 1, 0, 0);
    public static final Block NETHER_GOLD_ORE = ore("nether_gold_ore", 3F, "gold_nugget", 2, 6, 0, 1);
    /**
     * Redstone ore has no lit state or light level in this stub, whereas Minecraft's redstone ore
     * gives light 9 while lit.
     */
    public static final Block REDSTONE_ORE = ore("redstone_ore", 3F, "redstone", 4, 5, 1, 5);
    public static final Block DEEPSLATE_REDSTONE_ORE = ore("deepslate_redstone_ore", 4.5F, "redstone", 4, 5, 1, 5);
    public static final Block LAPIS_ORE = ore("lapis_ore", 3F, "lapis_lazuli", 4, 9, 2, 5);
    public static final Block DEEPSLATE_LAPIS_ORE = ore("deepslate_lapis_ore", 4.5F, "lapis_lazuli", 4, 9, 2, 5);
    public static final Block DIAMOND_ORE = ore("diamond_ore", 3F, "diamond", 1, 1, 3, 7);
    public static final Block DEEPSLATE_DIAMOND_ORE = ore("deepslate_diamond_ore", 4.5F, "diamond", 1, 1, 3, 7);
    public static final Block EMERALD_ORE = ore("emerald_ore", 3F, "emerald", 1, 1, 3, 7);
    public static final Block DEEPSLATE_EMERALD_ORE = ore("deepslate_emerald_ore", 4.5F, "emerald", 1, 1, 3, 7);
    public static final Block NETHER_QUARTZ_ORE = ore("nether_quartz_ore", 3F, "quartz", 1, 1, 2, 5);
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", Block::new, p().strength(30F, 1200F));
    public static final Block WATER = register("water", s -> new LiquidBlock(Fluids.WATER, s), p().liquid().noLootTable());
    public static final Block LAVA = register("lava", s -> new LiquidBlock(Fluids.LAVA, s), p().liquid().noLootTable().lightLevel(s -> 15));
    public static final Block WHEAT = register("wheat", CropBlock::new, plant().drops("wheat wheat_seeds", 1, 1));
    public static final Block CARROTS = register("carrots", CropBlock::new, plant().drops("carrot carrot", 1, 1));
    public static final Block POTATOES = register("potatoes", CropBlock::new, plant().drops("potato potato", 1, 1));
    public static final Block BEETROOTS = register("beetroots", BeetrootBlock::new, plant().drops("beetroot beetroot_seeds", 1, 1));
    public static final Block PUMPKIN = register("pumpkin", Block::new, p().strength(1F));
    public static final Block MELON = register("melon", Block::new, p().strength(1F).drops("melon_slice", 3, 7));
    public static final Block PUMPKIN_STEM = register("pumpkin_stem",
            s -> new StemBlock("pumpkin", "attached_pumpkin_stem", s), plant().drops("pumpkin_seeds", 0, 1));
    public static final Block MELON_STEM = register("melon_stem",
            s -> new StemBlock("melon", "attached_melon_stem", s), plant().drops("melon_seeds", 0, 1));
    public static final Block ATTACHED_PUMPKIN_STEM = register("attached_pumpkin_stem",
            s -> new AttachedStemBlock("pumpkin_stem", "pumpkin", s),
            p().noCollision().instabreak().drops("pumpkin_seeds", 0, 3));
    public static final Block ATTACHED_MELON_STEM = register("attached_melon_stem",
            s -> new AttachedStemBlock("melon_stem", "melon", s),
            p().noCollision().instabreak().drops("melon_seeds", 0, 3));
    /**
     * Sugar cane, cactus and bamboo are plain Blocks without random ticks, so none of them grows,
     * unlike in Minecraft.
     */
    public static final Block SUGAR_CANE = register("sugar_cane", Block::new, p().noCollision().instabreak());
    public static final Block CACTUS = register("cactus", Block::new, p().strength(0.4F));
    public static final Block BAMBOO = register("bamboo", Block::new, p().strength(1F));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", SweetBerryBushBlock::new, plant());
    public static final Block NETHER_WART = register("nether_wart", NetherWartBlock::new, plant());
    public static final Block COCOA = register("cocoa", CocoaBlock::new, p().strength(0.2F, 3F).noOcclusion());
    public static final Block FIRE = register("fire", BaseFireBlock::new, p().instabreak());
    /**
     * Soul fire gets light 15 from BaseFireBlock, the same as fire, whereas Minecraft gives soul
     * fire light 10.
     */
    public static final Block SOUL_FIRE = register("soul_fire", BaseFireBlock::new, p().instabreak());
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new, p().strength(2F).noOcclusion());
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", CampfireBlock::new, p().strength(2F).noOcclusion());
    public static final Block CAULDRON = register("cauldron", Block::new, p().strength(2F).noOcclusion());
    public static final Block WATER_CAULDRON = register("water_cauldron", LayeredCauldronBlock::new,
            p().strength(2F).noOcclusion().drops("cauldron", 1, 1));
    /**
     * The lava cauldron is a plain Block, so it lacks the damage Minecraft's lava cauldron deals
     * to entities inside it.
     */
    public static final Block LAVA_CAULDRON = register("lava_cauldron", Block::new,
            p().strength(2F).noOcclusion().lightLevel(s -> 15).drops("cauldron", 1, 1));
    public static final Block CHEST = register("chest", ChestBlock::new, p().strength(2.5F));
    public static final Block BREWING_STAND = register("brewing_stand", BrewingStandBlock::new,
            p().strength(0.5F).lightLevel(s -> 1).noOcclusion());

    private static Properties p() {
        return Properties.of();
    }

    private static Properties plant() {
        return p().noCollision().instabreak().randomTicks();
    }

    private static Block ore(String name, float strength, String drop, int min, int max, int xpMin, int xpMax) {
        return register(name, Block::new, p().strength(strength, 3F).requiresCorrectToolForDrops().drops(drop, min, max).xp(xpMin, xpMax));
    }

    private static <B extends Block> B register(String name, Function<Properties, B> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /** A vanilla block by its path, for blocks that name other blocks (stems and their fruit). */
    static Block byId(String name) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(name));
    }
}
