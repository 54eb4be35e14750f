/*
 * Declares the mod's blocks, items, entity types, item data component types and creative tab as
 * deferred entries, and wires them up in init. The static fields only describe the entries. The
 * game objects behind them exist once init has attached each DeferredRegister to the mod event bus
 * and the registry events have fired, so get() on a holder only works after that. init also calls
 * the event hooks of many item classes and other helpers, adds an attribute listener on the mod
 * bus, and adds two listeners on the game bus.
 */
package com.norbetix;

import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.RelicProgress;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * A static holder whose private constructor prevents instances. Field initializers run in text
 * order when the class first loads, so each register must be declared above the entries that use
 * it, and MOONWORM must come before MOONWORM_ITEM.
 */
public final class ModRegistry {
    private ModRegistry() {
    }

    /**
     * Adapts a plain constructor reference into the Function from Identifier to item that
     * ITEMS.register expects, by handing it to ForsakenRelicItem.factory. Every item registered
     * through relic gets whatever that factory does, so a change there reaches all of those items
     * at once.
     */
    private static <T extends Item> Function<Identifier, T> relic(Supplier<T> make) {
        return ForsakenRelicItem.factory(make);
    }

    /**
     * The string given to each register call becomes the path of the item's id. Renaming one
     * changes the id that saved stacks and worlds refer to.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("forsaken_relics");

    public static final DeferredItem<ShadowGlaiveItem> SHADOW_GLAIVE = ITEMS.register("shadow_glaive",
            relic(ShadowGlaiveItem::new));

    public static final DeferredItem<RepairTalismanItem> REPAIR_TALISMAN = ITEMS.register("repair_talisman",
            relic(RepairTalismanItem::new));

    public static final DeferredItem<ZephyrBladeItem> ZEPHYR_BLADE = ITEMS.register("zephyr_blade",
            relic(ZephyrBladeItem::new));

    public static final DeferredItem<HarvestBandItem> HARVEST_BAND = ITEMS.register("harvest_band",
            relic(HarvestBandItem::new));

    public static final DeferredItem<TideEmberAmuletItem> TIDE_EMBER_AMULET = ITEMS.register("tide_ember_amulet",
            relic(TideEmberAmuletItem::new));

    public static final DeferredItem<WindSailItem> WIND_SAIL = ITEMS.register("wind_sail",
            relic(WindSailItem::new));

    public static final DeferredItem<SoulBodyStoneItem> SOUL_BODY_STONE = ITEMS.register("soul_body_stone",
            relic(SoulBodyStoneItem::new));

    public static final DeferredItem<LinkingBookItem> LINKING_BOOK = ITEMS.register("linking_book",
            relic(LinkingBookItem::new));

    public static final DeferredItem<GoldenEyeItem> GOLDEN_EYE = ITEMS.register("golden_eye",
            relic(GoldenEyeItem::new));

    public static final DeferredItem<LuggageItem> LUGGAGE = ITEMS.register("luggage",
            relic(LuggageItem::new));

    public static final DeferredItem<CrimsonBladeItem> CRIMSON_BLADE = ITEMS.register("crimson_blade",
            relic(CrimsonBladeItem::new));

    public static final DeferredItem<DiviningRodItem> DIVINING_ROD = ITEMS.register("divining_rod",
            relic(DiviningRodItem::new));

    public static final DeferredItem<KingsKeyItem> KINGS_KEY = ITEMS.register("kings_key",
            relic(KingsKeyItem::new));

    public static final DeferredItem<HolyCloakItem> HOLY_CLOAK = ITEMS.register("holy_cloak",
            relic(HolyCloakItem::new));

    public static final DeferredItem<PickarangItem> PICKARANG = ITEMS.register("pickarang",
            relic(PickarangItem::new));

    public static final DeferredItem<TrowelItem> TROWEL = ITEMS.register("trowel", relic(TrowelItem::new));

    public static final DeferredItem<SkilletItem> SKILLET = ITEMS.register("skillet", relic(SkilletItem::new));

    public static final DeferredItem<QuiverItem> QUIVER = ITEMS.register("quiver", relic(QuiverItem::new));

    public static final DeferredItem<LunchBasketItem> LUNCH_BASKET = ITEMS.register("lunch_basket",
            relic(LunchBasketItem::new));

    public static final DeferredItem<ShoulderDragonItem> SHOULDER_DRAGON = ITEMS.register("shoulder_dragon",
            relic(ShoulderDragonItem::new));

    public static final DeferredItem<SilkBraceletItem> SILK_BRACELET = ITEMS.register("silk_bracelet",
            relic(SilkBraceletItem::new));

    public static final DeferredItem<MinersRingItem> MINERS_RING = ITEMS.register("miners_ring",
            relic(MinersRingItem::new));

    public static final DeferredItem<WitchHatItem> WITCH_HAT = ITEMS.register("witch_hat",
            relic(WitchHatItem::new));

    public static final DeferredItem<SonicGlassesItem> SONIC_GLASSES = ITEMS.register("sonic_glasses",
            relic(SonicGlassesItem::new));

    public static final DeferredItem<WindStaffItem> WIND_STAFF = ITEMS.register("wind_staff",
            relic(WindStaffItem::new));

    public static final DeferredItem<BiomeStaffItem> BIOME_STAFF = ITEMS.register("biome_staff",
            relic(BiomeStaffItem::new));

    public static final DeferredItem<MoonwormQueenItem> MOONWORM_QUEEN = ITEMS.register("moonworm_queen",
            relic(MoonwormQueenItem::new));

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("forsaken_relics");

    /**
     * wormProperties is applied to the properties that registerBlock supplies, and the resulting
     * properties are passed to the MoonwormBlock constructor.
     */
    public static final DeferredBlock<MoonwormBlock> MOONWORM = BLOCKS.registerBlock("moonworm",
            MoonwormBlock::new, MoonwormBlock::wormProperties);
    /**
     * Reuses the path moonworm from the block, which is allowed because items and blocks live in
     * separate registries.
     */
    public static final DeferredItem<BlockItem> MOONWORM_ITEM = ITEMS.registerSimpleBlockItem("moonworm", MOONWORM);

