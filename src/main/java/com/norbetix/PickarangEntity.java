package com.norbetix;

import com.norbetix.relic.Ability;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * The thrown pickarang. It flies along its thrower's look until its range runs out or it strikes
 * a block it is done with, mining by its mode, then flies home through everything and hands back
 * the relic (into the slot it left), the items it picked up and the experience, as orbs.
 */
public class PickarangEntity extends Projectile {
    /**
     * Speeds are in blocks per tick. Returning at 1.2 is faster than the 1.0 throw, and 200 ticks
     * is ten seconds of outward flight at 20 ticks a second.
     */
    private static final float THROW_SPEED = 1.0F;
    private static final double RETURN_SPEED = 1.2;
    private static final int MAX_LIFE = 200;

    /** The thrown relic; twins share it but only the carrier (slot >= 0) brings it back. */
    private ItemStack relic = ItemStack.EMPTY;
    /**
     * Below zero it is a twin: it carries items and experience but never the relic itself.
     */
    private int slot = -1;
    private String mode = "single";
    /** Blocks it may still strike, and the square a whirl bores around the first (0: none). */
    private int budget = 1;
    private int radius;
    private double range = 8.0;
    private boolean retrieval;
    private boolean fortune;
    private boolean returning;
    private double flown;
    private int life;
    private int experience;
    private final List<ItemStack> cargo = new ArrayList<>();

    public PickarangEntity(EntityType<? extends PickarangEntity> type, Level level) {
        super(type, level);
    }

    static PickarangEntity create(ServerPlayer owner, ItemStack relic, Ability boomerang, int slot,
                                  String mode, int radius, float yawOffset) {
        PickarangEntity pickarang = new PickarangEntity(ModRegistry.PICKARANG_ENTITY.get(), owner.level());
        pickarang.setOwner(owner);
        pickarang.relic = relic;
        pickarang.slot = slot;
        pickarang.mode = mode;
        pickarang.radius = radius;
        // Only tunnel may strike more than once; a tunnel stat of 2.6 rounds to 3 strikes.
        pickarang.budget = "tunnel".equals(mode) ? (int) Math.round(boomerang.stat("tunnel")) : 1;
        pickarang.range = boomerang.stat("range");
        pickarang.retrieval = boomerang.rank("retrieval");
        pickarang.fortune = boomerang.rank("fortune");
        // centred on the thrower's eye line
        pickarang.setPos(owner.getEyePosition().subtract(0.0, 0.25, 0.0));
        // A zero inaccuracy keeps the flight straight; the yaw offset alone spreads twins apart.
        pickarang.shootFromRotation(owner, owner.getXRot(), owner.getYRot() + yawOffset, 0.0F, THROW_SPEED, 0.0F);
        return pickarang;
    }

