/*
 * Turns uses of the staff into one of three actions, chosen in use from sneaking and from whether
 * a 24-block ray hits a block. A sneak use stores the registered name of the aimed or standing
 * biome on the stack as a sample. A plain use at a block repaints the biome cells of loaded chunks
 * around it with that sample. A plain use at the sky runs wayfind, which searches for the nearest
 * place of the sample and launches a GoldenEyeEntity toward it. At pristine rank, a sneak use at
 * the sky calls paint with a null biome instead, restoring generated biomes around the player.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Biome Staff. Sneak + use takes a sample of the biome where the player aims (or stands, when
 * aiming at the sky); {@code terraform} paints the sample over the ground around the aimed block,
 * and at rank 5 ({@code pristine}) sneak + use at the sky gives the ground around the player back
 * its own, generated biome. {@code wayfinder}: use at the sky finds the nearest place of the
 * sampled biome and points the way there. Sneaking is read in {@link #use} itself.
 */
public class BiomeStaffItem extends ForsakenRelicItem {
    /**
     * Ability key used to build the spec, look the ability up and key its cooldown in
     * SneakUseItem.Cooldowns.
     */
    public static final String TERRAFORM = "terraform";
    /**
     * Ability key for the wayfinder, also used as its separate cooldown key.
     */
    public static final String WAYFINDER = "wayfinder";

    /** How far the staff reaches for the ground it samples or paints. */
    private static final double REACH = 24.0;
    /**
     * Fixed wayfinder cooldown in the same units as the terraform one (the terraform stat is
     * multiplied by 20 before use); it is started before the search, so a search that finds
     * nothing still waits.
     */
    private static final long WAYFINDER_COOLDOWN = 100L;

