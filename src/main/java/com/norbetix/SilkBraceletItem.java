/*
 * Changes how blocks drop and how fast a player wearing the bracelet mines. register adds two
 * static listeners to the NeoForge event bus, and neither effect happens until it is called.
 * onDrops throws away a block's drops and rebuilds them from an enchanted copy of the breaking
 * tool. onBreakSpeed scales the break speed. Both find the worn stack through worn and read the
 * fine_touch and dexterity abilities from it, whose modes, ranks, stats and leveling are declared
 * in buildSpec.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Silk Bracelet: a worn relic. {@code fine_touch} re-rolls block drops as if the tool had silk touch or extra fortune (switchable mode);
 * {@code dexterity} raises mining speed.
 */
public class SilkBraceletItem extends ForsakenRelicItem implements Wearable {
    /**
     * Ability ids. The same strings key the spec in buildSpec and the ability lookups in the
     * listeners, so renaming one means renaming every use.
     */
    public static final String FINE_TOUCH = "fine_touch";
    public static final String DEXTERITY = "dexterity";

    /**
     * The fine_touch mode. Constant names match the "silk" and "fortune" ids passed to modes once
     * they are upper-cased.
     */
    enum Mode {
        SILK,
        FORTUNE;

        /**
         * A null or unknown id falls back to SILK. For example "fortune" and "Fortune" give
         * FORTUNE, while "luck" gives SILK. Locale.ROOT keeps the upper-casing the same whatever
         * the default locale is.
         */
        static Mode of(@Nullable String id) {
            if (id == null) {
                return SILK;
            }
            try {
                return valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return SILK;
            }
        }
    }

