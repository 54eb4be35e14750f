/*
 * Implements a relic that locates structures and reveals unopened loot containers. A normal use
 * reads the seek ability's mode and range, searches the mode's structure tag for the nearest
 * match, starts a cooldown and launches an eye entity towards any hit. Higher ranks add a distance
 * message, a timed guidance target stored on the stack, and a charted map. inventoryTick reads
 * that stored target every ten ticks and shows a direction arrow until the target expires or the
 * player arrives. Sneak use runs the sight ability, which outlines containers in a radius whose
 * loot table is still set and awards experience for each one.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Golden Eye {@code seek: <structure>} launches an eye towards the nearest
 * structure of the selected kind. Ranks add more: measure reports the distance
 * and direction, guidance shows an arrow towards the structure for a while, and
 * cartographer turns an empty map from the inventory into a map of it. Sneak use
 * outlines nearby unopened loot containers for a few seconds.
 */
public class GoldenEyeItem extends ForsakenRelicItem implements SneakUseItem {

    /**
     * These ability ids must match the builder ids in buildSpec, because use, wantsSneakUse and
     * sneakUse look abilities up by these strings. SIGHT is also the key of the per-player
     * sneak-use cooldown.
     */
    public static final String SEEK = "seek";
    public static final String SIGHT = "seers_sight";

    /**
     * The first entry is the fallback in mode(). Each id also forms the structure tag path, the
     * name translation key and the decoration choice, so adding a mode means supplying all of
     * those.
     */
    public static final String[] MODES = {
            "village", "stronghold", "temple", "monument", "mansion",
            "ancient_city", "trial_chambers", "nether",
    };

    /** How long guidance lasts after a structure is found. */
    private static final int GUIDANCE_SECONDS = 60;

    /** Outline colour of revealed containers. */
    private static final int GLOW_COLOR = 0xFFD24A;

    /** Cooldown of the seer's sight, in ticks. */
    private static final long SIGHT_COOLDOWN = 60L;

