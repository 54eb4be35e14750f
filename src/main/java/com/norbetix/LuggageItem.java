/*
 * Defines the relic item whose stack holds the chest's storage and a link to the summoned
 * LuggageEntity's UUID. Use toggles the companion: a living linked chest in this level is
 * dismissed; otherwise a new chest is created ahead of the player, its UUID is stamped on the
 * stack, and it is added to the level. Sneak-use moves main-inventory items into the same storage
 * and is blocked while the stash ability is unusable, a LuggageMenu is open or a cooldown runs.
 * The spec declares the two abilities, their stats and ranks; rows(), mode() and the entity's rank
 * checks read them back.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Relic that summons a chest companion whose storage lives in the relic.
 *
 * <ul>
 *   <li>Companion: use to summon or dismiss the chest. Modes are follow (default),
 *   stay and forage. The chest gathers item drops near it; ranks add pulling
 *   experience orbs to the owner, homing and biting hostiles.</li>
 *   <li>Stash: sneak-use moves the main inventory (not the hotbar) into the
 *   chest's storage, on a cooldown.</li>
 * </ul>
 */
public class LuggageItem extends ForsakenRelicItem implements SneakUseItem {

    /**
     * Ability ids passed to ability(); the entity reads COMPANION, and sneak-use reads STASH.
     */
    public static final String COMPANION = "companion";
    public static final String STASH = "stash";

    enum Mode {
        FOLLOW,
        STAY,
        FORAGE;

        /**
         * A null or unknown id falls back to FOLLOW instead of throwing: "stay" becomes STAY and
         * "run" becomes FOLLOW.
         */
        static Mode of(@Nullable String id) {
            if (id == null) {
                return FOLLOW;
            }
            try {
                return Mode.valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return FOLLOW;
            }
        }
    }