    /**
     * One staff per stack, since the sample is stored on the stack itself.
     */
    public BiomeStaffItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    /**
     * Stats, experience sources and metrics are later read by these exact strings: use reads
     * radius and cooldown, paint and areas_painted, and wayfind reads range, found and
     * biomes_found, so renaming one here needs the matching string changed there.
     */
    @Override
    protected RelicSpec buildSpec() {
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(TERRAFORM)
                                .rankModifier(5, "pristine")
                                .stat(RelicSpec.StatSpec.builder("radius")
                                        .initialValue(3, 5)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 12)
                                        .formatValue(BiomeStaffItem::whole)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("cooldown")
                                        .initialValue(10, 8)
                                        .thresholdValue(2, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 3)
                                        .formatValue(BiomeStaffItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("paint")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("areas_painted")
                                                .formatValue(BiomeStaffItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 6, 22).star(1, 12, 6).star(2, 18, 22)
                                        .link(0, 1).link(1, 2).link(2, 0)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(WAYFINDER)
                                .stat(RelicSpec.StatSpec.builder("range")
                                        .initialValue(640, 960)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 3200)
                                        .formatValue(BiomeStaffItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("found")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("biomes_found")
                                                .formatValue(BiomeStaffItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 4, 14).star(1, 12, 4).star(2, 20, 14).star(3, 12, 26)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 0)
                                        .build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.FOREST, LootPlace.PLAINS, LootPlace.SWAMP)
                        .build())
                .build();
    }

    /**
     * Rounds half up for display, e.g. 4.5 becomes 5 and 12.49 becomes 12.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Metrics are held as doubles; this prints them rounded with no decimal point, e.g. 7.0
     * becomes "7".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /**
     * Styles a copy, because withStyle changes the mutable component it is called on.
     */
    private static void message(Player player, Component text) {
        player.sendOverlayMessage(text.copy().withStyle(ChatFormatting.GREEN));
    }

    /**
     * Builds the translation key from a registered name by replacing the namespace colon with a
     * dot, e.g. minecraft:plains becomes biome.minecraft.plains.
     */
    private static Component biomeName(String id) {
        return Component.translatable("biome." + id.replace(':', '.'));
    }

    /**
     * Branch order matters: sampling is checked first, then wayfinding at the sky, and only then
     * the terraform checks, so a plain use at the sky never reads or starts the terraform
     * cooldown.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; sampling, painting and searching all happen on the
        // server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        // The ray stops on collision shapes and passes through fluids, so aiming at water samples
        // or paints the ground beneath it.
        BlockHitResult hit = level.clip(new ClipContext(player.getEyePosition(),
                player.getEyePosition().add(player.getLookAngle().scale(REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Anything more than REACH blocks away counts as a miss, not only the open sky.
        boolean sky = hit.getType() == HitResult.Type.MISS;
        Ability terraform = ability(player, stack, TERRAFORM);
        // Sneaking samples in every case except a sneak at the sky at pristine rank, which falls
        // through to restoring.
        if (player.isShiftKeyDown() && !(sky && terraform.rank("pristine"))) {
            // sample the aimed ground, or where the player stands
            String biome = level.getBiome(sky ? player.blockPosition() : hit.getBlockPos()).getRegisteredName();
            // Overwrites any earlier sample; only the name string is stored, and it is parsed
            // again on each later use.
            stack.set(ModRegistry.BIOME_SAMPLE.get(), biome);
            message(player, Component.translatable("message.forsaken_relics.biome_sampled",
                    biomeName(biome)));
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8F, 1.4F);
            return InteractionResult.CONSUME;
        }

        // A missing sample, or a stored string that fails to parse, leaves id null, and both
        // wayfinding and painting answer that with the no-sample message.
        String sample = stack.get(ModRegistry.BIOME_SAMPLE.get());
        Identifier id = sample == null ? null : Identifier.tryParse(sample);
        // Reached when not sneaking, or when sneaking at the sky at pristine rank; the pristine
        // case fails this test and goes on to restore.
        if (sky && !player.isShiftKeyDown()) {
            return id == null ? noSample(player) : wayfind(serverLevel, player, stack, sample, id);
        }
        // Painting and restoring share one usability check and one cooldown.
        if (!terraform.usable() || SneakUseItem.Cooldowns.remaining(player, TERRAFORM) > 0) {
            return InteractionResult.FAIL;
        }
        // Stays null when aiming at the sky, which paint reads as restore.
        Holder<Biome> biome = null;
        if (!sky) {
            // paint the sample over the ground around the aimed block
            biome = id == null ? null : serverLevel.registryAccess().lookupOrThrow(Registries.BIOME)
                    .get(ResourceKey.create(Registries.BIOME, id)).orElse(null);
            // A sample naming a biome that is not in this world's registry is treated as no
            // sample.
            if (biome == null) {
                return noSample(player);
            }
        }
        // pristine: a null biome gives every cell back the one the world generated there
        paint(serverLevel, sky ? player.blockPosition() : hit.getBlockPos(),
                (int) Math.round(terraform.stat("radius")), biome);
        // The cooldown stat is multiplied by 20, e.g. a stat of 8 starts a cooldown of 160.
        SneakUseItem.Cooldowns.start(player, TERRAFORM, Math.round(terraform.stat("cooldown") * 20));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 0.8F);
        // Experience and the area count are granted once per use, however many cells changed.
        terraform.experience("paint", 0.5);
        terraform.metric("areas_painted", 1.0);
        return InteractionResult.CONSUME;
    }

    /**
     * Returns FAIL so that callers can return its result directly.
     */
    private static InteractionResult noSample(Player player) {
        message(player, Component.translatable("message.forsaken_relics.biome_no_sample"));
        return InteractionResult.FAIL;
    }

    /**
     * Repaints the biome cells (4×4×4 blocks) that reach within {@code radius} of {@code centre},
     * with {@code biome}, or with the generated biome when it is null, and resends the chunks.
     */
    private static void paint(ServerLevel level, BlockPos centre, int radius, @Nullable Holder<Biome> biome) {
        // Gathers every rewritten chunk so that all of them go to clients in one resend at the
        // end.
        List<ChunkAccess> painted = new ArrayList<>();
        // The chunk range covers the square reaching radius blocks each way, e.g. centre x 30 with
        // radius 3 spans x 27 to 33, which is chunks 1 to 2.
        ChunkPos min = ChunkPos.containing(centre.offset(-radius, 0, -radius));
        ChunkPos max = ChunkPos.containing(centre.offset(radius, 0, radius));
        for (int cx = min.x(); cx <= max.x(); cx++) {
            for (int cz = min.z(); cz <= max.z(); cz++) {
                // Unloaded chunks are skipped rather than loaded, so only loaded ground is
                // painted.
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                LevelChunk chunk = level.getChunk(cx, cz);
                // Cells out of reach return their current biome, so the full refill leaves them
                // unchanged; cells in reach take the sample, or, when biome is null, the biome
                // that generation gives there.
                BiomeResolver resolver = (x, y, z, sampler) -> !reaches(centre, radius, x, y, z)
                        ? chunk.getNoiseBiome(x, y, z)
                        : biome != null ? biome : level.getUncachedNoiseBiome(x, y, z);
                // fillBiomesFromNoise rewrites every cell of the chunk through the resolver; this
                // resolver ignores the sampler it is passed.
                chunk.fillBiomesFromNoise(resolver, level.getChunkSource().randomState().sampler());
                // Marking the chunk unsaved makes the new biomes get written to disk with it.
                chunk.markUnsaved();
                painted.add(chunk);
            }
        }
        // Clients keep their own copy of the biomes and show the old ones until these chunks are
        // resent.
        level.getChunkSource().chunkMap.resendBiomesForChunks(painted);
    }

    /** Whether the biome cell at quart position (x, y, z) comes within radius of the centre. */
    private static boolean reaches(BlockPos centre, int radius, int x, int y, int z) {
        // Shifts quart coordinates to blocks and clamps the centre into the cell's 4-block span on
        // each axis, giving the cell's nearest block; e.g. centre x 10 against cell x 4 (blocks 16
        // to 19) gives 16, so dx is 6.
        int dx = Mth.clamp(centre.getX(), x << 2, (x << 2) + 3) - centre.getX();
        int dy = Mth.clamp(centre.getY(), y << 2, (y << 2) + 3) - centre.getY();
        int dz = Mth.clamp(centre.getZ(), z << 2, (z << 2) + 3) - centre.getZ();
        // Compares squared distances, so no root is needed; with dx 6 and radius 3, 36 exceeds 9
        // and the cell is left alone, while a centre inside the cell gives 0 and always reaches.
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /** Wayfinder: the nearest place of the sampled biome, pointed at by a launched eye and a message. */
    private InteractionResult wayfind(ServerLevel level, Player player, ItemStack stack, String sample, Identifier id) {
        // The wayfinder has its own usability check and cooldown, independent of terraform.
        Ability wayfinder = ability(player, stack, WAYFINDER);
        if (!wayfinder.usable() || SneakUseItem.Cooldowns.remaining(player, WAYFINDER) > 0) {
            return InteractionResult.FAIL;
        }
        SneakUseItem.Cooldowns.start(player, WAYFINDER, WAYFINDER_COOLDOWN);
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, id);
        // The range stat, rounded to whole blocks, is the search radius.
        int range = (int) Math.round(wayfinder.stat("range"));
        // Searches around the player in 32-block horizontal and 64-block vertical steps out to
        // range; null means no matching biome within it.
        Pair<BlockPos, Holder<Biome>> found = level.findClosestBiome3d(biome -> biome.is(key),
                player.blockPosition(), range, 32, 64);
        // Returns CONSUME even when nothing is found: the cooldown has already started, and no
        // experience is given.
        if (found == null) {
            message(player, Component.translatable("message.forsaken_relics.biome_nothing",
                    biomeName(sample), range));
            return InteractionResult.CONSUME;
        }
        BlockPos pos = found.getFirst();
        // The eye starts at the player's mid-height.
        GoldenEyeEntity eye = GoldenEyeEntity.create(level, player.getX(), player.getY(0.5), player.getZ());
        // signalTo measures from the eye's current position, so it must come after create has
        // placed the eye.
        eye.signalTo(pos);
        level.addFreshEntity(eye);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_EYE_LAUNCH, SoundSource.PLAYERS, 0.6F, 1.5F);
        // The reported distance is horizontal only, measured to the centre of the found block.
        double dx = pos.getX() + 0.5 - player.getX();
        double dz = pos.getZ() + 0.5 - player.getZ();
        int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        String[] directions = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        // atan2(dx, -dz) gives degrees clockwise from north (negative z); dividing by 45 and
        // rounding picks one of eight sectors, and floorMod folds negative ones, e.g. dx -10 and
        // dz 0 give -90, then -2, then 6, which is w.
        String direction = directions[Math.floorMod(Math.round(Math.toDegrees(Math.atan2(dx, -dz)) / 45), 8)];
        message(player, Component.translatable("message.forsaken_relics.biome_found", biomeName(sample),
                distance, Component.translatable("direction.forsaken_relics." + direction)));
        // Experience is 1 plus 1 for each 500 blocks, capped at 3, e.g. 750 blocks gives 2.5.
        wayfinder.experience("found", Math.min(3.0, 1.0 + distance / 500.0));
        wayfinder.metric("biomes_found", 1.0);
        return InteractionResult.CONSUME;
    }
}