    public static final DeferredItem<ThundercallerItem> THUNDERCALLER = ITEMS.register("thundercaller",
            relic(ThundercallerItem::new));

    /**
     * Each entity builder below runs inside its supplier, so it executes only when the entity type
     * registry event fires, not when the class loads.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "forsaken_relics");

    /**
     * EntityType.Builder.build needs a registry key. Each caller passes the same name it registers
     * under, so the key matches the registered id; a mismatch between the two strings would give
     * the type a key that differs from its registry entry.
     */
    private static ResourceKey<EntityType<?>> entityKey(String name) {
        return ResourceKey.create(Registries.ENTITY_TYPE, NorbeTix.id(name));
    }

    /**
     * The hitbox is 0.5 blocks wide by 0.25 tall. Clients track it within 8 chunks, and
     * updateInterval 1 sends its position every tick, which keeps fast movement smooth on clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowGlaiveEntity>> SHADOW_GLAIVE_ENTITY =
            ENTITIES.register("shadow_glaive", () -> EntityType.Builder
                    .<ShadowGlaiveEntity>of(ShadowGlaiveEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.25F).clientTrackingRange(8).updateInterval(1)
                    .build(entityKey("shadow_glaive")));

    /**
     * Wider and flatter than the glaive, at 1.0 by 0.3, with the same tracking range and per-tick
     * updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowSawEntity>> SHADOW_SAW_ENTITY =
            ENTITIES.register("shadow_saw", () -> EntityType.Builder
                    .<ShadowSawEntity>of(ShadowSawEntity::new, MobCategory.MISC)
                    .sized(1.0F, 0.3F).clientTrackingRange(8).updateInterval(1)
                    .build(entityKey("shadow_saw")));

    /**
     * A tracking range of 4 chunks, half that of most types here, so clients farther away do not
     * see it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoldenEyeEntity>> GOLDEN_EYE_ENTITY =
            ENTITIES.register("golden_eye", () -> EntityType.Builder
                    .<GoldenEyeEntity>of(GoldenEyeEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(1)
                    .build(entityKey("golden_eye")));

    /**
     * No updateInterval call, so it keeps the builder's default. It is the only type here that
     * gets attributes, through the listener in init.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LuggageEntity>> LUGGAGE_ENTITY =
            ENTITIES.register("luggage", () -> EntityType.Builder
                    .<LuggageEntity>of(LuggageEntity::new, MobCategory.MISC)
                    .sized(0.8F, 0.8F).clientTrackingRange(8)
                    .build(entityKey("luggage")));

    /**
     * noSave keeps instances out of saved chunk data, so they are gone after their chunk unloads
     * or the world is reloaded.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RoyalBladeEntity>> ROYAL_BLADE_ENTITY =
            ENTITIES.register("royal_blade", () -> EntityType.Builder
                    .<RoyalBladeEntity>of(RoyalBladeEntity::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(1).noSave()
                    .build(entityKey("royal_blade")));

    /**
     * Like the royal blade: per-tick updates and not saved, so a thrown pickarang does not survive
     * a chunk unload.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PickarangEntity>> PICKARANG_ENTITY =
            ENTITIES.register("pickarang", () -> EntityType.Builder
                    .<PickarangEntity>of(PickarangEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .noSave()
                    .build(entityKey("pickarang")));

    /**
     * Sends position updates only every 10 ticks, unlike the other projectiles here that update
     * each tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MoonwormShot>> MOONWORM_SHOT_ENTITY =
            ENTITIES.register("moonworm_shot", () -> EntityType.Builder
                    .<MoonwormShot>of(MoonwormShot::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .noSave()
                    .build(entityKey("moonworm_shot")));

    /**
     * persistent gives the codec used to save stacks, and networkSynchronized gives the stream
     * codec used to send them to clients. Each component below sets both.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "forsaken_relics");

    /**
     * Stored under the id glaive_charges, not under the field name. That string is what saved
     * stacks carry, so changing it leaves existing values unread; the same holds for every id
     * below.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CHARGES =
            COMPONENTS.registerComponentType("glaive_charges",
                    b -> b.persistent(Codec.INT)
                            .networkSynchronized(ByteBufCodecs.VAR_INT));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> MAX_CHARGES =
            COMPONENTS.registerComponentType("glaive_max_charges",
                    b -> b.persistent(Codec.INT)
                            .networkSynchronized(ByteBufCodecs.VAR_INT));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> RECHARGE_TICKS =
            COMPONENTS.registerComponentType("glaive_recharge",
                    b -> b.persistent(Codec.INT)
                            .networkSynchronized(ByteBufCodecs.VAR_INT));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GUARD_TICKS =
            COMPONENTS.registerComponentType("guard_ticks",
                    b -> b.persistent(Codec.INT)
                            .networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * GlobalPos pairs a dimension with a block position, so the mark stays tied to the dimension
     * it was set in.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> LINK_MARK =
            COMPONENTS.registerComponentType("link_mark",
                    b -> b.persistent(GlobalPos.CODEC)
                            .networkSynchronized(GlobalPos.STREAM_CODEC));

    /**
     * RETURN_PAGE and EYE_TARGET share the TimedPos type and its codec pair but are separate
     * components, so one stack can carry both without conflict.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TimedPos>> RETURN_PAGE =
            COMPONENTS.registerComponentType("return_page",
                    b -> b.persistent(TimedPos.CODEC)
                            .networkSynchronized(TimedPos.STREAM_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<TimedPos>> EYE_TARGET =
            COMPONENTS.registerComponentType("eye_target",
                    b -> b.persistent(TimedPos.CODEC)
                            .networkSynchronized(TimedPos.STREAM_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> LUGGAGE_ID =
            COMPONENTS.registerComponentType("luggage_id",
                    b -> b.persistent(Codec.STRING)
                            .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /**
     * The id is shadow_saw_entity, even though the field is SAW_ENTITY. The value is a plain
     * string both on disk and over the network.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SAW_ENTITY =
            COMPONENTS.registerComponentType("shadow_saw_entity",
                    b -> b.persistent(Codec.STRING)
                            .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> QUIVER_SELECTED =
            COMPONENTS.registerComponentType("quiver_selected",
                    b -> b.persistent(Codec.INT)
                            .networkSynchronized(ByteBufCodecs.VAR_INT));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RelicProgress>> RELIC_PROGRESS =
            COMPONENTS.registerComponentType("relic_progress",
                    b -> b.persistent(RelicProgress.CODEC)
                            .networkSynchronized(RelicProgress.STREAM_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> BIOME_SAMPLE =
            COMPONENTS.registerComponentType("biome_sample",
                    b -> b.persistent(Codec.STRING)
                            .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /**
     * The list stream codec comes from applying ByteBufCodecs.list() to the element codec, with no
     * maximum size given. The disk side uses Codec.STRING.listOf().
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> DISABLED_RANKS =
            COMPONENTS.registerComponentType("disabled_ranks",
                    b -> b.persistent(Codec.STRING.listOf())
                            .networkSynchronized(ByteBufCodecs.STRING_UTF8
                                    .apply(ByteBufCodecs.list())));

    /**
     * HashMap::new is the factory the stream codec fills when decoding, so maps read from the
     * network arrive as a HashMap. The disk side uses an unbounded string-to-string map codec.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Map<String, String>>> RELIC_MODES =
            COMPONENTS.registerComponentType("relic_modes",
                    b -> b.persistent(Codec.unboundedMap(Codec.STRING, Codec.STRING))
                            .networkSynchronized(ByteBufCodecs.map(
                                    HashMap::new,
                                    ByteBufCodecs.STRING_UTF8,
                                    ByteBufCodecs.STRING_UTF8)));

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "forsaken_relics");

    /**
     * The icon supplier and the displayItems lambda only run when the tab is built or shown, after
     * the items exist. That is why they can call get() here, when a call at field initialization
     * would fail.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("forsaken_relics",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.forsaken_relics"))
                    .icon(() -> new ItemStack(SHADOW_GLAIVE.get()))
                    .displayItems((params, output) -> {
                        // The tab order comes from these calls, not from field order:
                        // THUNDERCALLER follows KINGS_KEY and MOONWORM_QUEEN follows HOLY_CLOAK.
                        // MOONWORM_ITEM is not listed, so it does not appear in this tab.
                        output.accept(SHADOW_GLAIVE.get());
                        output.accept(REPAIR_TALISMAN.get());
                        output.accept(ZEPHYR_BLADE.get());
                        output.accept(HARVEST_BAND.get());
                        output.accept(TIDE_EMBER_AMULET.get());
                        output.accept(WIND_SAIL.get());
                        output.accept(SOUL_BODY_STONE.get());
                        output.accept(LINKING_BOOK.get());
                        output.accept(GOLDEN_EYE.get());
                        output.accept(LUGGAGE.get());
                        output.accept(CRIMSON_BLADE.get());
                        output.accept(DIVINING_ROD.get());
                        output.accept(KINGS_KEY.get());
                        output.accept(THUNDERCALLER.get());
                        output.accept(HOLY_CLOAK.get());
                        output.accept(MOONWORM_QUEEN.get());
                        output.accept(PICKARANG.get());
                        output.accept(TROWEL.get());
                        output.accept(SKILLET.get());
                        output.accept(QUIVER.get());
                        output.accept(LUNCH_BASKET.get());
                        output.accept(SHOULDER_DRAGON.get());
                        output.accept(SILK_BRACELET.get());
                        output.accept(MINERS_RING.get());
                        output.accept(WITCH_HAT.get());
                        output.accept(SONIC_GLASSES.get());
                        output.accept(WIND_STAFF.get());
                        output.accept(BIOME_STAFF.get());
                    })
                    .build());

    /**
     * Takes the mod event bus and must run only once, because attaching a DeferredRegister to an
     * event bus a second time throws an IllegalStateException.
     */
    public static void init(IEventBus modBus) {
        LegacyIds.register();
        // Attaching a register does not create anything yet. Each register builds its entries when
        // the registry event for its own registry fires on this bus.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        COMPONENTS.register(modBus);
        TABS.register(modBus);
        // These hooks take no bus, unlike Worn and RelicLoot, which are given the mod bus.
        GlaiveLoot.register();
        RepairTalismanItem.registerEvents();
        CrimsonBladeItem.register();
        Worn.register(modBus);
        Forget.register();
        RelicLoot.register(modBus);
        ThundercallerItem.register();
        HolyCloakItem.register();
        SkilletItem.register();
        QuiverItem.register();
        ShoulderDragonItem.register();
        SilkBraceletItem.register();
        MinersRingItem.register();
        WitchHatItem.register();
        WindStaffItem.register();
        RelicsMigration.register();
        // event.put accepts only living entity types, and LuggageEntity is the only type here
        // given attributes. The event fires after registration, so LUGGAGE_ENTITY.get() resolves
        // inside the listener.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(LUGGAGE_ENTITY.get(), LuggageEntity.attributes().build()));
        // These listeners go on NeoForge.EVENT_BUS, the game bus, rather than the mod bus, because
        // the tick and join events they take are posted there.
        NeoForge.EVENT_BUS.addListener(BlockOutlines::tick);
        NeoForge.EVENT_BUS.addListener(BlockOutlines::onJoin);
    }
}