    public GoldenEyeItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        // Range is configured in chunks: the display multiplies it by 16, and use passes the
        // rounded value to the structure search. Cooldown and duration are in seconds and are
        // converted to ticks with * 20 where they are used. The sight ability carries a required
        // level of 5.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(SEEK)
                                .modes(MODES)
                                .rankModifier(1, "measure")
                                .rankModifier(3, "guidance")
                                .rankModifier(5, "cartographer")
                                .stat(RelicSpec.StatSpec.builder("range")
                                        .initialValue(48, 64)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 160)
                                        .formatValue(chunks -> (int) Math.round(chunks * 16))
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("cooldown")
                                        .initialValue(20, 25)
                                        .thresholdValue(2, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 4)
                                        .formatValue(GoldenEyeItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("found")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("structures_found")
                                                .formatValue(GoldenEyeItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 4).star(1, 20, 15).star(2, 11, 26).star(3, 2, 15).star(4, 11, 15)
                                        .link(0, 4).link(1, 4).link(2, 4).link(3, 4)
                                        .link(0, 1).link(2, 3)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(SIGHT)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("radius")
                                        .initialValue(8, 12)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 32)
                                        .formatValue(GoldenEyeItem::whole)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("duration")
                                        .initialValue(5, 7)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 20)
                                        .formatValue(GoldenEyeItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("revealed")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("containers_revealed")
                                                .formatValue(GoldenEyeItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 4, 8).star(1, 18, 8).star(2, 11, 26)
                                        .link(0, 1).link(1, 2).link(2, 0)
                                        .build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.VILLAGE, LootPlace.DESERT, LootPlace.TROPIC)
                        .build())
                .build();
    }

    /**
     * Rounds a stat to the nearest whole number for display, so 4.5 becomes 5.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Formats a statistic as a whole-number string, so 3.0 becomes "3".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /**
     * Normalises a stored mode id to one of MODES, case-insensitively. Null or unknown ids give
     * "village", the first entry, so tag lookups always name a known mode.
     */
    private static String mode(@Nullable String id) {
        if (id != null) {
            String lower = id.toLowerCase(Locale.ROOT);
            for (String mode : MODES) {
                if (mode.equals(lower)) {
                    return mode;
                }
            }
        }
        return MODES[0];
    }

    /**
     * Which structures a mode finds is decided by the contents of this tag, not by code.
     */
    private static TagKey<Structure> tag(String mode) {
        return TagKey.create(Registries.STRUCTURE,
                NorbeTix.id("golden_eye/" + mode));
    }

    private static Component structureName(String mode) {
        return Component.translatable("golden_eye.forsaken_relics." + mode);
    }

    /**
     * Every status message goes to the overlay line and is styled gold.
     */
    private static void message(Player player, Component text) {
        player.sendOverlayMessage(text.copy().withStyle(ChatFormatting.GOLD));
    }

    // ---------------------------------------------------------------------
    // Seeking
    // ---------------------------------------------------------------------

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client, or for a player that is not a server player, the use reports success and
        // does nothing, so all searching happens on the server.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        // The cooldown is keyed on the default instance, so it applies to the item type rather
        // than to this particular stack.
        if (player.getCooldowns().isOnCooldown(getDefaultInstance())) {
            return InteractionResult.FAIL;
        }

        Ability seek = ability(player, stack, SEEK);
        // PASS hands the interaction on when the ability is not usable, whereas FAIL is returned
        // while on cooldown.
        if (!seek.usable()) {
            return InteractionResult.PASS;
        }

        String mode = mode(seek.mode());
        // The rounded range, in chunks, is the search radius. An initial range of 48–64 chunks
        // covers 768–1024 blocks.
        int range = (int) Math.round(seek.stat("range"));
        BlockPos pos = serverLevel.findNearestMapStructure(tag(mode), player.blockPosition(), range, false);
        // The cooldown starts whether or not anything is found. The stat is in seconds, so 20
        // becomes 400 ticks.
        player.getCooldowns().addCooldown(getDefaultInstance(),
                (int) Math.round(seek.stat("cooldown") * 20));

        // A miss reports the mode and the searched radius in blocks, plays a failure sound and
        // returns CONSUME without awarding experience or statistics.
        if (pos == null) {
            message(player, Component.translatable("message.forsaken_relics.eye_nothing",
                    structureName(mode), range * 16));
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ENDER_EYE_DEATH, SoundSource.PLAYERS, 0.6F, 0.6F);
            return InteractionResult.CONSUME;
        }

        // the launched eye flies towards the found structure
        GoldenEyeEntity eye = GoldenEyeEntity.create(level, player.getX(), player.getY(0.5), player.getZ());
        eye.signalTo(pos);
        level.addFreshEntity(eye);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_EYE_LAUNCH, SoundSource.PLAYERS, 0.6F, 1.3F);

        // The rank checks are independent, so measure, guidance and cartographer all apply
        // together once unlocked.
        if (seek.rank("measure")) {
            message(player, Component.translatable("message.forsaken_relics.eye_found",
                    structureName(mode), distance(player, pos),
                    Component.translatable("direction.forsaken_relics." + compass(player, pos))));
        }
        if (seek.rank("guidance")) {
            // The target is stored with an expiry 60 * 20 = 1200 ticks ahead, and inventoryTick
            // reads and clears it. A new find overwrites any earlier target.
            stack.set(ModRegistry.EYE_TARGET.get(),
                    new TimedPos(GlobalPos.of(level.dimension(), pos), level.getGameTime() + GUIDANCE_SECONDS * 20L));
        }
        if (seek.rank("cartographer")) {
            chart(serverLevel, serverPlayer, pos, mode);
        }

        // Experience is 1 + d/250, capped at 5: 500 blocks gives 3.0, and anything from 1000
        // blocks on gives 5.
        ability(player, stack, SEEK).experience("found", Math.min(5.0, 1.0 + distance(player, pos) / 250.0));
        ability(player, stack, SEEK).metric("structures_found", 1.0);
        return InteractionResult.CONSUME;
    }

    /**
     * Horizontal distance from the player to the block centre, ignoring height and rounded to
     * whole blocks; dx 30 and dz 40 give 50.
     */
    private static int distance(Player player, BlockPos pos) {
        double dx = pos.getX() + 0.5 - player.getX();
        double dz = pos.getZ() + 0.5 - player.getZ();
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    /** Mapped onto the eight directions the translations name. */
    private static String compass(Player player, BlockPos pos) {
        // atan2(dx, -dz) measures clockwise from north, where north is negative Z. A target due
        // east gives 90°, due north 0°, and due west -90°.
        double bearing = Math.toDegrees(Math.atan2(pos.getX() + 0.5 - player.getX(),
                -(pos.getZ() + 0.5 - player.getZ())));
        String[] directions = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        // Dividing by 45 and rounding picks the nearest of eight sectors, and floorMod folds
        // negative bearings: -90° gives -2, then 6, which is "w".
        return directions[Math.floorMod(Math.round(bearing / 45), 8)];
    }

    /** The bearing to the target relative to the player's facing, drawn as an arrow. */
    private static String arrow(Player player, BlockPos pos) {
        // atan2(-dx, dz) is the yaw that faces the target, using the convention where 0° faces
        // south (+Z) and 90° faces west (-X).
        double bearing = Math.toDegrees(Math.atan2(-(pos.getX() + 0.5 - player.getX()),
                pos.getZ() + 0.5 - player.getZ()));
        // Subtracting the player's yaw and wrapping to -180..180 makes 0 mean straight ahead. A
        // relative 90° gives index 2, the right arrow, and ±180° gives index 4, the down arrow.
        double relative = Mth.wrapDegrees(bearing - player.getYRot());
        String[] arrows = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};
        return arrows[Math.floorMod(Math.round(relative / 45), 8)];
    }

    /** Spends one empty map from the inventory to chart the structure. */
    private static void chart(ServerLevel level, ServerPlayer player, BlockPos pos, String mode) {
        int slot = player.getInventory().findSlotMatchingItem(new ItemStack(Items.MAP));
        // With no empty map in the inventory, the cartographer rank does nothing, but the
        // structure is still found and rewarded.
        if (slot < 0) {
            return;
        }
        player.getInventory().getItem(slot).shrink(1);

        // Scale 2, centred on the structure's x and z, with position tracking and unlimited
        // tracking enabled.
        ItemStack map = MapItem.create(level, pos.getX(), pos.getZ(), (byte) 2, true, true);
        // Fills in the biome preview so the map is not blank before it is explored.
        MapItem.renderBiomePreviewMap(level, map);
        // The marker's icon depends on the mode.
        MapItemSavedData.addTargetDecoration(map, pos, "+", decoration(mode));
        map.set(DataComponents.ITEM_NAME,
                Component.translatable("item.forsaken_relics.golden_eye_map", structureName(mode)));

        // If the inventory is full, the map is dropped at the player instead of being lost.
        if (!player.getInventory().add(map)) {
            player.drop(map, false);
        }
    }

    /**
     * Modes with a matching vanilla map icon use that icon, and every other mode falls back to a
     * red X.
     */
    private static Holder<MapDecorationType> decoration(String mode) {
        return switch (mode) {
            case "village" -> MapDecorationTypes.PLAINS_VILLAGE;
            case "mansion" -> MapDecorationTypes.WOODLAND_MANSION;
            case "monument" -> MapDecorationTypes.OCEAN_MONUMENT;
            case "trial_chambers" -> MapDecorationTypes.TRIAL_CHAMBERS;
            default -> MapDecorationTypes.RED_X;
        };
    }

    // ---------------------------------------------------------------------
    // Guidance and sight
    // ---------------------------------------------------------------------

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        // The parent tick runs for every holder. Guidance runs only for server players and only
        // every tenth tick, which is twice per second.
        if (!(entity instanceof ServerPlayer player) || player.tickCount % 10 != 0) {
            return;
        }

        TimedPos target = stack.get(ModRegistry.EYE_TARGET.get());
        if (target == null) {
            return;
        }
        // An expired target is removed, so later ticks stop at the null check.
        if (!target.active(level.getGameTime())) {
            stack.remove(ModRegistry.EYE_TARGET.get());
            return;
        }
        if (!target.pos().dimension().equals(level.dimension())) {
            return; // guidance resumes once back in the target's dimension
        }
        BlockPos destination = target.pos().pos();
        int distance = distance(player, destination);
        // Within 24 blocks horizontally, guidance ends with an arrival message and the target is
        // cleared.
        if (distance < 24) {
            message(player, Component.translatable("message.forsaken_relics.eye_arrived"));
            stack.remove(ModRegistry.EYE_TARGET.get());
            return;
        }
        // Otherwise the overlay shows the relative arrow and the remaining distance, refreshed
        // every tenth tick.
        message(player, Component.literal(arrow(player, destination) + "  ")
                .append(Component.translatable("message.forsaken_relics.eye_guidance", distance)));
    }

    @Override
    public boolean wantsSneakUse(Player player, ItemStack stack) {
        // Sneak handling asks this first, so a sneak use only takes this path while the sight
        // ability is usable.
        return ability(player, stack, SIGHT).usable();
    }

    @Override
    public void sneakUse(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        Ability sight = ability(player, stack, SIGHT);
        // Both usability and the per-player cooldown must pass, or the sneak use does nothing.
        if (!sight.usable() || SneakUseItem.Cooldowns.remaining(player, SIGHT) > 0) {
            return;
        }
        reveal(player.level(), player, stack, sight);
        // The 60-tick (three-second) cooldown starts after every reveal, even when nothing was
        // found.
        SneakUseItem.Cooldowns.start(player, SIGHT, SIGHT_COOLDOWN);
    }

    private void reveal(ServerLevel level, ServerPlayer player, ItemStack stack, Ability sight) {
        int radius = (int) Math.round(sight.stat("radius"));
        // The expiry is absolute game time; a duration of 5 seconds gives the current time plus
        // 100 ticks.
        long until = level.getGameTime() + Math.round(sight.stat("duration") * 20);

        int found = 0;
        BlockPos centre = player.blockPosition();
        // Only chunks overlapping the square around the player are scanned. For example, radius 8
        // at x = 5 spans x from -3 to 13, which covers chunks -1 and 0.
        ChunkPos min = ChunkPos.containing(centre.offset(-radius, 0, -radius));
        ChunkPos max = ChunkPos.containing(centre.offset(radius, 0, radius));
        for (int cx = min.x(); cx <= max.x(); cx++) {
            for (int cz = min.z(); cz <= max.z(); cz++) {
                // Unloaded chunks are skipped, so the scan never loads or generates chunks.
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                LevelChunk chunk = level.getChunk(cx, cz);
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (!(blockEntity instanceof RandomizableContainerBlockEntity container)
                            || container.getLootTable() == null) {
                        continue; // only containers whose loot has not been generated yet
                    }
                    BlockPos pos = blockEntity.getBlockPos();
                    // The square is narrowed to a sphere that includes height: squared distance is
                    // compared with radius squared, so radius 8 accepts up to 64. A container
                    // counts only when BlockOutlines.show accepts the outline.
                    if (pos.distSqr(centre) <= (double) radius * radius
                            && BlockOutlines.show(level, pos, GLOW_COLOR, until)) {
                        found++;
                    }
                }
            }
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 1.2F);
        message(player, Component.translatable("message.forsaken_relics.eye_revealed", found));
        // With nothing revealed, the sound and message still play, but no experience or statistic
        // is recorded.
        if (found == 0) {
            return;
        }

        // Each container is worth half an experience point, so six containers give 3.0.
        ability(player, stack, SIGHT).experience("revealed", found * 0.5);
        ability(player, stack, SIGHT).metric("containers_revealed", found);
    }
}
