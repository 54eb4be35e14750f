/*
 * Implements a teleporting relic whose trip is a long item use. On the server, use() checks that
 * the linking ability is usable, that no cooldown is running unless a return page is open, and
 * that a destination exists in a reachable dimension, and only then starts the channel.
 * finishUsingItem repeats those checks, finds a standable landing spot and moves the player and
 * any eligible companions there. It then applies rank effects, records experience and metrics, and
 * either consumes the return page or opens a new one and starts the cooldown. The return page and
 * the link mark are data components on the stack, so they travel with the item, while the cooldown
 * lives in Cooldowns, keyed by player and ability id. inventoryTick expires a lapsed page about
 * once a second, and crouch-use in mark mode records the mark.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

import org.jetbrains.annotations.Nullable;

/**
 * The Linking Book: travels to a chosen destination after a long reading, with a
 * cooldown between trips. Ranks allow cross-dimension travel, bring nearby
 * companions, and grant protection on arrival. From level 5 a trip opens a short
 * return page — a trip back to the departure point that skips the cooldown.
 */
public class LinkingBookItem extends ForsakenRelicItem implements SneakUseItem {

    /**
     * Ability id under which the teleport's mode, ranks, stats, experience and metrics are looked
     * up; it is also the key passed to Cooldowns.
     */
    public static final String LINKING = "linking";
    /**
     * Ability id for the trip back to the departure point; its "window" stat decides how long a
     * page stays open after an outbound trip.
     */
    public static final String RETURN = "return_page";

    /**
     * Blocks added on every side of the caster's bounding box when collecting companions, used
     * only once the companions rank is reached.
     */
    private static final double COMPANION_RADIUS = 4.0;

    /**
     * Travel targets matching the "home", "death" and "mark" mode ids declared in the spec.
     */
    enum Mode {
        HOME, DEATH, MARK;

        /**
         * Matches the mode id without regard to case, so "mark" gives MARK; a null or unknown id
         * falls back to HOME, so a mode is always chosen.
         */
        static Mode of(@Nullable String id) {
            if (id == null) return HOME;
            try {
                return Mode.valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return HOME;
            }
        }
    }