    /** The heading of its flight as a player's yaw (0 = south, 90 = west). */
    public float yawTowardsFlight() {
        Vec3 motion = getDeltaMovement();
        // Moving at about 0.001 blocks a tick or less gives no heading, so it falls back on its
        // rotation. Motion (0, 0, 1) gives 0 and motion (-1, 0, 0) gives 90.
        return motion.x * motion.x + motion.z * motion.z < 1.0E-6 ? -getYRot()
                : (float) Math.toDegrees(Math.atan2(-motion.x, motion.z));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        // Only the server clips, mines and gathers; the client merely follows.
        if (level().isClientSide()) {
            // The client moves it by its synced motion.
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            return;
        }
        // With no live thrower in this level there is nowhere to return to, so everything drops
        // here.
        if (!(getOwner() instanceof ServerPlayer owner) || !owner.isAlive() || owner.level() != level()) {
            scatter();
            return;
        }
        // Because of the short-circuit, life only counts outward ticks; a returning pickarang has
        // no time limit.
        if (returning || ++life > MAX_LIFE) {
            home(owner);
            return;
        }
        Vec3 centre = getBoundingBox().getCenter();
        // Fluids are ignored, so it flies through water and lava as if they were air.
        BlockHitResult hit = level().clip(new ClipContext(centre, centre.add(motion),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.BLOCK) {
            setPos(hit.getLocation().subtract(0.0, 0.25, 0.0)); // up against the face
            strike(owner, hit);
        } else {
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        }
        gather();
        // Reaching range only sets the flag; the turn home starts next tick.
        if ((flown += motion.length()) >= range) {
            returning = true;
        }
    }

    /** Mines the struck block by the mode (with its FTB Ultimine vein); a block it can't take turns it back. */
    private void strike(ServerPlayer owner, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        // Post-decrement: a budget of 1 allows one strike, so the next block it meets turns it
        // back.
        if ("fetch".equals(mode) || budget-- <= 0) {
            returning = true;
            return;
        }
        // A fresh iron pickaxe, not the relic, decides what can be harvested and what drops;
        // fortune adds level 1.
        ItemStack tool = new ItemStack(Items.IRON_PICKAXE);
        if (fortune) {
            tool.enchant(level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.FORTUNE), 1);
        }
        // the vein is read while the block still stands, and Ultimine is held back while we break
        List<BlockPos> more = new ArrayList<>(UltimineHook.extra(owner, pos, hit.getDirection()));
        // Taken before the whirl square is added, so only a real Ultimine vein is exhausted below.
        boolean vein = !more.isEmpty();
        if (radius > 0) {
            // The square holds the struck block too; the equals check below keeps it from being
            // mined twice.
            more.addAll(TrowelItem.plane(pos, hit.getDirection(), radius));
        }
        int mined = 0;
        boolean suspended = UltimineHook.suspend(owner);
        try {
            // The vein and square are mined only when the struck block itself broke.
            if (mine(owner, pos, tool)) {
                mined++;
                for (BlockPos at : more) {
                    if (!at.equals(pos) && mine(owner, at, tool)) {
                        mined++;
                    }
                }
            }
        } finally {
            // Resumed in finally, so a failure while mining cannot leave Ultimine held back.
            UltimineHook.resume(owner, suspended);
        }
        // Nothing broke, so this block cannot be taken, and it turns back without crediting or
        // exhausting.
        if (mined == 0) {
            returning = true;
            return;
        }
        if (vein) {
            UltimineHook.exhaust(owner);
        }
        if (radius > 0) {
            // 0.2 experience a block: a 3x3 whirl that breaks all nine gives 1.8.
            credit(owner, PickarangItem.WHIRL, "whirl", mined * 0.2, "blocks_whirled", mined);
        } else {
            credit(owner, PickarangItem.BOOMERANG, "mine", mined * 0.2, "blocks_mined", mined);
        }
        if (budget <= 0) {
            returning = true;
        }
    }

    /** Breaks a block as the owner would with an iron pick: with retrieval it brings every drop, else they fall there. */
    private boolean mine(ServerPlayer owner, BlockPos at, ItemStack tool) {
        ServerLevel level = (ServerLevel) level();
        BlockState state = level.getBlockState(at);
        // It is skipped if it is air, unbreakable (negative hardness), needs a better tool, is
        // outside the owner's reach by permission, or its break event is cancelled.
        if (state.isAir() || state.getDestroySpeed(level, at) < 0
                || state.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(state)
                || !owner.mayInteract(level, at)
                || CommonHooks.fireBlockBreak(level, owner.gameMode.getGameModeForPlayer(), owner, at, state).isCanceled()) {
            return false;
        }
        // Drops are rolled before the block is destroyed, while its state and block entity still
        // exist. Destroying without drops keeps them from falling twice.
        RelicDrops.Result drops = RelicDrops.roll(level, at, state, level.getBlockEntity(at), owner, tool);
        level.destroyBlock(at, false);
        for (ItemStack drop : drops.items()) {
            if (retrieval) {
                cargo.add(drop);
            } else {
                Block.popResource(level, at, drop);
            }
        }
        // Block experience is only held here and awarded as orbs on arrival.
        experience += drops.experience();
        return true;
    }

