/*
 * Runs the Witch Hat relic's two abilities on the server. Witch's Kitchen works from wornTick: it
 * caches nearby brewing stands per player and, through reflection, takes extra ticks off their
 * remaining brew time. Brewcraft works from two event listeners that register() adds: a finished
 * drink lengthens matching running effects, and a thrown potion gets a copy of its item with
 * longer effects. STANDS and SAVED are static maps keyed by player UUID. They are emptied per
 * player on logout and fully through Forget.onStop. Worn.tickInventory calls wornTick once per
 * tick for a hat the player carries.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.AbstractThrownPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Witch Hat: Brewcraft lengthens the beneficial effects of drunk potions (and, with Hex Toss,
 * of thrown ones), while Witch's Kitchen speeds up brewing stands around the wearer.
 */
public class WitchHatItem extends ForsakenRelicItem implements Wearable {
    /**
     * Ability ids; buildSpec, ability() and the event handlers must all use these same strings.
     */
    public static final String BREWCRAFT = "brewcraft";
    public static final String KITCHEN = "witchs_kitchen";

    /**
     * Horizontal reach of the stand scan; the vertical reach is fixed at 2, so each scan checks a
     * 9x5x9 box of 405 positions.
     */
    private static final int KITCHEN_RADIUS = 4;
    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    private static final int LUCK_TICKS = 600;
    /**
     * Pool for Witch's Luck; onDrink picks one entry uniformly at random.
     */
    private static final List<Holder<MobEffect>> LUCKY = List.of(
            MobEffects.SPEED, MobEffects.HASTE, MobEffects.REGENERATION, MobEffects.ABSORPTION,
            MobEffects.LUCK, MobEffects.JUMP_BOOST, MobEffects.RESISTANCE, MobEffects.NIGHT_VISION);

    /** Brewing stands around every wearer, rescanned once a second. */
    private static final Map<UUID, List<BlockPos>> STANDS = new HashMap<>();
    /** Fractional brewing speed carried over between ticks, per player. */
    private static final Map<UUID, Double> SAVED = new HashMap<>();

    /**
     * Resolved lazily by brewTimeField; brewTime and setBrewTime assume it is non-null, which
     * holds because wornTick returns early while it is null.
     */
    private static Field brewTime;
    /** Set once the field lookup failed, so it is neither retried nor logged again. */
    private static boolean brewTimeMissing;

    static {
        // Per-player caches are static, so they are cleared here as well as per player on logout.
        Forget.onStop(() -> {
            STANDS.clear();
            SAVED.clear();
        });
    }