    public SilkBraceletItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    /**
     * The rank names steady_hand, glass_hand and lucky, unlocked at ranks 1, 3 and 5, are the
     * strings onDrops and onBreakSpeed test with rank(). The "harvest" experience source and the
     * "blocks_harvested" metric are the ids onDrops credits. dexterity is only declared with
     * requiredLevel(5), and its speed stat is shown through percent.
     */
    @Override
    protected RelicSpec buildSpec() {
        return RelicSpec.builder()
                .abilities(
                    RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(FINE_TOUCH)
                                .modes("silk", "fortune")
                                .rankModifier(1, "steady_hand")
                                .rankModifier(3, "glass_hand")
                                .rankModifier(5, "lucky")
                                .stat(
                                    RelicSpec.StatSpec.builder("fortune")
                                        .initialValue(1, 1)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 3)
                                        .formatValue(SilkBraceletItem::whole)
                                        .build()
                                )
                                .experienceSources(RelicSpec.ExperienceSpec.builder().source("harvest").build())
                                .statistic(
                                    RelicSpec.StatisticSpec.builder()
                                        .metric(
                                            RelicSpec.MetricSpec.builder("blocks_harvested").formatValue(SilkBraceletItem::metric).build()
                                        )
                                        .build()
                                )
                                .research(
                                    RelicSpec.ResearchSpec.builder()
                                        .star(0, 5, 6)
                                        .star(1, 17, 6)
                                        .star(2, 11, 14)
                                        .star(3, 5, 23)
                                        .star(4, 17, 23)
                                        .link(0, 2)
                                        .link(1, 2)
                                        .link(2, 3)
                                        .link(2, 4)
                                        .link(0, 1)
                                        .build()
                                )
                                .build())
                        // A second, passive ability: a mining speed bonus.
                        .ability(RelicSpec.AbilitySpec.builder(DEXTERITY)
                                .requiredLevel(5)
                                .stat(
                                    RelicSpec.StatSpec.builder("speed")
                                        .initialValue(0.1, 0.15)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 0.6)
                                        .formatValue(SilkBraceletItem::percent)
                                        .build()
                                )
                                .experienceSources(RelicSpec.ExperienceSpec.builder().source("dig").build())
                                .research(
                                    RelicSpec.ResearchSpec.builder().star(0, 11, 5).star(1, 18, 16).star(2, 11, 27).star(3, 4, 16).link(0, 1).link(1, 2).link(2, 3)
                                        .link(3, 0)
                                        .build()
                                )
                                .build())
                        .build()
                )
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(RelicSpec.LootSpec.builder().entry(LootPlace.MINESHAFT, LootPlace.CAVE, LootPlace.VILLAGE, LootPlace.DESERT).build())
                .build();
    }

    /**
     * Display formatter for the fortune stat, rounding half up: 1.4 shows as 1 and 2.5 as 3.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Turns a fraction into a whole percentage for display, so 0.15 shows as 15.
     */
    private static Long percent(Double value) {
        return Math.round(value * 100);
    }

    /**
     * Shows a counter as a whole number, so 12.0 becomes "12".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /**
     * The bracelet has no per-tick effect while worn; its work is done in the event listeners.
     */
    @Override
    public void wornTick(LivingEntity wearer, ItemStack stack) {
    }

    /**
     * The event type each listener receives is taken from its method's parameter type.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(SilkBraceletItem::onDrops);
        NeoForge.EVENT_BUS.addListener(SilkBraceletItem::onBreakSpeed);
    }

    /**
     * Looks up the bracelet stack on the entity; callers treat an empty stack as "not worn".
     */
    private static ItemStack worn(LivingEntity entity) {
        return Worn.find(entity, ModRegistry.SILK_BRACELET.get());
    }

    /**
     * Recomputes the drops of a block broken by a bracelet wearer and replaces the event's drop
     * list and experience.
     */
    private static void onDrops(BlockDropsEvent event) {
        // Breakers that are not server players, including a null breaker, leave the drops
        // untouched.
        if (!(event.getBreaker() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack silk = worn(player);
        if (silk.isEmpty()) {
            return;
        }
        var bracelet = (SilkBraceletItem) silk.getItem();
        Ability touch = bracelet.ability(player, silk, FINE_TOUCH);
        if (!touch.usable()) {
            return;
        }

        ItemStack tool = event.getTool();
        // An empty tool stack means the block was broken by hand.
        boolean bare = tool.isEmpty();
        // Bare-handed harvesting needs the glass_hand rank and only applies when the block dropped nothing on its own.
        if (bare && (!touch.rank("glass_hand") || !event.getDrops().isEmpty())) {
            return;
        }

        // A hand break always uses silk mode, whatever mode is selected. Fortune levels are the
        // rounded fortune stat, plus one with the lucky rank: a stat of 2.6 with lucky adds 3 + 1
        // = 4 levels.
        Mode mode = bare ? Mode.SILK : Mode.of(touch.mode());
        var level = event.getLevel();
        // The tool is copied, so only the copy is enchanted and the player's real item keeps its
        // enchantments. A hand break enchants a new stick instead.
        ItemStack loot = enchanted(level, bare ? new ItemStack(Items.STICK) : tool.copy(), mode, (int) Math.round(touch.stat("fortune")) + (touch.rank("lucky") ? 1 : 0));
        BlockState state = event.getState();
        // Runs the block's loot once more, with the enchanted stack as the tool.
        List<ItemStack> drops = Block.getDrops(state, level, event.getPos(), event.getBlockEntity(), player, loot);
        // The original drops are cleared first; without this, each block would drop both the old
        // and the recomputed items.
        event.getDrops().clear();
        // New item entities spawn at the block's centre with the normal pickup delay.
        Vec3 spot = Vec3.atCenterOf(event.getPos());
        for (ItemStack drop : drops) {
            var entity = new ItemEntity(level, spot.x, spot.y, spot.z, drop);
            entity.setDefaultPickUpDelay();
            event.getDrops().add(entity);
        }
        // Experience is recomputed for the enchanted tool.
        event.setDroppedExperience(state.getExpDrop(level, event.getPos(), event.getBlockEntity(), player, loot));
        // Each rebuilt harvest gives 0.05 experience and counts one block.
        touch.experience("harvest", 0.05);
        touch.metric("blocks_harvested", 1);
    }

    private static ItemStack enchanted(ServerLevel level, ItemStack tool, Mode mode, int fortune) {
        var registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder<Enchantment> silk = registry.getOrThrow(Enchantments.SILK_TOUCH);
        Holder<Enchantment> fortuneEnch = registry.getOrThrow(Enchantments.FORTUNE);
        var enchants = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(tool));
        if (mode == Mode.SILK) {
            enchants.set(silk, 1);
            enchants.set(fortuneEnch, 0);
        } else if (enchants.getLevel(silk) == 0) { // a tool that already has silk touch gets no fortune bonus
            enchants.set(fortuneEnch, enchants.getLevel(fortuneEnch) + fortune);
        }
        EnchantmentHelper.setEnchantments(tool, enchants.toImmutable());
        return tool;
    }

    /**
     * Starts from getNewSpeed rather than the original speed, so changes made by other listeners
     * are kept. Every adjustment is a multiplication or division, so their order does not change
     * the result.
     */
    private static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        ItemStack silk = worn(player);
        if (silk.isEmpty()) {
            return;
        }
        var bracelet = (SilkBraceletItem) silk.getItem();
        Ability touch = bracelet.ability(player, silk, FINE_TOUCH);
        float speed = event.getNewSpeed();
        // Steady hand cancels the underwater and airborne mining penalties.
        if (touch.usable() && touch.rank("steady_hand")) {
            double aquatic = player.getAttributeValue(Attributes.SUBMERGED_MINING_SPEED);
            // Dividing by the submerged mining speed attribute undoes the underwater slowdown: an
            // attribute of 0.2 raises the speed five times. The range check avoids dividing by
            // zero and never lowers speed when the attribute is 1 or more.
            if (player.isEyeInFluid(FluidTags.WATER) && aquatic > 0 && aquatic < 1) {
                speed /= (float) aquatic;
            }
            if (!player.onGround()) {
                // Multiplying by 5 undoes the usual fivefold slowdown for mining while not
                // standing on the ground.
                speed *= 5f;
            }
        }
        // Dexterity is checked on its own, so it applies even when fine_touch is not usable. A
        // speed stat of 0.3 multiplies the speed by 1.3.
        Ability dexterity = bracelet.ability(player, silk, DEXTERITY);
        if (dexterity.usable()) {
            speed *= 1f + (float) dexterity.stat("speed");
        }
        event.setNewSpeed(speed);
    }
}