    public LuggageItem() {
        // Single-item stacks, so each stack carries its own storage and link.
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        // The rank modifiers 1, 3 and 5 carry the names that LuggageEntity checks with rank(). The
        // rows stat is shown as a slot count, floor(rows)*9, so 4.7 shows 36. Stash needs level 5,
        // and its cooldown stat is read in seconds.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(COMPANION)
                                .modes("follow", "stay", "forage")
                                .rankModifier(1, "experience")
                                .rankModifier(3, "homing")
                                .rankModifier(5, "bite")
                                .stat(RelicSpec.StatSpec.builder("rows")
                                        .initialValue(3, 3)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 6)
                                        .thresholdValue(3, 6)
                                        .formatValue(rows -> (int) Math.floor(rows) * 9)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("range")
                                        .initialValue(4, 6)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 14)
                                        .formatValue(LuggageItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("gather")
                                        .source(RelicSpec.ExperienceSourceSpec.builder("bite")
                                                .rankModifierVisibilityState("bite", RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("items_gathered")
                                                .formatValue(LuggageItem::metric)
                                                .build())
                                        .metric(RelicSpec.MetricSpec.builder("bites")
                                                .formatValue(LuggageItem::metric)
                                                .rankModifierVisibilityState("bite", RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 3, 8)
                                        .star(1, 19, 8)
                                        .star(2, 19, 24)
                                        .star(3, 3, 24)
                                        .star(4, 11, 4)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 0).link(4, 0).link(4, 1)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(STASH)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("cooldown")
                                        .initialValue(30, 40)
                                        .thresholdValue(2, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 5)
                                        .formatValue(LuggageItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder().source("stash").build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("items_stashed")
                                                .formatValue(LuggageItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 5)
                                        .star(1, 19, 25)
                                        .star(2, 3, 25)
                                        .link(0, 1).link(1, 2).link(2, 0)
                                        .build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder()
                        .initialCost(100)
                        .step(150)
                        .build())
                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.VILLAGE, LootPlace.MINESHAFT, LootPlace.AQUATIC)
                        .build())
                .build();
    }

    /**
     * Rounds a stat for display: 13.6 becomes 14.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Rounds a metric to a whole count: 1.2 becomes "1".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /** Container rows for the relic's current level. */
    public int rows(Player player, ItemStack stack) {
        // Takes the floor, then clamps to 3 to 6: 6.8 gives 6 and 2.5 gives 3, so menu() always
        // gets a supported row count.
        return Math.max(3, Math.min(6, (int) Math.floor(ability(player, stack, COMPANION).stat("rows"))));
    }

    /** The active travel mode. */
    public Mode mode(Player player, ItemStack stack) {
        return Mode.of(ability(player, stack, COMPANION).mode());
    }

    /** The carried relic whose summon link names this chest, or EMPTY. */
    public static ItemStack findLinked(Player player, UUID chest) {
        // Compares the string form with the stack's link component. The first match in
        // Worn.carried wins, and the stack itself is returned, so changes to it reach the carried
        // relic.
        String id = chest.toString();
        for (ItemStack stack : Worn.carried(player)) {
            if (stack.getItem() instanceof LuggageItem && id.equals(stack.get(ModRegistry.LUGGAGE_ID.get()))) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /** The linked chest entity, if it is still alive in this level. */
    @Nullable
    private static LuggageEntity present(ServerLevel level, ItemStack stack) {
        // A missing component means no chest has been summoned yet; a malformed UUID string is
        // caught and treated as absent.
        String id = stack.get(ModRegistry.LUGGAGE_ID.get());
        if (id == null) {
            return null;
        }
        try {
            // getEntity looks only in this level, so a chest in another level counts as absent.
            return level.getEntity(UUID.fromString(id)) instanceof LuggageEntity chest && chest.isAlive()
                    ? chest : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static void message(Player player, String key, Object... args) {
        // Keys get the "message.forsaken_relics." prefix and are shown in gold in the overlay.
        player.sendOverlayMessage(Component.translatable("message.forsaken_relics." + key, args)
                .withStyle(ChatFormatting.GOLD));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server does the work; the client just reports success.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer) {
            Ability companion = ability(player, stack, COMPANION);
            if (!companion.usable()) {
                return InteractionResult.PASS;
            }
            // A chest found here is dismissed instead of a second one being summoned.
            LuggageEntity chest = present(server, stack);
            if (chest != null) {
                chest.dismiss();
                return InteractionResult.CONSUME;
            }
            // Spawn just ahead of the owner.
            Vec3 look = player.getLookAngle();
            // 1.5 blocks ahead along the horizontal look direction, at foot height.
            Vec3 at = player.position().add(look.x * 1.5, 0.0, look.z * 1.5);
            LuggageEntity summoned = LuggageEntity.create(server, player, at);
            // The link must exist by the chest's first server tick, or findLinked returns EMPTY
            // and the chest discards itself.
            stack.set(ModRegistry.LUGGAGE_ID.get(), summoned.getStringUUID());
            server.addFreshEntity(summoned);
            server.playSound(null, at.x, at.y, at.z, SoundEvents.CHEST_OPEN, SoundSource.PLAYERS, 0.7f, 1.3f);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean wantsSneakUse(Player player, ItemStack stack) {
        // Claims the sneak-use only while the stash ability is usable.
        return ability(player, stack, STASH).usable();
    }

    @Override
    public void sneakUse(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        Ability stash = ability(player, stack, STASH);
        // Stashing is also refused while the chest menu is open, so its view of the storage is not
        // written to.
        if (!stash.usable() || LuggageMenu.isOpen(player)) {
            return;
        }
        long left = SneakUseItem.Cooldowns.remaining(player, STASH);
        if (left > 0L) {
            // Ticks are rounded up to seconds: 21 ticks give (21+19)/20 = 2.
            message(player, "luggage_stash_cooldown", (left + 19L) / 20L);
            return;
        }
        stash(player, stack, stash);
    }

    /** Move main-inventory items into the chest's storage; the hotbar is left alone. */
    private void stash(ServerPlayer player, ItemStack stack, Ability stash) {
        // The always-true check is enough because no menu is viewing this container.
        LuggageContainer container = new LuggageContainer(stack, rows(player, stack) * 9, p -> true);
        int moved = 0;
        // Items that LuggageContainer.isRelic flags, or that accepts rejects, stay in place.
        for (int i = Inventory.SELECTION_SIZE; i < Inventory.INVENTORY_SIZE; i++) { // main 27 slots; hotbar stays
            ItemStack item = player.getInventory().getItem(i);
            if (item.isEmpty() || LuggageContainer.isRelic(item) || !LuggageContainer.accepts(item)) {
                continue;
            }
            int before = item.getCount();
            ItemStack left = container.insert(item.copy());
            // The remainder is written back, so a partial fit leaves the rest in the slot and a
            // full fit leaves it empty.
            player.getInventory().setItem(i, left);
            moved += before - left.getCount();
        }
        if (moved == 0) {
            message(player, "luggage_stash_nothing");
            return;
        }
        message(player, "luggage_stashed", moved);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BUNDLE_INSERT, SoundSource.PLAYERS, 1.0f, 0.9f);
        // Example: 64 items give 2.0 experience, and 160 or more reach the cap of 5. A cooldown
        // stat of 30 seconds becomes 600 ticks. The cooldown starts only when something moved.
        ability(player, stack, STASH).experience("stash", Math.min(5.0, moved / 32.0));
        ability(player, stack, STASH).metric("items_stashed", moved);
        SneakUseItem.Cooldowns.start(player, STASH, Math.round(stash.stat("cooldown") * 20.0));
    }
}