    /**
     * Limited to one per stack, since the return page and the mark are stored on the stack itself.
     */
    public LinkingBookItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        // The code below treats the reading, cooldown and window stats as seconds and multiplies
        // them by 20 to get ticks. The rank modifier names are the strings checked through
        // linking.rank(...), and the experience source and metric names must match the strings
        // passed to experience() and metric() in finishUsingItem.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(LINKING)
                                .modes("home", "death", "mark")
                                .rankModifier(1, "planar")
                                .rankModifier(3, "companions")
                                .rankModifier(5, "warding")
                                .stat(RelicSpec.StatSpec.builder("reading")
                                        .initialValue(3.0, 3.5)
                                        .thresholdValue(0.5, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1.0)
                                        .formatValue(LinkingBookItem::oneDecimal)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("cooldown")
                                        .initialValue(60.0, 75.0)
                                        .thresholdValue(5.0, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 15.0)
                                        .formatValue(LinkingBookItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("journey")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("journeys")
                                                .formatValue(LinkingBookItem::metric)
                                                .build())
                                        .metric(RelicSpec.MetricSpec.builder("blocks_travelled")
                                                .formatValue(LinkingBookItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 4, 5).star(1, 18, 5).star(2, 18, 26)
                                        .star(3, 4, 26).star(4, 11, 15)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 0).link(4, 0).link(4, 2)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(RETURN)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("window")
                                        .initialValue(10.0, 15.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 60.0)
                                        .formatValue(LinkingBookItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("return")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("returns")
                                                .formatValue(LinkingBookItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 4).star(1, 18, 20).star(2, 4, 20)
                                        .link(0, 1).link(1, 2).link(2, 0)
                                        .build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100.0).step(150.0).build())
                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.END_LIKE, LootPlace.VILLAGE, LootPlace.SCULK)
                        .build())
                .build();
    }

    /**
     * Rounds to one decimal for display, e.g. 3.26 × 10 = 32.6, which rounds to 33 and gives 3.3.
     */
    private static Double oneDecimal(Double value) {
        return Math.round(value.doubleValue() * 10.0) / 10.0;
    }

    /**
     * Rounds to the nearest whole number for display; Math.round sends halves upward, so 74.5
     * shows as 75.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value.doubleValue());
    }

    /**
     * Shows metric totals as whole-number text, e.g. 12.6 becomes "13".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value.doubleValue()));
    }

    /**
     * Callers pass only the key suffix; it is prefixed with "message.forsaken_relics." and shown
     * in light purple over the hotbar.
     */
    private static void message(Player player, String key, Object... args) {
        player.sendOverlayMessage(Component.translatable("message.forsaken_relics." + key, args)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    /** Reads the return page: where the journey can be reversed, and until when. Clears a lapsed page. */
    @Nullable
    private TimedPos returnPage(ServerPlayer player, ItemStack stack) {
        TimedPos page = stack.get(ModRegistry.RETURN_PAGE.get());
        if (page == null) {
            return null;
        }
        // The page is dropped when its time has passed or when the return ability is no longer
        // usable, so a stale page can never exempt a trip from the cooldown. Every caller
        // therefore may change the stack as a side effect.
        if (!page.active(player.level().getGameTime()) || !ability(player, stack, RETURN).usable()) {
            stack.remove(ModRegistry.RETURN_PAGE.get());
            return null;
        }
        return page;
    }

    /** Where the book will take the player, or null when the mode has no target. */
    @Nullable
    private GlobalPos destination(ServerPlayer player, ItemStack stack) {
        // An open return page takes priority over the chosen mode, so the trip goes back to the
        // departure point whatever mode is set.
        TimedPos back = returnPage(player, stack);
        if (back != null) {
            return back.pos();
        }
        return switch (Mode.of(ability(player, stack, LINKING).mode())) {
            case HOME -> {
                // Falls back to the level's own respawn data when the player has no respawn
                // config, so HOME never yields null.
                ServerPlayer.RespawnConfig bed = player.getRespawnConfig();
                yield bed != null ? bed.respawnData().globalPos() : player.level().getRespawnData().globalPos();
            }
            case DEATH -> {
                GlobalPos death = player.getLastDeathLocation().orElse(null);
                // DEATH and MARK may yield null after telling the player why; both callers then
                // stop without travelling.
                if (death == null) {
                    message(player, "linking_no_death");
                }
                yield death;
            }
            case MARK -> {
                GlobalPos mark = stack.get(ModRegistry.LINK_MARK.get());
                if (mark == null) {
                    message(player, "linking_no_mark");
                }
                yield mark;
            }
        };
    }

    // region Usage (channel, then travel)

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client the item starts being used at once; the checks that can refuse the trip
        // run only on the server.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        Ability linking = ability(player, stack, LINKING);
        if (!linking.usable()) {
            return InteractionResult.PASS;
        }
        // A live page makes this trip a return, which ignores the cooldown.
        boolean returning = returnPage(serverPlayer, stack) != null;
        if (!returning && Cooldowns.remaining(player, LINKING) > 0) {
            // Converts the remaining ticks to whole seconds, rounding up: 41 ticks gives (41 + 19)
            // / 20 = 3.
            message(player, "linking_resting", (Cooldowns.remaining(player, LINKING) + 19) / 20);
            return InteractionResult.FAIL;
        }
        GlobalPos target = destination(serverPlayer, stack);
        if (target == null) {
            return InteractionResult.FAIL;
        }
        // The dimension check happens before the channel, so a trip that cannot happen never
        // starts reading.
        if (!target.dimension().equals(level.dimension()) && !linking.rank("planar")) {
            message(player, "linking_other_world");
            return InteractionResult.FAIL;
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0f, 0.8f);
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Channel length in ticks is reading × 20 with a floor of 10: 3.2 s gives 64 ticks, while
        // 0.4 s would give 8 and is raised to 10.
        return Math.max(10, (int) Math.round(ability(entity, stack, LINKING).stat("reading") * 20));
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        // Particles are sent only on the server and only on every third remaining tick, e.g. at
        // 63, 60 and 57.
        if (!(level instanceof ServerLevel server) || remainingUseDuration % 3 != 0) {
            return;
        }
        server.sendParticles(ParticleTypes.PORTAL, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                6, 0.6, 0.8, 0.6, 0.4);
        server.sendParticles(ParticleTypes.ENCHANT, entity.getX(), entity.getY() + 1.6, entity.getZ(),
                3, 0.3, 0.2, 0.3, 0.6);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Any user that is not a server player, and any call on the client, gets the stack back
        // unchanged.
        if (!(entity instanceof ServerPlayer player) || !(level instanceof ServerLevel from)) {
            return stack;
        }
        Ability linking = ability(player, stack, LINKING);
        // The checks from use() are repeated because inventoryTick may remove the page, or the
        // cooldown state may change, while the player reads. returning is captured here, before
        // anything below removes the page.
        boolean returning = returnPage(player, stack) != null;
        if (!linking.usable() || (!returning && Cooldowns.remaining(player, LINKING) > 0)) {
            return stack;
        }
        GlobalPos target = destination(player, stack);
        if (target == null) {
            return stack;
        }
        // A dimension the server cannot resolve, or another level without the planar rank, ends
        // the trip silently.
        ServerLevel to = player.level().getServer().getLevel(target.dimension());
        if (to == null || (to != from && !linking.rank("planar"))) {
            return stack;
        }

        // Captured before moving: origin feeds the distance, and departure, taken in the source
        // dimension, becomes the return page target.
        Vec3 origin = player.position();
        GlobalPos departure = GlobalPos.of(from.dimension(), player.blockPosition());
        Vec3 arrival = safeSpot(to, target.pos());
        // Companions are gathered around the caster before he leaves, so they are taken from the
        // departure area.
        List<Entity> companions = linking.rank("companions") ? companions(player) : List.of();

        // Leave.
        effects(from, origin);
        player.teleportTo(to, arrival.x, arrival.y, arrival.z, Set.of(),
                player.getYRot(), player.getXRot(), true);
        // Every companion lands on the caster's arrival point. Players use the player teleport.
        // Entities already in the target level get a plain position change. Others cross levels
        // through a TeleportTransition with zero velocity.
        for (Entity companion : companions) {
            if (companion instanceof ServerPlayer friend) {
                friend.teleportTo(to, arrival.x, arrival.y, arrival.z, Set.of(),
                        friend.getYRot(), friend.getXRot(), true);
            } else if (companion.level() == to) {
                companion.teleportTo(arrival.x, arrival.y, arrival.z);
            } else {
                companion.teleport(new TeleportTransition(to, arrival, Vec3.ZERO,
                        companion.getYRot(), companion.getXRot(), TeleportTransition.DO_NOTHING));
            }
        }
        effects(to, arrival);

        // Warding gives 100 ticks (5 s) of Resistance at amplifier 2 and of Slow Falling.
        if (linking.rank("warding")) {
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 100, 2, false, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, false, true, true));
        }

        // Same-level trips use straight-line distance; a cross-dimension trip counts as a flat
        // 1000 blocks.
        double distance = to == from ? origin.distanceTo(arrival) : 1000.0;
        if (returning) {
            // A return removes the page and opens no new one, and it starts no cooldown further
            // down, so only outbound trips are rate-limited.
            stack.remove(ModRegistry.RETURN_PAGE.get());
            ability(player, stack, RETURN).experience("return", 1.0);
            ability(player, stack, RETURN).metric("returns", 1.0);
        } else {
            // An outbound trip opens the return page when that ability is unlocked.
            Ability back = ability(player, stack, RETURN);
            if (back.usable()) {
                // The window stat becomes ticks, e.g. 12.5 s → 250, and the expiry is stored as an
                // absolute game time of the arrival level.
                long window = Math.round(back.stat("window") * 20);
                stack.set(ModRegistry.RETURN_PAGE.get(), new TimedPos(departure, to.getGameTime() + window));
                message(player, "linking_return_open", Math.round(window / 20.0));
            }
        }
        // Experience is 1 + distance/200, capped at 5: a 300-block trip gives 2.5, and a
        // cross-dimension trip gives 1 + 5 = 6, capped to 5.
        ability(player, stack, LINKING).experience("journey", Math.min(5.0, 1.0 + distance / 200.0));
        ability(player, stack, LINKING).metric("journeys", 1.0);
        ability(player, stack, LINKING).metric("blocks_travelled", Math.round(distance));
        if (!returning) {
            // The cooldown stat becomes ticks, e.g. 60 s → 1200 ticks.
            Cooldowns.start(player, LINKING, Math.round(linking.stat("cooldown") * 20));
        }
        // The page opened above hides the new cooldown from the overlay until the page lapses.
        showCooldown(player, stack);
        return stack;
    }

    private static void effects(ServerLevel level, Vec3 at) {
        // Plays at both ends of the trip: once at the origin before leaving and once at the
        // arrival point.
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 0.7f);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y + 1.0, at.z, 40, 0.4, 0.9, 0.4, 0.05);
    }

    /** Players nearby and the caster's own tamed companions, excluding riders. */
    private static List<Entity> companions(ServerPlayer player) {
        // getEntities is given the player as the entity to exclude, so the caster never counts as
        // his own companion.
        List<Entity> found = new ArrayList<>();
        for (Entity entity : player.level().getEntities(player,
                player.getBoundingBox().inflate(COMPANION_RADIUS))) {
            // Any non-spectator player in range counts. Owned creatures are included only when
            // Owners.owns accepts them and they are not riding something.
            if (entity instanceof ServerPlayer friend && !friend.isSpectator()) {
                found.add(friend);
            } else if (entity instanceof OwnableEntity pet && Owners.owns(player, pet)
                    && !entity.isPassenger()) {
                found.add(entity);
            }
        }
        return found;
    }

    /** A feet position near the target that is actually standable, or directly above it. */
    private static Vec3 safeSpot(ServerLevel level, BlockPos target) {
        // The search climbs dy from 0 to 6. For each height it tries square rings of radius 0 to 2
        // around the target, and in each cell checks above before below. The first hit wins, so
        // the exact target, if standable, always comes first.
        for (int dy = 0; dy <= 6; dy++) {
            for (int r = 0; r <= 2; r++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Only the ring at distance r; inner cells were tried with a smaller r.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                            continue;
                        }
                        for (int sign : new int[] {1, -1}) {
                            BlockPos feet = target.offset(dx, sign * dy, dz);
                            if (standable(level, feet)) {
                                return Vec3.atBottomCenterOf(feet);
                            }
                            // At dy = 0 both signs give the same block, so the second check is
                            // skipped.
                            if (dy == 0) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        // If all 7 heights and 25 columns fail, the block above the target is returned without any
        // standability check.
        return Vec3.atBottomCenterOf(target.above());
    }

    private static boolean standable(ServerLevel level, BlockPos feet) {
        // Standable means no collision at feet or head, a non-empty collision shape directly
        // below, and no fluid at the feet.
        return level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
                && !level.getBlockState(feet.below()).getCollisionShape(level, feet.below()).equals(Shapes.empty())
                && level.getFluidState(feet).isEmpty();
    }
    // endregion

    // region Marking (crouch + use, mark mode)

    @Override
    public boolean wantsSneakUse(Player player, ItemStack stack) {
        Ability linking = ability(player, stack, LINKING);
        // Crouch-use is claimed only in mark mode while the ability is usable; in other modes it
        // is left to the normal use path.
        return linking.usable() && Mode.of(linking.mode()) == Mode.MARK;
    }

    @Override
    public void sneakUse(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        // Checked again here, since the ability or mode may have changed after the crouch-use was
        // claimed.
        if (!wantsSneakUse(player, stack)) {
            return;
        }
        // The mark is the player's current block and dimension, and it replaces any earlier mark.
        GlobalPos here = GlobalPos.of(player.level().dimension(), player.blockPosition());
        stack.set(ModRegistry.LINK_MARK.get(), here);
        message(player, "linking_marked", here.pos().getX(), here.pos().getY(), here.pos().getZ());
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0f, 1.0f);
    }
    // endregion

    private void showCooldown(ServerPlayer player, ItemStack stack) {
        // The vanilla cooldown overlay is shown only while no return page is open, because a page
        // trip may go ahead during the cooldown.
        long left = Cooldowns.remaining(player, LINKING);
        if (left > 0 && returnPage(player, stack) == null) {
            player.getCooldowns().addCooldown(getDefaultInstance(), (int) left);
        }
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        // The page is checked only when tickCount is a multiple of 20, about once a second,
        // wherever the book sits in the inventory.
        super.inventoryTick(stack, level, entity, slot);
        // The return page ticks down out of hand too.
        if (!(entity instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
            return;
        }
        TimedPos back = stack.get(ModRegistry.RETURN_PAGE.get());
        if (back == null) {
            return;
        }
        // When the page lapses, the cooldown it had been hiding is pushed to the overlay at once.
        if (!back.active(level.getGameTime())) {
            stack.remove(ModRegistry.RETURN_PAGE.get());
            showCooldown(player, stack);
        } else if (slot == EquipmentSlot.MAINHAND) {
            // While the book is in the main hand, the remaining seconds are shown rounded down,
            // e.g. 59 ticks left shows 2.
            message(player, "linking_return_open", (back.until() - level.getGameTime()) / 20);
        }
    }
}
