// Stand-in for Minecraft's Items: the vanilla items the mod and the stand-in's tables name, registered as minecraft:<name>.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item STONE = block(Blocks.STONE);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item MOSSY_COBBLESTONE = block(Blocks.MOSSY_COBBLESTONE);
    public static final Item ANDESITE = block(Blocks.ANDESITE);
    public static final Item STICK = register("stick");
    public static final Item DIAMOND = register("diamond");
    public static final Item ARROW = register("arrow", ArrowItem::new, new Item.Properties());
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384));
    public static final Item COPPER_SWORD = sword("copper_sword", 190);
    public static final Item GOLDEN_SWORD = sword("golden_sword", 32);
    public static final Item IRON_SWORD = sword("iron_sword", 250);
    public static final Item DIAMOND_SWORD = sword("diamond_sword", 1561);
    public static final Item NETHERITE_SWORD = sword("netherite_sword", 2031);
    public static final Item WOODEN_HOE = register("wooden_hoe", HoeItem::new,
            new Item.Properties().durability(59).tool(mineable("hoe"), 2.0F));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", Item::new,
            new Item.Properties().durability(250).tool(mineable("pickaxe"), 6.0F));
    /**
     * The elytra here is a plain Item with no equippable or glider component, which Minecraft's
     * elytra carries.
     */
    public static final Item ELYTRA = register("elytra", Item::new,
            new Item.Properties().durability(432).rarity(Rarity.EPIC));
    public static final Item BUCKET = register("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", p -> new BucketItem(Fluids.WATER, p),
            new Item.Properties().stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> new BucketItem(Fluids.LAVA, p),
            new Item.Properties().stacksTo(1));
    /**
     * In Minecraft the empty map is its own item type that makes a filled map when used; here it
     * is a plain Item, so use passes.
     */
    public static final Item MAP = register("map");
    public static final Item FILLED_MAP = register("filled_map", MapItem::new, new Item.Properties());
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item POTION = register("potion", Item::new, new Item.Properties().stacksTo(1)
            .component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)
            .component(DataComponents.CONSUMABLE, Consumable.DEFAULT_DRINK)
            .usingConvertsTo(GLASS_BOTTLE));
    public static final Item BREAD = food("bread", 5, 0.6F);
    public static final Item MELON_SLICE = food("melon_slice", 2, 0.3F);
    /**
     * Unlike Minecraft, eating chorus fruit here only feeds, as its consumable lacks the
     * random-teleport consume effect.
     */
    public static final Item CHORUS_FRUIT = register("chorus_fruit", Item::new,
            new Item.Properties().food(new FoodProperties(4, 2.4F, true)));
    public static final Item BEEF = food("beef", 3, 0.3F);
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 0.8F);
    public static final Item PORKCHOP = food("porkchop", 3, 0.3F);
    public static final Item COOKED_PORKCHOP = food("cooked_porkchop", 8, 0.8F);
    /** Raw chicken: a 30% chance of hunger for 30 seconds. */
    public static final Item CHICKEN = register("chicken", Item::new, food(2, 0.3F).component(DataComponents.CONSUMABLE,
            new Consumable(1.6F, ItemUseAnimation.EAT, List.of(new ApplyStatusEffectsConsumeEffect(
                    List.of(new MobEffectInstance(MobEffects.HUNGER, 600)), 0.3F)))));
    public static final Item COOKED_CHICKEN = food("cooked_chicken", 6, 0.6F);
    public static final Item MUTTON = food("mutton", 2, 0.3F);
    public static final Item COOKED_MUTTON = food("cooked_mutton", 6, 0.8F);
    public static final Item RABBIT = food("rabbit", 3, 0.3F);
    public static final Item COOKED_RABBIT = food("cooked_rabbit", 5, 0.6F);
    public static final Item COD = food("cod", 2, 0.1F);
    public static final Item COOKED_COD = food("cooked_cod", 5, 0.6F);
    public static final Item SALMON = food("salmon", 2, 0.1F);
    public static final Item COOKED_SALMON = food("cooked_salmon", 6, 0.8F);
    public static final Item POTATO = register("potato", p -> new BlockItem(Blocks.POTATOES, p), food(1, 0.3F));
    public static final Item BAKED_POTATO = food("baked_potato", 5, 0.6F);
    public static final Item KELP = register("kelp");
    /**
     * Dried kelp here eats at the default food speed, where Minecraft's dried kelp finishes in 0.8
     * seconds.
     */
    public static final Item DRIED_KELP = food("dried_kelp", 1, 0.3F);

    /** The drops that the block tables name by id, the items that plant crops, and the other blocks' own items. */
    static {
        for (String id : ("wheat glowstone_dust coal raw_iron raw_copper raw_gold gold_nugget redstone lapis_lazuli"
                + " emerald quartz blaze_powder").split(" ")) {
            register(id);
        }
        register("beetroot", Item::new, food(1, 0.6F));
        register("carrot", p -> new BlockItem(Blocks.CARROTS, p), food(3, 0.6F));
        register("sweet_berries", p -> new BlockItem(Blocks.SWEET_BERRY_BUSH, p), food(2, 0.1F));
        Block[] planted = {Blocks.WHEAT, Blocks.BEETROOTS, Blocks.PUMPKIN_STEM, Blocks.MELON_STEM, Blocks.COCOA};
        String[] seeds = {"wheat_seeds", "beetroot_seeds", "pumpkin_seeds", "melon_seeds", "cocoa_beans"};
        for (int i = 0; i < seeds.length; i++) {
            Block block = planted[i];
            register(seeds[i], p -> new BlockItem(block, p), new Item.Properties());
        }
        // every other vanilla block is its own item, but for those that have none in the game
        Set<String> none = Set.of("air", "water", "lava", "fire", "soul_fire", "attached_pumpkin_stem", "attached_melon_stem",
                "water_cauldron", "lava_cauldron");
        for (Identifier id : List.copyOf(BuiltInRegistries.BLOCK.keySet())) {
            Block block = BuiltInRegistries.BLOCK.getValue(id);
            if (id.getNamespace().equals("minecraft") && !none.contains(id.getPath()) && !Item.BY_BLOCK.containsKey(block)) block(block);
        }
    }

    private Items() {
    }

    private static Item register(String name) {
        return register(name, Item::new, new Item.Properties());
    }

    private static Item food(String name, int nutrition, float saturationModifier) {
        return register(name, Item::new, food(nutrition, saturationModifier));
    }

    /** A food with vanilla's numbers: saturation is nutrition x modifier x 2. */
    private static Item.Properties food(int nutrition, float saturationModifier) {
        return new Item.Properties().food(new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F, false));
    }

    /** A sword: its durability; its attack numbers are left out. */
    private static Item sword(String name, int durability) {
        // Unlike Minecraft's swords, these carry no tool rules, so getDestroySpeed gives the
        // bare-hand 1 on cobwebs and bamboo too.
        return register(name, Item::new, new Item.Properties().durability(durability));
    }

    private static TagKey<Block> mineable(String tool) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/" + tool));
    }

    private static Item block(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return register(id.getPath(), p -> new BlockItem(block, p), new Item.Properties());
    }

    private static Item register(String name, Function<Item.Properties, Item> make, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, make.apply(properties.setId(key)));
    }
}