    /** Picks up the loose items it passes; fetching reaches further and counts them. */
    private void gather() {
        boolean fetch = "fetch".equals(mode);
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class,
                getBoundingBox().inflate(fetch ? 1.5 : 1.0), ItemEntity::isAlive)) {
            // The stack is copied, so cargo never shares a stack with the removed entity.
            cargo.add(item.getItem().copy());
            item.discard();
            if (fetch && getOwner() instanceof ServerPlayer owner) {
                // Each item entity counts once, whatever its stack size.
                credit(owner, PickarangItem.BOOMERANG, "fetch", 0.1, "items_fetched", 1);
            }
        }
    }

    /** Credits an ability of the thrown relic, while it still is one. */
    private void credit(ServerPlayer owner, String ability, String source, double experience, String metric, int count) {
        // A pickarang carrying an empty relic or some other item credits nothing.
        if (relic.getItem() instanceof PickarangItem item) {
            Ability credited = item.ability(owner, relic, ability);
            credited.experience(source, experience);
            credited.metric(metric, count);
        }
    }

    private void home(ServerPlayer owner) {
        returning = true;
        Vec3 toOwner = owner.getBoundingBox().getCenter().subtract(getBoundingBox().getCenter());
        // This is within about 1.22 blocks of the owner's centre. A 1.2 step toward a still owner
        // from farther out always lands inside it.
        if (toOwner.lengthSqr() < 1.5) {
            arrive(owner);
            return;
        }
        Vec3 motion = toOwner.normalize().scale(RETURN_SPEED);
        setDeltaMovement(motion);
        // The new motion must reach the client, which moves the entity by it.
        needsSync = true;
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        gather();
    }

    /** Back in the hand: the relic into the slot it left (else anywhere), the cargo and the experience after it. */
    private void arrive(ServerPlayer owner) {
        // a twin home first hands its load to the one bringing the relic, which keeps its slot free
        if (slot < 0) {
            // Only a carrier holding the very same relic instance counts. If none is found within
            // 64 blocks, the twin empties its load into the inventory itself.
            for (PickarangEntity carrier : level().getEntitiesOfClass(PickarangEntity.class,
                    getBoundingBox().inflate(64), e -> e.slot >= 0 && e.relic == relic)) {
                carrier.cargo.addAll(cargo);
                carrier.experience += experience;
                discard();
                return;
            }
        }
        Inventory inventory = owner.getInventory();
        if (slot >= 0) {
            if (inventory.getItem(slot).isEmpty()) {
                inventory.setItem(slot, relic);
            } else {
                // The relic goes first into the cargo, so it gets inventory room before anything
                // it brought.
                cargo.add(0, relic);
            }
        }
        for (ItemStack stack : cargo) {
            // What the inventory cannot take is dropped at the owner.
            if (!inventory.add(stack)) {
                owner.drop(stack, false);
            }
        }
        if (experience > 0) {
            ExperienceOrb.award(owner.level(), owner.position(), experience);
        }
        level().playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.ITEM_PICKUP,
                SoundSource.PLAYERS, 0.5F, 0.8F);
        discard();
    }

    /** Without its thrower it falls where it is, with all it carries. */
    private void scatter() {
        // Only the carrier drops the relic, so twins never make a second one.
        if (slot >= 0) {
            cargo.add(relic);
        }
        for (ItemStack stack : cargo) {
            level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), stack));
        }
        discard();
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.store("Relic", ItemStack.OPTIONAL_CODEC, relic);
        output.putInt("Slot", slot);
        output.store("Cargo", ItemStack.CODEC.listOf(), cargo);
        output.putInt("Experience", experience);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        relic = input.read("Relic", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        slot = input.getIntOr("Slot", -1);
        // The loaded cargo is added to the list rather than replacing it.
        input.read("Cargo", ItemStack.CODEC.listOf()).ifPresent(cargo::addAll);
        experience = input.getIntOr("Experience", 0);
        // A pickarang loaded from save heads home with what it carries.
        returning = true;
    }
}
