/*
 * A main-hand melee relic with two abilities. Melee hits go to onDamaged, which uses wielder to
 * accept only direct, non-projectile skillet hits. It then rolls the bonk chance, applies the
 * effect for the chosen mode and can daze nearby non-allies. onDeath adds the fry ignition on
 * kills. Cooking runs as an item-use cycle. use checks the off-hand food's campfire recipe and
 * nearby heat before starting, getUseDuration sets the length from the searing time stat,
 * onUseTick plays smoke and sound, and finishUsingItem checks both again and cooks one item. The
 * two listeners only run once register has been called.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The Skillet: a melee relic. {@code bonk} can stun, ignite or launch the struck target; {@code searing} cooks the off-hand item near a heat source.
 */
public class SkilletItem extends ForsakenRelicItem {
    /**
     * Ability ids used in buildSpec and every ability lookup. BONK also serves as the bonk
     * experience source id.
     */
    public static final String BONK = "bonk";
    public static final String SEARING = "searing";

    /** Radius in blocks of the ring daze around the bonked target. */
    private static final double RING_RADIUS = 3.0;
    /** Search radius in blocks for heat sources when cooking. */
    private static final int HEAT_RADIUS = 3;
    /**
     * Dust particle sprayed above a stunned target.
     */
    private static final DustParticleOptions STAR = new DustParticleOptions(0xFFEB59, 0.8f);

    /**
     * The bonk mode. Constant names match the "stun", "sear" and "flip" ids once upper-cased.
     */
    enum Mode {
        STUN,
        SEAR,
        FLIP;

        /**
         * A null or unknown id falls back to STUN; for example "Flip" gives FLIP and "spin" gives
         * STUN.
         */
        static Mode of(@Nullable String id) {
            if (id == null) {
                return STUN;
            }
            try {
                return valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return STUN;
            }
        }
    }

