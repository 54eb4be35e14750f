// Stand-in for Minecraft's ServerLevel: the server's level; its tick advances time and weather, random-ticks the set blocks, ticks brewing stands, ticks every entity and drops the removed ones. Adding an entity posts EntityJoinLevelEvent. Structures are only those a run placed.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    /** Random ticks per 16x16x16 section per tick (the game rule's default). */
    private static final int RANDOM_TICK_SPEED = 3;
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelSettings settings) {
        super(server, dimension, dimension.identifier().hashCode());
        this.server = server;
        setDifficulty(settings.difficulty());
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() { return (List<ServerPlayer>) super.players(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public RecipeManager recipeAccess() { return server.getRecipeManager(); }

    // ---- the tick

    public void tick(BooleanSupplier hasTimeLeft) {
        advanceWeatherCycle();
        state.gameTime++;
        state.dayTime++;
        randomTicks();
        for (BlockEntity blockEntity : List.copyOf(state.blockEntities.values())) {
            if (blockEntity instanceof BrewingStandBlockEntity stand && !stand.isRemoved()) {
                BrewingStandBlockEntity.serverTick(this, stand.getBlockPos(), stand.getBlockState(), stand);
            }
        }
        for (Entity entity : List.copyOf(state.entities)) {
            if (!entity.isRemoved() && entity.level() == this) entity.tick();
        }
        state.entities.removeIf(e -> e.isRemoved() || e.level() != this);
    }

    /** Picks random positions in every section that has blocks and random-ticks those that want it. */
    private void randomTicks() {
        for (long key : List.copyOf(state.sections.keySet())) {
            int bx = SectionPos.x(key) << 4, by = SectionPos.y(key) << 4, bz = SectionPos.z(key) << 4;
            for (int i = 0; i < RANDOM_TICK_SPEED; i++) {
                BlockPos pos = new BlockPos(bx + getRandom().nextInt(16), by + getRandom().nextInt(16), bz + getRandom().nextInt(16));
                BlockState block = getBlockState(pos);
                if (block.isRandomlyTicking()) block.randomTick(this, pos, getRandom());
            }
        }
    }

    /** The vanilla weather clock: clear spells, rain and thunder turn on and off after random durations. */
    private void advanceWeatherCycle() {
        if (dimension() != OVERWORLD) return;
        var random = getRandom();
        if (state.clearWeatherTime > 0) {
            state.clearWeatherTime--;
            state.raining = false;
            state.thundering = false;
            state.rainTime = 1;
            state.thunderTime = 1;
            return;
        }
        if (state.thunderTime > 0) {
            if (--state.thunderTime == 0) state.thundering = !state.thundering;
        } else {
            state.thunderTime = state.thundering ? random.nextInt(3600, 15600) : random.nextInt(12000, 180000);
        }
        if (state.rainTime > 0) {
            if (--state.rainTime == 0) state.raining = !state.raining;
        } else {
            state.rainTime = state.raining ? random.nextInt(12000, 24000) : random.nextInt(12000, 180000);
        }
    }

    public void setDayTime(long time) { state.dayTime = time; }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        state.clearWeatherTime = clearTime;
        state.rainTime = weatherTime;
        state.thunderTime = weatherTime;
        state.raining = raining;
        state.thundering = thundering;
    }

    // ---- entities

    /** Adds an entity unless it is already here or EntityJoinLevelEvent is cancelled. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || state.entities.contains(entity) && entity.level() == this || getEntity(entity.getUUID()) != null) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        state.entities.add(entity);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        state.particles.add(new Particle(options, x, y, z, count, dx, dy, dz, speed, getGameTime()));
        return 1;
    }

    // ---- biomes and structures

    /**
     * The nearest place whose biome passes the test: rings of horizontalStep around the origin out to radius blocks,
     * heights outward from the origin's by verticalStep; null when none.
     */
    public @Nullable Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> test, BlockPos origin, int radius,
                                                                      int horizontalStep, int verticalStep) {
        int rings = Math.floorDiv(radius, horizontalStep);
        List<Integer> heights = new ArrayList<>(List.of(origin.getY()));
        for (int d = verticalStep; origin.getY() - d >= getMinY() || origin.getY() + d <= getMaxY(); d += verticalStep) {
            if (origin.getY() - d >= getMinY()) heights.add(origin.getY() - d);
            if (origin.getY() + d <= getMaxY()) heights.add(origin.getY() + d);
        }
        for (int ring = 0; ring <= rings; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    int x = origin.getX() + dx * horizontalStep, z = origin.getZ() + dz * horizontalStep;
                    for (int y : heights) {
                        Holder<Biome> biome = getNoiseBiome(x >> 2, y >> 2, z >> 2);
                        if (test.test(biome)) return Pair.of(new BlockPos(x, y, z), biome);
                    }
                }
            }
        }
        return null;
    }

    /** Stand-in for structure generation: records a structure at a position for the locate queries. */
    public void placeStructure(ResourceKey<Structure> key, BlockPos pos) {
        Holder<Structure> structure = registryAccess().lookupOrThrow(Registries.STRUCTURE).getOrThrow(key);
        structures().add(new PlacedStructure(structure, pos.immutable()));
    }

    /** The nearest placed structure in the tag within the radius (in chunks), or null. */
    public @Nullable BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        BlockPos best = null;
        for (PlacedStructure placed : structures()) {
            BlockPos pos = placed.pos();
            boolean near = Math.abs((pos.getX() >> 4) - (from.getX() >> 4)) <= radius
                    && Math.abs((pos.getZ() >> 4) - (from.getZ() >> 4)) <= radius;
            if (near && placed.structure().is(tag) && (best == null || pos.distSqr(from) < best.distSqr(from))) best = pos;
        }
        return best;
    }
}