    public WitchHatItem() {
        // Relics do not stack, so each stack is one hat.
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        // The strings given here ("cleansing", "hex_toss", "witchs_luck", "duration", "speed",
        // "drink", "brew", "potions_drunk", "seconds_brewed") are looked up by name in the
        // handlers below, so renaming one on either side breaks the link.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(BREWCRAFT)
                                .rankModifier(1, "cleansing")
                                .rankModifier(3, "hex_toss")
                                .rankModifier(5, "witchs_luck")
                                .stat(RelicSpec.StatSpec.builder("duration").initialValue(0.30, 0.40)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 1.20)
                                        .formatValue(WitchHatItem::percent).build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder().source("drink").build())
                                .statistic(RelicSpec.StatisticSpec.builder().metric(
                                        RelicSpec.MetricSpec.builder("potions_drunk").formatValue(WitchHatItem::metric).build()).build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 3)
                                        .star(1, 5, 13)
                                        .star(2, 17, 13)
                                        .star(3, 8, 25)
                                        .star(4, 14, 25)
                                        .link(0, 1).link(0, 2).link(1, 3).link(2, 4).link(3, 4).build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(KITCHEN)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("speed").initialValue(0.50, 0.75)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 2.0)
                                        .formatValue(WitchHatItem::percent).build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder().source("brew").build())
                                .statistic(RelicSpec.StatisticSpec.builder().metric(
                                        RelicSpec.MetricSpec.builder("seconds_brewed").formatValue(WitchHatItem::metric).build()).build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 4)
                                        .star(1, 11, 14)
                                        .star(2, 4, 24)
                                        .star(3, 18, 24)
                                        .link(0, 1).link(1, 2).link(1, 3).link(2, 3).build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100.0).step(150.0).build())
                .loot(RelicSpec.LootSpec.builder().entry(LootPlace.SWAMP, LootPlace.FOREST,
                        LootPlace.VILLAGE, LootPlace.TROPIC).build())
                .build();
    }

    /**
     * Shows a fractional stat as a whole percent, for example 0.35 becomes 35.
     */
    private static Long percent(Double value) {
        return Math.round(value.doubleValue() * 100.0);
    }

    /**
     * Rounds a counted metric for display, for example 12.6 becomes "13".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value.doubleValue()));
    }

    @Override
    public void wornTick(LivingEntity wearer, ItemStack hat) {
        // Only server players drive the kitchen; client copies and other wearers do nothing.
        if (!(wearer instanceof ServerPlayer player)) return;
        Ability kitchen = ability(player, hat, KITCHEN);
        // Dropping the cache makes the next usable tick rescan at once instead of waiting for the
        // next whole second.
        if (!kitchen.usable() || brewTimeField() == null) {
            STANDS.remove(player.getUUID());
            return;
        }
        ServerLevel level = player.level();
        // Rescan once a second, or right away when nothing is cached for this player.
        if (player.tickCount % 20 == 0 || !STANDS.containsKey(player.getUUID())) {
            List<BlockPos> found = new ArrayList<>();
            BlockPos centre = player.blockPosition();
            // betweenClosed reuses one mutable position, so each hit must be made immutable before
            // it is stored.
            for (BlockPos pos : BlockPos.betweenClosed(
                    centre.offset(-KITCHEN_RADIUS, -2, -KITCHEN_RADIUS),
                    centre.offset(KITCHEN_RADIUS, 2, KITCHEN_RADIUS))) {
                if (level.getBlockEntity(pos) instanceof BrewingStandBlockEntity) {
                    found.add(pos.immutable());
                }
            }
            STANDS.put(player.getUUID(), found);
        }
        List<BlockPos> stands = STANDS.get(player.getUUID());
        // Returning here also stops SAVED from growing while there is nothing to speed up.
        if (stands.isEmpty()) return;
        // Fractional speed is saved up; only whole ticks are taken from the brew.
        double saved = SAVED.getOrDefault(player.getUUID(), 0.0) + kitchen.stat("speed");
        int extra = (int) saved;
        SAVED.put(player.getUUID(), saved - extra);
        boolean brewing = false;
        for (BlockPos pos : stands) {
            if (!(level.getBlockEntity(pos) instanceof BrewingStandBlockEntity stand)) continue;
            int time = brewTime(stand);
            if (time <= 1) continue; // idle or about to finish: left to the vanilla tick
            brewing = true;
            // The clamp at 1 leaves the last tick to vanilla so the brew completes normally; for
            // example, time 5 with extra 2 gives 3, and time 2 with extra 3 gives 1.
            setBrewTime(stand, Math.max(1, time - extra));
            // Particles appear every half second per active stand.
            if (player.tickCount % 10 == 0) {
                level.sendParticles(ParticleTypes.WITCH,
                        pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, 2, 0.2, 0.1, 0.2, 0);
            }
        }
        // Experience and the metric are granted once per second while any stand was sped up,
        // however many stands there are.
        if (brewing && player.tickCount % 20 == 0) {
            kitchen.experience("brew", 0.02);
            kitchen.metric("seconds_brewed", 1.0);
        }
    }

    /**
     * After a failed lookup this keeps returning null, so the kitchen stays idle for the rest of
     * the session without retrying.
     */
    private static Field brewTimeField() {
        if (brewTime == null && !brewTimeMissing) {
            try {
                brewTime = BrewingStandBlockEntity.class.getDeclaredField("brewTime");
                brewTime.setAccessible(true);
            } catch (ReflectiveOperationException | RuntimeException e) {
                brewTimeMissing = true;
                NorbeTix.LOGGER.warn("Witch Hat: the brewing time of brewing stands is out of reach, Witch's Kitchen stays idle", e);
            }
        }
        return brewTime;
    }

    private static int brewTime(BrewingStandBlockEntity stand) {
        // An access failure reads as 0, which wornTick treats as an idle stand and skips.
        try { return brewTime.getInt(stand); } catch (IllegalAccessException e) { return 0; }
    }

    private static void setBrewTime(BrewingStandBlockEntity stand, int value) {
        // setChanged marks the block entity dirty so the shortened time is saved with the chunk.
        try { brewTime.setInt(stand, value); stand.setChanged(); } catch (IllegalAccessException ignored) {}
    }

    /**
     * Must be called during setup; without it neither drinking nor throwing is affected.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(WitchHatItem::onDrink);
        NeoForge.EVENT_BUS.addListener(WitchHatItem::onThrow);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            STANDS.remove(e.getEntity().getUUID());
            SAVED.remove(e.getEntity().getUUID());
        });
    }

    /**
     * Returns the first hat in a Curios slot, otherwise the first one carried, or an empty stack.
     */
    private static ItemStack worn(LivingEntity entity) {
        return Worn.find(entity, ModRegistry.WITCH_HAT.get());
    }

    /**
     * A drunk potion: each lasting, non-harmful effect it applied at the same amplifier is
     * lengthened by the duration bonus; higher ranks cleanse and grant a random boon.
     */
    private static void onDrink(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack drunk = event.getItem();
        PotionContents contents = drunk.get(DataComponents.POTION_CONTENTS);
        // The DRINK check excludes other items that carry potion contents but are not drunk.
        if (contents == null || drunk.getUseAnimation() != ItemUseAnimation.DRINK) return;
        // A potion with only instant or harmful effects gets nothing, including no cleanse, boon
        // or experience.
        if (!brewed(contents)) return;
        ItemStack hat = worn(player);
        if (hat.isEmpty()) return;
        // The cast relies on the registered hat item being this class.
        WitchHatItem item = (WitchHatItem) hat.getItem();
        Ability brewcraft = item.ability(player, hat, BREWCRAFT);
        if (!brewcraft.usable()) return;

        // Example: a bonus of 0.35 on a 3600-tick effect gives round(3600 * 1.35) = 4860 ticks.
        double bonus = brewcraft.stat("duration");
        for (MobEffectInstance effect : contents.getAllEffects()) {
            if (effect.getEffect().value().isInstantenous()) continue;
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) continue;
            MobEffectInstance active = player.getEffect(effect.getEffect());
            // A running effect at a different amplifier is left alone, so a stronger effect is
            // never overwritten with a weaker one.
            if (active == null || active.getAmplifier() != effect.getAmplifier() || active.isInfiniteDuration()) {
                // No matching timed effect is running, so there is nothing to lengthen.
                continue;
            }
            // The new length is worked out from the potion's full duration, not from the time left
            // on the running effect.
            int longer = (int) Math.round(effect.getDuration() * (1 + bonus));
            // An instance with the same amplifier and a longer duration replaces the running
            // effect's remaining time.
            player.addEffect(new MobEffectInstance(effect.getEffect(), longer, effect.getAmplifier(),
                    effect.isAmbient(), effect.isVisible(), effect.showIcon()));
        }

        // findFirst ends the stream before removeEffect runs, so the map is not changed while it
        // is being iterated. Which harmful effect goes depends on the order of the active effects.
        if (brewcraft.rank("cleansing")) {
            // Remove one harmful effect.
            player.getActiveEffects().stream()
                    .filter(e -> e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                    .findFirst()
                    .ifPresent(e -> player.removeEffect(e.getEffect()));
        }
        if (brewcraft.rank("witchs_luck")) {
            // A random short boon.
            Holder<MobEffect> lucky = LUCKY.get(player.getRandom().nextInt(LUCKY.size()));
            player.addEffect(new MobEffectInstance(lucky, LUCK_TICKS, 0));
        }

        player.level().sendParticles(ParticleTypes.WITCH, player.getX(), player.getY() + 1.8,
                player.getZ(), 8, 0.3, 0.2, 0.3, 0);

        // One point of experience per qualifying drink.
        brewcraft.experience("drink", 1.0);
        brewcraft.metric("potions_drunk", 1.0);
    }

    /** Whether the potion has at least one lasting, non-harmful effect. */
    private static boolean brewed(PotionContents contents) {
        // Uses the same filter as the lengthening loop in onDrink.
        for (MobEffectInstance effect : contents.getAllEffects()) {
            if (!effect.getEffect().value().isInstantenous()
                    && effect.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) {
                return true;
            }
        }
        return false;
    }

    /**
     * A thrown potion: with Hex Toss, the non-instant effects of a potion thrown by the wearer
     * are lengthened by the thrower's Brewcraft duration bonus.
     */
    private static void onThrow(EntityJoinLevelEvent event) {
        // Potions reloaded from disk were already lengthened when first thrown, and client-side
        // joins are ignored.
        if (event.loadedFromDisk() || event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof AbstractThrownPotion potion)) return;
        if (!(potion.getOwner() instanceof ServerPlayer player)) return;
        ItemStack hat = worn(player);
        if (hat.isEmpty()) return;
        Ability brewcraft = ((WitchHatItem) hat.getItem()).ability(player, hat, BREWCRAFT);
        // Hex Toss is the rank 3 modifier of Brewcraft.
        if (!brewcraft.usable() || !brewcraft.rank("hex_toss")) return;

        ItemStack thrown = potion.getItem();
        PotionContents contents = thrown.get(DataComponents.POTION_CONTENTS);
        if (contents == null) return;
        double bonus = brewcraft.stat("duration");
        List<MobEffectInstance> longer = new ArrayList<>();
        // Unlike drinking, harmful non-instant effects are lengthened here too, and no check for
        // an already running effect applies.
        for (MobEffectInstance effect : contents.getAllEffects()) {
            int duration = effect.getEffect().value().isInstantenous()
                    ? effect.getDuration()
                    : (int) Math.round(effect.getDuration() * (1 + bonus));
            longer.add(new MobEffectInstance(effect.getEffect(), duration, effect.getAmplifier(),
                    effect.isAmbient(), effect.isVisible(), effect.showIcon()));
        }
        // A potion with no effects is left as it was.
        if (longer.isEmpty()) return;

        // The copy keeps the thrown stack unchanged while the projectile gets the new contents.
        ItemStack copy = thrown.copy();
        // The base potion is dropped and all effects move into the custom list, so they are not
        // applied twice. The colour is set explicitly so it does not change.
        copy.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(),
                Optional.of(contents.getColor()), longer, contents.customName()));
        // Swapping the projectile's item makes the lengthened effects apply when it breaks.
        potion.setItem(copy);
    }
}
