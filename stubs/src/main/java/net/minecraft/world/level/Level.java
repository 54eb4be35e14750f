// Stand-in for Minecraft's Level: blocks, block entities, biomes, entities, time and weather in plain maps of a shared state holder (the client view shares the server level's); sounds, particles and events are recorded. No chunks are loaded or generated, no lighting is stored (it is computed from the set blocks), fluids do not flow.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;

    /** What a sound, particle, level event or game event was: recorded for runs to read back. */
    public record Sound(@Nullable Entity source, double x, double y, double z, Holder<SoundEvent> sound, SoundSource category,
                        float volume, float pitch, long time) {}

    public record Particle(ParticleOptions options, double x, double y, double z, int count,
                           double dx, double dy, double dz, double speed, long time) {}

    public record Event(String kind, BlockPos pos, int data, @Nullable Entity source, long time) {}

    /** A structure a run placed, and where. */
    public record PlacedStructure(Holder<net.minecraft.world.level.levelgen.structure.Structure> structure, BlockPos pos) {}

    /** All the mutable state of a level; a client view shares the server level's holder. */
    protected static final class State {
        public final @Nullable MinecraftServer server;
        public final ResourceKey<Level> dimension;
        public final RandomSource random;
        /** Block states by section key (SectionPos.asLong), 4096 per section, null meaning air. */
        public final Map<Long, BlockState[]> sections = new HashMap<>();
        /** The highest non-air block y by column key (x, z). */
        public final Map<Long, Integer> heights = new HashMap<>();
        public final Set<BlockPos> lights = new HashSet<>();
        public final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
        /** Biomes by 4x4x4 cell (quart coordinates), with a default for cells never set. */
        public final Map<Long, Holder<Biome>> biomes = new HashMap<>();
        public Holder<Biome> defaultBiome;
        public final List<PlacedStructure> structures = new ArrayList<>();
        public final List<Entity> entities = new ArrayList<>();
        public long gameTime;
        public long dayTime;
        public boolean raining;
        public boolean thundering;
        public int clearWeatherTime;
        public int rainTime;
        public int thunderTime;
        public Difficulty difficulty = Difficulty.NORMAL;
        public LevelData.RespawnData respawn;
        public final List<Sound> sounds = new ArrayList<>();
        public final List<Particle> particles = new ArrayList<>();
        public final List<Event> events = new ArrayList<>();
        public DamageSources damageSources;

        State(@Nullable MinecraftServer server, ResourceKey<Level> dimension, long seed) {
            this.server = server;
            this.dimension = dimension;
            this.random = RandomSource.create(seed);
            this.defaultBiome = Biomes.holder(dimension == NETHER ? Biomes.NETHER_WASTES : dimension == END ? Biomes.THE_END : Biomes.PLAINS);
            this.respawn = LevelData.RespawnData.of(dimension, BlockPos.ZERO, 0F, 0F);
        }
    }

    protected final State state;
    private final boolean clientSide;

    protected Level(@Nullable MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        this.state = new State(server, dimension, seed);
        this.clientSide = false;
    }

    /** A client view of another level: the same state, seen from the client side. */
    protected Level(Level shared) {
        this.state = shared.state;
        this.clientSide = true;
    }

    @Override
    public boolean isClientSide() { return clientSide; }
    public ResourceKey<Level> dimension() { return state.dimension; }
    public RegistryAccess registryAccess() { return RegistryAccess.ALL; }
    public @Nullable MinecraftServer getServer() { return clientSide ? null : state.server; }
    @Override
    public RandomSource getRandom() { return state.random; }
    public Difficulty getDifficulty() { return state.difficulty; }
    public void setDifficulty(Difficulty difficulty) { state.difficulty = difficulty; }
    public LevelData.RespawnData getRespawnData() { return state.respawn; }

    public DamageSources damageSources() {
        if (state.damageSources == null) state.damageSources = new DamageSources(registryAccess());
        return state.damageSources;
    }

    /** Dimension-wide environment values: water evaporates in the nether. */
    public EnvironmentAttributeReader environmentAttributes() {
        return EnvironmentAttributeReader.forDimension(state.dimension == NETHER);
    }

    // ---- time and weather

    public long getGameTime() { return state.gameTime; }
    public long getDayTime() { return state.dayTime; }
    /** Night, or a thunderstorm. */
    public boolean isDarkOutside() {
        long time = Math.floorMod(state.dayTime, 24000L);
        return state.dimension == OVERWORLD && (time >= 13000L && time < 23000L || state.thundering);
    }
    public boolean isRaining() { return state.raining; }
    public boolean isThundering() { return state.raining && state.thundering; }

    /** Rain falls here: it rains, the sky is open above, and the biome has rain (not snow, not none). */
    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining() || !canSeeSky(pos)) return false;
        Biome biome = getBiome(pos).value();
        return biome.hasPrecipitation() && biome.getBaseTemperature() >= 0.15F;
    }

    // ---- blocks

    @Override
    public int getMinY() { return MIN_Y; }
    public int getMaxY() { return MIN_Y + HEIGHT - 1; }
    public int getHeight() { return HEIGHT; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < MIN_Y || pos.getY() > getMaxY(); }
    public int getSectionsCount() { return HEIGHT >> 4; }
    public int getSectionIndexFromSectionY(int sectionY) { return sectionY - (MIN_Y >> 4); }
    public boolean hasChunk(int x, int z) { return true; }
    public LevelChunk getChunk(int x, int z) { return new LevelChunk(this, x, z); }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | x & 15; }
    private static long column(int x, int z) { return (long) x << 32 | z & 0xFFFFFFFFL; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState[] section = state.sections.get(SectionPos.asLong(pos));
        BlockState found = section == null ? null : section[index(pos.getX(), pos.getY(), pos.getZ())];
        return found == null ? Blocks.AIR.defaultBlockState() : found;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Sets a block; its block entity goes when the block changes, and an entity block gets a new one. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState block, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == block) return false;
        BlockPos at = pos.immutable();
        BlockState[] section = state.sections.computeIfAbsent(SectionPos.asLong(at), k -> new BlockState[4096]);
        section[index(at.getX(), at.getY(), at.getZ())] = block.isAir() ? null : block;
        updateHeight(at, block);
        if (block.getLightEmission() > 0) state.lights.add(at); else state.lights.remove(at);
        if (old.getBlock() != block.getBlock()) {
            BlockEntity gone = state.blockEntities.remove(at);
            if (gone != null) gone.setRemoved();
            if (block.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity made = entityBlock.newBlockEntity(at, block);
                if (made != null) setBlockEntity(made);
            }
        } else if (state.blockEntities.get(at) instanceof BlockEntity kept) {
            kept.setBlockState(block);
        }
        for (Direction side : Direction.values()) { // the neighbours' shape updates
            BlockPos next = at.relative(side);
            setBlock(next, getBlockState(next).updateShape(side.getOpposite(), block), flags);
        }
        return true;
    }

    private void updateHeight(BlockPos pos, BlockState block) {
        long key = column(pos.getX(), pos.getZ());
        Integer top = state.heights.get(key);
        if (!block.isAir()) {
            if (top == null || pos.getY() > top) state.heights.put(key, pos.getY());
        } else if (top != null && pos.getY() == top) {
            state.heights.remove(key);
            for (int y = top - 1; y >= MIN_Y; y--) {
                if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) {
                    state.heights.put(key, y);
                    break;
                }
            }
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState block) { return setBlock(pos, block, Block.UPDATE_ALL); }

    /** Replaces the block with its fluid (air for most blocks). */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    /** Breaks the block as the game does: break event 2001, drops if asked, then its fluid (or air) in its place. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState old = getBlockState(pos);
        if (old.isAir()) return false;
        levelEvent(2001, pos, Block.getId(old));
        if (dropBlock) Block.dropResources(old, this, pos, getBlockEntity(pos), breaker, net.minecraft.world.item.ItemStack.EMPTY);
        gameEvent(breaker, GameEvent.BLOCK_DESTROY, pos);
        return setBlock(pos, old.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return state.blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        state.blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    /** The block entities in a chunk column, by position. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> out = new HashMap<>();
        state.blockEntities.forEach((pos, be) -> {
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) out.put(pos, be);
        });
        return out;
    }

    /** The stored block states of a section, or null when nothing was ever set there (index: y<<8 | z<<4 | x). */
    public BlockState @Nullable [] sectionStates(long sectionKey) { return state.sections.get(sectionKey); }

    /** One above the top non-air block of the column, or the bottom of the world. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        Integer top = state.heights.get(column(x, z));
        return top == null ? MIN_Y : top + 1;
    }

    public boolean canSeeSky(BlockPos pos) {
        Integer top = state.heights.get(column(pos.getX(), pos.getZ()));
        if (top == null || top < pos.getY()) return true;
        for (int y = top; y >= pos.getY(); y--) {
            BlockState block = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (!block.isAir() && !block.liquid() && block.isSolidRender()) return false;
        }
        return true;
    }

    /**
     * Light computed from the set blocks: sky light is 15 where the sky is open above (0 in the nether and the
     * end); block light is the brightest emitter's level less its block distance (no occlusion).
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return state.dimension == OVERWORLD && canSeeSky(pos) ? 15 : 0;
        int best = 0;
        for (BlockPos light : state.lights) {
            best = Math.max(best, getBlockState(light).getLightEmission() - light.distManhattan(pos));
        }
        return best;
    }

    // ---- biomes and structures

    public Holder<Biome> getBiome(BlockPos pos) {
        return getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** The biome of a 4x4x4 cell by its quart coordinates. */
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        Holder<Biome> set = state.biomes.get(SectionPos.asLong(x, y, z));
        return set != null ? set : state.defaultBiome;
    }

    /** What generation would have put in a cell: the level's one default biome (nothing is generated). */
    public Holder<Biome> getUncachedNoiseBiome(int x, int y, int z) { return state.defaultBiome; }

    /** Stand-in: stores the biome of a cell, as filling a chunk's biomes does. */
    public void setNoiseBiome(int x, int y, int z, Holder<Biome> biome) {
        long key = SectionPos.asLong(x, y, z);
        if (biome.value() == state.defaultBiome.value()) state.biomes.remove(key); else state.biomes.put(key, biome);
    }

    public List<PlacedStructure> structures() { return state.structures; }

    // ---- entities

    /** How an entity is seen from this level; a client view may show its own mirror of the local player. */
    protected Entity viewOf(Entity entity) { return entity; }

    /** The entities of this level: in its list, not removed, and not moved on to another level. */
    private List<Entity> present() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : List.copyOf(state.entities)) {
            if (!entity.isRemoved() && entity.level().state == state) out.add(viewOf(entity));
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity seen : present()) {
            if ((except == null || seen.getId() != except.getId()) && seen.getBoundingBox().intersects(box) && filter.test(seen)) {
                out.add(seen);
            }
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : getEntities(null, box, type::isInstance)) {
            T typed = type.cast(entity);
            if (filter.test(typed)) out.add(typed);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /** Every entity of the level that is not removed, in the order they were added. */
    public List<Entity> getAllEntities() { return present(); }

    public @Nullable Entity getEntity(int id) {
        for (Entity entity : present()) if (entity.getId() == id) return entity;
        return null;
    }

    public @Nullable Entity getEntity(UUID id) {
        for (Entity entity : present()) if (entity.getUUID().equals(id)) return entity;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity entity : present()) if (entity instanceof Player player) out.add(player);
        return out;
    }

    public @Nullable Player getPlayerByUUID(UUID id) {
        for (Player player : players()) if (player.getUUID().equals(id)) return player;
        return null;
    }

    /** Only a server level takes new entities. */
    public boolean addFreshEntity(Entity entity) { return false; }

    /** Tells the entity of a status event, as a client receiving it would. */
    public void broadcastEntityEvent(Entity entity, byte event) { entity.handleEntityEvent(event); }

    /** True when no set block's collision box meets the box. */
    public boolean noCollision(AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState block = getBlockState(pos);
            if (block.isAir()) continue;
            for (AABB part : block.getCollisionShape(this, pos).toAabbs()) {
                if (part.move(pos.getX(), pos.getY(), pos.getZ()).intersects(box)) return false;
            }
        }
        return true;
    }

    /** No spawn protection or world border here: anyone may change any block. */
    public boolean mayInteract(Entity entity, BlockPos pos) { return true; }

    /** The first block (or fluid, by the context) the ray from..to meets, stepping block by block. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 d = to.subtract(from);
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos().set(from.x, from.y, from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tx = next(from.x, d.x, cell.getX()), ty = next(from.y, d.y, cell.getY()), tz = next(from.z, d.z, cell.getZ());
        double dtx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x);
        double dty = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y);
        double dtz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        while (true) {
            BlockHitResult hit = clipBlock(context, cell.immutable(), from, to);
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) {
                cell.move(sx, 0, 0);
                tx += dtx;
            } else if (ty <= tz) {
                cell.move(0, sy, 0);
                ty += dty;
            } else {
                cell.move(0, 0, sz);
                tz += dtz;
            }
        }
        return BlockHitResult.miss(to, Direction.getApproximateNearest(-d.x, -d.y, -d.z), BlockPos.containing(to));
    }

    private static double next(double start, double delta, int cell) {
        if (delta == 0) return Double.MAX_VALUE;
        return ((delta > 0 ? cell + 1 : cell) - start) / delta;
    }

    private @Nullable BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState block = getBlockState(pos);
        List<AABB> parts = new ArrayList<>(context.getBlockShape(block, this, pos).toAabbs());
        parts.addAll(context.getFluidShape(block.getFluidState(), this, pos).toAabbs());
        double best = Double.MAX_VALUE;
        Direction face = null;
        boolean inside = false;
        for (AABB part : parts) {
            AABB box = part.move(pos.getX(), pos.getY(), pos.getZ());
            double t = box.enter(from, to);
            if (t < 0 || t >= best) continue;
            best = t;
            face = entryFace(box, from, to);
            inside = t == 0 && box.contains(from);
        }
        return face == null ? null : new BlockHitResult(from.lerp(to, best), face, pos, inside);
    }

    /** The face of the box the ray enters through (the axis whose slab it crosses last). */
    private static Direction entryFace(AABB box, Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        double[] dir = {d.x, d.y, d.z}, o = {from.x, from.y, from.z};
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        int axis = -1;
        double latest = -Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (dir[i] == 0) continue;
            double enter = ((dir[i] > 0 ? lo[i] : hi[i]) - o[i]) / dir[i];
            if (enter > latest) {
                latest = enter;
                axis = i;
            }
        }
        if (axis < 0) return Direction.UP;
        return dir[axis] > 0 ? faces[axis][0] : faces[axis][1];
    }

    // ---- sounds, particles and events: recorded

    public void playSound(@Nullable Entity source, double x, double y, double z, Holder<SoundEvent> sound, SoundSource category,
                          float volume, float pitch) {
        state.sounds.add(new Sound(source, x, y, z, sound, category, volume, pitch, state.gameTime));
    }

    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
                          float volume, float pitch) {
        playSound(source, x, y, z, net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), category, volume, pitch);
    }

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        playSound(source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch);
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xs, double ys, double zs) {
        state.particles.add(new Particle(options, x, y, z, 1, xs, ys, zs, 0, state.gameTime));
    }

    public void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }

    public void levelEvent(@Nullable Entity source, int type, BlockPos pos, int data) {
        state.events.add(new Event("level_event:" + type, pos.immutable(), data, source, state.gameTime));
    }

    public void gameEvent(@Nullable Entity source, Holder<GameEvent> event, BlockPos pos) {
        state.events.add(new Event(event.getRegisteredName(), pos.immutable(), 0, source, state.gameTime));
    }

    public void gameEvent(@Nullable Entity source, Holder<GameEvent> event, Vec3 pos) {
        gameEvent(source, event, BlockPos.containing(pos));
    }

    public List<Sound> recordedSounds() { return state.sounds; }
    public List<Particle> recordedParticles() { return state.particles; }
    public List<Event> recordedEvents() { return state.events; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + state.dimension.identifier() + "]"; }
}