    public SkilletItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).enchantable(14).attributes(Weapons.attributes(5, -3)));
    }

    /**
     * onDamaged compares the chance stat with a random double and uses duration as seconds.
     * getUseDuration turns the searing time stat from seconds into ticks. The rank names ring, fry
     * and critical, unlocked at ranks 1, 3 and 5, are the strings the listeners test.
     */
    @Override
    protected RelicSpec buildSpec() {
        return RelicSpec.builder()
                .abilities(
                    RelicSpec.AbilitiesSpec.builder()
                        .ability(
                            RelicSpec.AbilitySpec.builder(BONK)
                                .modes("stun", "sear", "flip")
                                .rankModifier(1, "ring")
                                .rankModifier(3, "fry")
                                .rankModifier(5, "critical")
                                .stat(
                                    RelicSpec.StatSpec.builder("chance")
                                        .initialValue(0.25, 0.35)
                                        .thresholdValue(0, 1)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 1)
                                        .formatValue(SkilletItem::percent)
                                        .build()
                                )
                                .stat(
                                    RelicSpec.StatSpec.builder("duration")
                                        .initialValue(1.5, 2.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 5)
                                        .formatValue(SkilletItem::oneDecimal)
                                        .build()
                                )
                                .experienceSources(RelicSpec.ExperienceSpec.builder().source("bonk").build())
                                .statistic(
                                    RelicSpec.StatisticSpec.builder().metric(RelicSpec.MetricSpec.builder("bonks").formatValue(SkilletItem::metric).build()).build()
                                )
                                .research(
                                    RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 4)
                                        .star(1, 5, 9)
                                        .star(2, 17, 9)
                                        .star(3, 5, 17)
                                        .star(4, 17, 17)
                                        .star(5, 11, 22)
                                        .star(6, 11, 28)
                                        .link(0, 1)
                                        .link(0, 2)
                                        .link(1, 3)
                                        .link(2, 4)
                                        .link(3, 5)
                                        .link(4, 5)
                                        .link(5, 6)
                                        .build()
                                )
                                .build()
                        )
                        .ability(
                            RelicSpec.AbilitySpec.builder(SEARING)
                                .requiredLevel(5)
                                .stat(
                                    RelicSpec.StatSpec.builder("time")
                                        .initialValue(5.0, 4.0)
                                        .thresholdValue(0.5, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1)
                                        .formatValue(SkilletItem::oneDecimal)
                                        .build()
                                )
                                .experienceSources(RelicSpec.ExperienceSpec.builder().source("cook").build())
                                .statistic(
                                    RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("meals_cooked").formatValue(SkilletItem::metric).build())
                                        .build()
                                )
                                .research(
                                    RelicSpec.ResearchSpec.builder().star(0, 6, 8).star(1, 16, 8).star(2, 16, 20).star(3, 6, 20).link(0, 1).link(1, 2).link(2, 3)
                                        .link(3, 0)
                                        .build()
                                )
                                .build()
                        )
                        .build()
                )
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(
                    RelicSpec.LootSpec.builder().entry(LootPlace.VILLAGE, LootPlace.PLAINS, LootPlace.FOREST, LootPlace.TAIGA).build()
                )
                .build();
    }

    /**
     * Rounds to one decimal place for display: 1.75 becomes 17.5, then 18, then 1.8.
     */
    private static Double oneDecimal(Double value) {
        return Math.round(value * 10) / 10.0;
    }

    /**
     * Fraction to whole percentage, so 0.35 shows as 35.
     */
    private static Long percent(Double value) {
        return Math.round(value * 100);
    }

    /**
     * Counter shown as a whole number, so 7.0 becomes "7".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(SkilletItem::onDamaged);
        NeoForge.EVENT_BUS.addListener(SkilletItem::onDeath);
    }

    /** The attacking player, if the damage is a direct, non-projectile hit with a skillet in the main hand. */
    @Nullable
    private static ServerPlayer wielder(DamageSource source) {
        // Requiring the direct entity to be the player rejects damage delivered through another
        // entity, such as an arrow the player shot.
        if (!(source.getEntity() instanceof ServerPlayer player) || source.getDirectEntity() != player) {
            return null;
        }
        // The main hand is checked when the damage happens, not when the attack began.
        if (source.is(DamageTypeTags.IS_PROJECTILE) || !(player.getMainHandItem().getItem() instanceof SkilletItem)) {
            return null;
        }
        return player;
    }

    /**
     * Runs after the damage has been applied. Hits that dealt no damage, for example fully blocked
     * ones, never bonk.
     */
    private static void onDamaged(LivingDamageEvent.Post event) {
        ServerPlayer wielder = wielder(event.getSource());
        if (wielder == null || event.getInflictedDamage() <= 0) {
            return;
        }
        ItemStack skillet = wielder.getMainHandItem();
        Ability bonk = ((SkilletItem) skillet.getItem()).ability(wielder, skillet, BONK);
        if (!bonk.usable()) {
            return;
        }

        var target = event.getEntity();
        // With the critical rank, a hit while falling through the air, not on the ground and not
        // in water counts as a falling hit.
        boolean falling = bonk.rank("critical") && wielder.fallDistance > 0 && !wielder.onGround() && !wielder.isInWater();
        // A falling hit with the critical rank always bonks, for twice as long.
        if (!falling && wielder.getRandom().nextDouble() >= bonk.stat("chance")) {
            return;
        }

        // A duration of 2.0 on a falling hit gives 4.0 seconds.
        double seconds = bonk.stat("duration") * (falling ? 2 : 1);
        bonk(wielder, target, Mode.of(bonk.mode()), seconds);
        // The box around the target is inflated by RING_RADIUS first, then the squared-distance
        // test cuts it to a sphere. The target, dead entities and the wielder's allies are left
        // out.
        if (bonk.rank("ring")) {
            for (var bystander
                    : wielder.level()
                        .getEntitiesOfClass(
                            LivingEntity.class, target.getBoundingBox().inflate(RING_RADIUS), e -> e != target && e.isAlive() && !GlaiveTargets.isAlly(wielder, e) && e.distanceToSqr(target) <= RING_RADIUS * RING_RADIUS
                        )) {
                daze(bystander, (int) Math.round(seconds * 10)); // bystanders are dazed for half as long
            }
        }
        // One experience point and one metric count per bonk, whatever the number of bystanders.
        bonk.experience(BONK, 1);
        bonk.metric("bonks", 1);
    }

    /**
     * Applies one bonk effect lasting the given seconds, converted to ticks at 20 per second: 1.5
     * seconds gives 30 ticks.
     */
    private static void bonk(ServerPlayer wielder, LivingEntity target, Mode mode, double seconds) {
        var level = wielder.level();
        int ticks = (int) Math.round(seconds * 20);

        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.45f, 1.9f);

        switch (mode) {
            case STUN -> {
                daze(target, ticks);
                level.sendParticles(STAR, target.getX(), target.getY(1.05), target.getZ(), 12, 0.35, 0.1, 0.35, 0.0);
            }
            case SEAR -> {
                // The target is set alight for the same length as a stun would last.
                target.igniteForSeconds((float) seconds);
                level.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY(0.6), target.getZ(), 12, 0.3, 0.4, 0.3, 0.02);
                level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.4f, 1.6f);
            }
            case FLIP -> {
                // Pushes the target away horizontally by 0.3 along the direction from the wielder,
                // plus an upward kick that grows with duration: 2 seconds gives 0.55 + 0.24 =
                // 0.79. If both stand at the same spot, the normalized vector is zero and only the
                // upward kick applies.
                Vec3 away = target.position().subtract(wielder.position()).normalize();
                target.setDeltaMovement(target.getDeltaMovement().add(away.x * 0.3, 0.55 + seconds * 0.12, away.z * 0.3));
                target.hurtMarked = true; // so the new velocity is sent to the client
                level.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY(), target.getZ(), 8, 0.3, 0.1, 0.3, 0.02);
            }
        }
    }

    /**
     * Amplifier 9 is Slowness X and amplifier 1 is Weakness II. The false flags hide the effect
     * particles. Players also get Nausea for 40 ticks, which is two seconds longer.
     */
    private static void daze(LivingEntity target, int ticks) {
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, ticks, 9, false, false)); // effectively cannot walk
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 1, false, false));
        if (target instanceof Player) {
            target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, ticks + 40, 0, false, false)); // players only
        }
    }

    /** {@code fry}: kills with the skillet set the victim alight. */
    private static void onDeath(LivingDeathEvent event) {
        var wielder = wielder(event.getSource());
        if (wielder == null) {
            return;
        }
        ItemStack skillet = wielder.getMainHandItem();
        Ability bonk = ((SkilletItem) skillet.getItem()).ability(wielder, skillet, BONK);
        if (bonk.usable() && bonk.rank("fry") && !event.getEntity().fireImmune()) {
            // Fire-immune victims are skipped above, and the rest burn for one second.
            event.getEntity().igniteForSeconds(1);
        }
    }

    /**
     * Recipes are only looked up on a server level. An empty stack, or any client call, returns
     * empty.
     */
    private static Optional<RecipeHolder<CampfireCookingRecipe>> recipe(Level level, ItemStack food) {
        if (food.isEmpty()) {
            return Optional.empty();
        }
        return level instanceof ServerLevel server
                ? server.recipeAccess().getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(food), level)
                : Optional.empty();
    }

    /**
     * Scans the 7 by 7 by 7 cube, 343 blocks, centred on the player's block position. It returns
     * at the first heat source it finds.
     */
    private static boolean nearHeat(Player player) {
        Level level = player.level();
        // Dimensions where water evaporates count as hot everywhere.
        if (level.environmentAttributes().getDimensionValue(EnvironmentAttributes.WATER_EVAPORATES)) {
            return true;
        }
        BlockPos at = player.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-HEAT_RADIUS, -HEAT_RADIUS, -HEAT_RADIUS), at.offset(HEAT_RADIUS, HEAT_RADIUS, HEAT_RADIUS))) {
            BlockState state = level.getBlockState(pos);
            // Fire blocks, magma blocks and any block holding lava count as heat.
            if (state.is(BlockTags.FIRE) || state.is(Blocks.MAGMA_BLOCK) || state.getFluidState().is(FluidTags.LAVA)) {
                return true;
            }
            // Any lit block counts, except candles.
            if (state.hasProperty(BlockStateProperties.LIT) && state.getValue(BlockStateProperties.LIT) && !state.is(BlockTags.CANDLES)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns PASS when the ability is not usable or the off-hand item has no campfire recipe, so
     * normal use goes ahead.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The skillet cooks from the main hand; the food sits in the off hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        Ability searing = ability(player, stack, SEARING);
        ItemStack food = player.getOffhandItem();

        if (!searing.usable() || recipe(level, food).isEmpty()) {
            return InteractionResult.PASS;
        }

        // Without heat, the use is consumed so nothing else happens, and only the server sends the
        // cold message, so it is shown once.
        if (!nearHeat(player)) {
            if (!level.isClientSide()) {
                player.sendOverlayMessage(Component.translatable("message.forsaken_relics.skillet_cold").withStyle(ChatFormatting.GOLD));
            }
            return InteractionResult.CONSUME;
        }

        // Starts the use cycle, whose length comes from getUseDuration; finishUsingItem runs when
        // it ends.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // The time stat in seconds times 20 ticks, with a floor of 10 ticks: 4.0 gives 80 ticks,
        // and 0.3 gives 6, which is raised to 10.
        return Math.max(10, (int) Math.round(ability(entity, stack, SEARING).stat("time") * 20));
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BLOCK;
    }

    /**
     * The remaining duration counts down. Smoke appears when it is a multiple of 4, and the
     * crackle sound only on multiples of 12.
     */
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (!(level instanceof ServerLevel server) || remainingUseDuration % 4 != 0) {
            return;
        }
        // The smoke point is 0.8 blocks along the view direction from the eyes and half a block
        // lower.
        Vec3 above = entity.getEyePosition().add(entity.getViewVector(1).scale(0.8)).add(0, -0.5, 0);
        server.sendParticles(ParticleTypes.SMOKE, above.x, above.y, above.z, 2, 0.1, 0.05, 0.1, 0.01);
        if (remainingUseDuration % 12 == 0) {
            server.playSound(null, above.x, above.y, above.z, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.PLAYERS, 0.8f, 1.4f);
        }
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Recipe and heat are checked again, since the off-hand item or surroundings may have changed while cooking.
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) {
            return stack;
        }
        ItemStack food = player.getOffhandItem();
        Optional<RecipeHolder<CampfireCookingRecipe>> cooking = recipe(level, food);
        if (cooking.isEmpty() || !nearHeat(player)) {
            return stack;
        }

        // Builds the cooked item from the recipe, then removes one item from the off-hand stack.
        ItemStack result = cooking.get().value().assemble(new SingleRecipeInput(food));
        food.shrink(1);
        // If the inventory cannot take the result, it is dropped at the player so it is not lost.
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.PLAYERS, 0.4f, 1.8f);
        // Each cooked item gives 0.5 experience and counts one meal. The skillet stack is returned
        // unchanged.
        Ability searing = ability(player, stack, SEARING);
        searing.experience("cook", 0.5);
        searing.metric("meals_cooked", 1);
        return stack;
    }
}
