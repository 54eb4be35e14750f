/*
 * Runs a timed demonstration of the wind staff, shoulder dragon, harvest band and trowel, logging
 * measurements and taking screenshots at fixed ticks. tick receives a tick count, and each
 * matching case either acts on the client player (keys, camera, position reads) or hands a lambda
 * taking the ServerPlayer to DevShowcase.onServer. setup, at tick 60, fixes origin, which every
 * later teleport, summon, crop row and wall is placed from, so the later cases depend on it
 * running first. start holds the client position when a movement test begins. Tick 1000 logs
 * completion and stops the client.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.HarvestBandItem;
import com.norbetix.ModRegistry;
import com.norbetix.SneakUseItem;
import com.norbetix.WindStaffItem;
import com.norbetix.Worn;
import com.norbetix.compat.curios.CuriosCompat;
import com.norbetix.relic.Ability;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class DevShowcase11 {
    /**
     * Boolean.getBoolean gives true only when the JVM system property norbetix.batch11 equals
     * "true"; if the property is absent or has any other value, the result is false.
     */
    static final boolean ENABLED = Boolean.getBoolean("norbetix.batch11");
    /**
     * Block the player stands in after setup; cases before tick 60 would see the zero default.
     */
    private static BlockPos origin = BlockPos.ZERO;
    /**
     * Client position captured at ticks 70 and 205; the jet and leap logs subtract it from the
     * current position.
     */
    private static Vec3 start = Vec3.ZERO;
    private static final Map<String, Float> HEALTH = new TreeMap<>();

    private DevShowcase11() {}

    /**
     * Cases match exact tick values, so a tick that passes while there is no player is skipped,
     * not delayed.
     */
    static void tick(Minecraft mc, int t) {
        if (mc.player == null) return;
        switch (t) {
            case 60 -> DevShowcase.onServer(mc, DevShowcase11::setup);
            case 65 -> DevShowcase.onServer(mc, p -> {
                DevShowcase.command(p, "gamemode survival");
                // Switches the staff that setup put in the main hand to jet mode before the
                // held-use test.
                DevShowcase.setModeOn(p, p.getMainHandItem(), "wind_jet", "jet");
                p.teleportTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
                // Relative teleport keeps the position and sets yaw 0 (facing +Z) and pitch -25
                // (slightly upward), which is why forward travel is later read from Z alone.
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 -25");
            });
            // Holding use from tick 70 to 110 keeps the jet running for 40 ticks, the 2 s in the
            // log at 20 ticks per second.
            case 70 -> { start = mc.player.position(); mc.options.keyUse.setDown(true); }
            // Third person lasts only around the screenshot at 92 and is undone at 96.
            case 88 -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            case 92 -> DevShowcase.shot(mc, "b11_jet");
            case 96 -> mc.options.setCameraType(CameraType.FIRST_PERSON);
            case 110 -> {
                mc.options.keyUse.setDown(false);
                // Distances are plain coordinate differences, e.g. start z 10.5 and current z 22.3
                // log 11.8; charges are read from the staff's CHARGES and MAX_CHARGES components.
                NorbeTix.LOGGER.info("[b11] jet held 2 s: moved {} blocks ahead, {} up, wind left {} of {}",
                        String.format("%.1f", mc.player.getZ() - start.z),
                        String.format("%.1f", mc.player.getY() - start.y),
                        mc.player.getMainHandItem().get(ModRegistry.CHARGES.get()),
                        mc.player.getMainHandItem().get(ModRegistry.MAX_CHARGES.get()));
            }
            // Fifty ticks after release, long enough to have fallen back; health 20 means the
            // landing did no damage.
            case 160 -> DevShowcase.onServer(mc, p -> NorbeTix.LOGGER.info(
                    "[b11] landed: on ground {}, health {} of 20 (soft landing)", p.onGround(), p.getHealth()));
            // Logs charges 90 ticks after release, then switches to leap mode and clears the staff
            // cooldown so the single click at 205 cannot be blocked by it.
            case 200 -> DevShowcase.onServer(mc, p -> {
                NorbeTix.LOGGER.info("[b11] wind after 2 s on the ground: {} of {}",
                        p.getMainHandItem().get(ModRegistry.CHARGES.get()),
                        p.getMainHandItem().get(ModRegistry.MAX_CHARGES.get()));
                DevShowcase.setModeOn(p, p.getMainHandItem(), "wind_jet", "leap");
                p.getCooldowns().removeCooldown(ModRegistry.WIND_STAFF.get());
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 -15");
            });
            // KeyMapping.click registers one press, a single use, unlike the held key of the jet
            // test.
            case 205 -> { start = mc.player.position(); KeyMapping.click(mc.options.keyUse.getKey()); }
            // Ten ticks after the click, the half second in the message.
            case 215 -> NorbeTix.LOGGER.info("[b11] leap: after half a second {} blocks ahead, {} up",
                    String.format("%.1f", mc.player.getZ() - start.z),
                    String.format("%.1f", mc.player.getY() - start.y));
            // The husk kill removes husks from any earlier spawn before three new ones appear 8
            // blocks ahead; pitch 25 looks down at them.
            case 260 -> DevShowcase.onServer(mc, p -> {
                DevShowcase.command(p, "gamemode creative");
                p.teleportTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
                DevShowcase.command(p, "kill @e[type=husk]");
                husks(p, 8);
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 25");
            });
            // Calls sneakUse directly on the server instead of simulating a sneaking click; the
            // cast requires the main hand to still hold the wind staff.
            case 265 -> DevShowcase.onServer(mc, p -> {
                ItemStack staff = p.getMainHandItem();
                ((WindStaffItem) staff.getItem()).sneakUse(p, staff, InteractionHand.MAIN_HAND);
            });
            case 310 -> DevShowcase.onServer(mc, p -> report(p, "inside the cyclone"));
            case 312 -> DevShowcase.shot(mc, "b11_cyclone");
            // Foes are placed at tick 340, ten ticks before the first strike, which needs them
            // within 10 blocks.
            case 340 -> DevShowcase.onServer(mc, DevShowcase11::foes);
            case 350 -> DevShowcase.onServer(mc, p -> strike(p, "blaze", "fire"));
            case 400 -> DevShowcase.onServer(mc, p -> strike(p, "wither", "fire"));
            case 450 -> DevShowcase.onServer(mc, p -> strike(p, "stray", "ice"));
            case 500 -> DevShowcase.onServer(mc, p -> strike(p, "wither", "ice"));
            case 505 -> DevShowcase.shot(mc, "b11_wither");
            case 510 -> DevShowcase.onServer(mc, p -> strike(p, "wither", "lightning"));
            case 520 -> DevShowcase.onServer(mc, DevShowcase11::fields);
            // Crop state is sampled every 40 ticks after planting at 520, then once more at 900.
            case 560, 600, 640, 680 -> DevShowcase.onServer(mc, DevShowcase11::fieldsAfter);
            case 900 -> DevShowcase.onServer(mc, DevShowcase11::fieldsAfter);
            case 902 -> DevShowcase.shot(mc, "b11_fields");
            // Each trowel shape gets a fresh wall, then a build 5 ticks later; surface waits
            // longer so a preview screenshot fits between.
            case 930 -> DevShowcase.onServer(mc, p -> wall(p, "surface"));
            case 950 -> DevShowcase.shot(mc, "b11_trowel_preview");
            case 955 -> DevShowcase.onServer(mc, p -> build(p, "surface"));
            case 960 -> DevShowcase.shot(mc, "b11_trowel_built");
            case 970 -> DevShowcase.onServer(mc, p -> wall(p, "row"));
            case 975 -> DevShowcase.onServer(mc, p -> build(p, "row"));
            case 985 -> DevShowcase.onServer(mc, p -> wall(p, "column"));
            case 990 -> DevShowcase.onServer(mc, p -> build(p, "column"));
            case 1000 -> { NorbeTix.LOGGER.info("[showcase] done"); mc.stop(); }
        }
    }

    /**
     * The heightmap gives the first free Y above the top non-leaf block, so the player stands on
     * the surface; the teleport must precede the fills because they are relative to the player.
     * The arena is a stone floor one below, 10 blocks to each side and from 4 behind to 16 ahead,
     * with 9 layers of air above. Clearing inventory and curios leaves only the new staff and
     * dragon.
     */
    private static void setup(ServerPlayer p) {
        int x = p.getBlockX();
        int z = p.getBlockZ();
        int y = p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);
        origin = p.blockPosition();
        DevShowcase.command(p, "time set 6000");
        DevShowcase.command(p, "gamemode creative");
        DevShowcase.command(p, "difficulty easy");
        DevShowcase.command(p, "kill @e[type=!player,distance=..40]");
        DevShowcase.command(p, "fill ~-10 ~-1 ~-4 ~10 ~-1 ~16 minecraft:stone");
        DevShowcase.command(p, "fill ~-10 ~ ~-4 ~10 ~8 ~16 minecraft:air");
        // Yaw 0 faces +Z, where the husks, foes, crops and wall are all placed.
        DevShowcase.command(p, "tp @s ~ ~ ~ 0 10");
        p.getInventory().clearContent();
        CuriosCompat.clear(p);
        ItemStack staff = new ItemStack(ModRegistry.WIND_STAFF.get());
        DevShowcase.level(p, staff, 400);
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        ItemStack dragon = new ItemStack(ModRegistry.SHOULDER_DRAGON.get());
        DevShowcase.level(p, dragon, 400);
        CuriosCompat.equip(p, "shoulders", dragon);
    }

    /**
     * Summons three husks side by side at x offsets -1.5, 0 and +1.5 from origin's block centre,
     * distance blocks along +Z; with origin x 100 they stand at 99.0, 100.5 and 102.0. The NBT
     * sets health and max health to 40 and keeps them from despawning.
     */
    private static void husks(ServerPlayer p, int distance) {
        for (int i = -1; i <= 1; i++) {
            DevShowcase.command(p, "summon husk "
                    + (origin.getX() + 0.5 + i * 1.5) + " " + origin.getY() + " "
                    + (origin.getZ() + 0.5 + distance)
                    + " {PersistenceRequired:1b,Health:40f,attributes:[{id:\"minecraft:generic.max_health\",base:40d}]}");
        }
    }

    /**
     * Horizontal distance passes the husk's own Y, so height is excluded; a husk 3 east, 4 south
     * and 2 above origin logs [5.0 away, 2.0 up]. With no husks within 24 blocks the list is
     * empty.
     */
    private static void report(ServerPlayer p, String label) {
        StringBuilder text = new StringBuilder();
        for (Husk h : p.serverLevel().getEntitiesOfClass(Husk.class, p.getBoundingBox().inflate(24))) {
            text.append(String.format("[%.1f away, %.1f up] ",
                    Math.sqrt(h.distanceToSqr(p.getX(), h.getY(), p.getZ())), h.getY() - origin.getY()));
        }
        NorbeTix.LOGGER.info("[b11] {}: husks {}", label, text);
    }

    /**
     * Emptying the main hand makes the later strikes bare-handed; NoAI keeps the targets still,
     * and Invul:0 lets the wither take damage at once.
     */
    private static void foes(ServerPlayer p) {
        DevShowcase.command(p, "kill @e[type=!player,distance=..40]");
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        String base = "{NoAI:1b,PersistenceRequired:1b}";
        DevShowcase.command(p, "summon blaze " + (origin.getX() - 2.5) + " " + origin.getY()
                + " " + (origin.getZ() + 2.5) + " " + base);
        DevShowcase.command(p, "summon stray " + (origin.getX() + 0.5) + " " + origin.getY()
                + " " + (origin.getZ() + 2.5) + " " + base);
        DevShowcase.command(p, "summon wither " + (origin.getX() + 3.5) + " " + origin.getY()
                + " " + (origin.getZ() + 3.5) + " {NoAI:1b,PersistenceRequired:1b,Invul:0}");
    }

    /**
     * Sets the worn dragon's breath mode, then attacks the first living entity within 10 blocks
     * whose registry path equals type, ignoring namespace, and logs its health before and after.
     * With no match it logs and returns without attacking.
     */
    private static void strike(ServerPlayer p, String type, String mode) {
        ItemStack dragon = Worn.find(p, ModRegistry.SHOULDER_DRAGON.get());
        DevShowcase.setModeOn(p, dragon, "dragon_breath", mode);
        LivingEntity target = p.serverLevel()
                .getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(10),
                        e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().equals(type))
                .stream().findFirst().orElse(null);
        if (target == null) { NorbeTix.LOGGER.info("[b11] no {} found", type); return; }
        // Clears hurt immunity so a recent hit on the same target cannot absorb this one.
        target.invulnerableTime = 0;
        SneakUseItem.Cooldowns.clear(p.getUUID());
        float before = target.getHealth();
        p.resetAttackStrengthTicker();
        p.attack(target); // full swing: bare hand plus breath
        NorbeTix.LOGGER.info("[b11] {} breath on the {}: health {} -> {} (a bare-hand punch alone does 1)",
                mode, type, before, target.getHealth());
    }

    /**
     * Equips a harvest band in crops mode, then plants seven crops at full age at z+2 and seven at
     * age 0 at z-2, x from -3 to 3, each on new farmland. An unregistered id resolves to the
     * registry default, which is not a CropBlock, so planting stops after the log line.
     */
    private static void fields(ServerPlayer p) {
        DevShowcase.command(p, "kill @e[type=!player,distance=..40]");
        ItemStack band = new ItemStack(ModRegistry.HARVEST_BAND.get());
        DevShowcase.level(p, band, 400);
        DevShowcase.setModeOn(p, band, "harvest", "crops");
        CuriosCompat.equip(p, "charm", band);
        BlockState crop = BuiltInRegistries.BLOCK
                .get(ResourceLocation.parse("mysticalagriculture:inferium_crop")).defaultBlockState();
        NorbeTix.LOGGER.info("[b11] modded crop: {} (a CropBlock: {})",
                crop, crop.getBlock() instanceof CropBlock);
        if (!(crop.getBlock() instanceof CropBlock cropBlock)) return;
        for (int i = -3; i <= 3; i++) {
            BlockPos ripe = origin.offset(i, 0, 2);
            BlockPos young = origin.offset(i, 0, -2);
            p.serverLevel().setBlockAndUpdate(ripe.below(), Blocks.FARMLAND.defaultBlockState());
            p.serverLevel().setBlockAndUpdate(young.below(), Blocks.FARMLAND.defaultBlockState());
            p.serverLevel().setBlockAndUpdate(ripe, cropBlock.getStateForAge(cropBlock.getMaxAge()));
            p.serverLevel().setBlockAndUpdate(young, cropBlock.getStateForAge(0));
        }
        // Water in the floor row between the crop rows keeps both within farmland's 4-block
        // hydration range; x 0 is skipped so the block under the player stays solid.
        for (int i = -3; i <= 3; i++) {
            if (i != 0) p.serverLevel().setBlockAndUpdate(origin.offset(i, -1, 0), Blocks.WATER.defaultBlockState());
        }
    }

    /**
     * Logs each row's ages left to right, plus drops summed by item path from ground items within
     * 12 blocks and from the inventory prefixed inv:, so two seed stacks of 3 and 5 show as 8. The
     * band casts require Worn.find to return the equipped band.
     */
    private static void fieldsAfter(ServerPlayer p) {
        StringBuilder ripe = new StringBuilder();
        StringBuilder young = new StringBuilder();
        for (int i = -3; i <= 3; i++) {
            ripe.append(age(p, origin.offset(i, 0, 2))).append(' ');
            young.append(age(p, origin.offset(i, 0, -2))).append(' ');
        }
        Map<String, Integer> drops = new TreeMap<>();
        for (ItemEntity item : p.serverLevel()
                .getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(12))) {
            drops.merge(BuiltInRegistries.ITEM.getKey(item.getItem().getItem()).getPath(),
                    item.getItem().getCount(), Integer::sum);
        }
        for (ItemStack stack : p.getInventory().items) {
            if (!stack.isEmpty()) {
                drops.merge("inv:" + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath(),
                        stack.getCount(), Integer::sum);
            }
        }
        ItemStack worn = Worn.find(p, ModRegistry.HARVEST_BAND.get());
        Ability growth = ((HarvestBandItem) worn.getItem()).ability(p, worn, "verdant_growth");
        NorbeTix.LOGGER.info("[b11] band growth usable {}, chance {}, plants {}",
                growth.usable(), growth.stat("chance"), growth.stat("plants"));
        NorbeTix.LOGGER.info("[b11] band on inferium: formerly ripe row ages [{}], "
                + "young row ages [{}], harvest {}", ripe, young, drops);
    }

    /**
     * Resets to survival at origin, clears a space ahead, and builds a stone wall 5 wide and 3
     * high at z+4. The trowel goes in the selected slot 0 with 32 each of three blocks in slots 1
     * to 3, 96 in all; broadcastChanges sends the new inventory to the client.
     */
    private static void wall(ServerPlayer p, String shape) {
        DevShowcase.command(p, "kill @e[type=!player,distance=..40]");
        DevShowcase.command(p, "gamemode survival");
        p.teleportTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
        DevShowcase.command(p, "fill ~-6 ~ ~1 ~6 ~5 ~6 minecraft:air");
        DevShowcase.command(p, "fill ~-2 ~ ~4 ~2 ~2 ~4 minecraft:stone");
        DevShowcase.command(p, "tp @s ~ ~ ~ 0 8");
        p.getInventory().clearContent();
        CuriosCompat.clear(p);
        ItemStack trowel = new ItemStack(ModRegistry.TROWEL.get());
        DevShowcase.level(p, trowel, 400);
        DevShowcase.setModeOn(p, trowel, "construction", shape);
        p.getInventory().selected = 0;
        p.getInventory().setItem(0, trowel);
        p.getInventory().setItem(1, new ItemStack(Items.STONE_BRICKS, 32));
        p.getInventory().setItem(2, new ItemStack(Items.COBBLESTONE, 32));
        p.getInventory().setItem(3, new ItemStack(Items.ANDESITE, 32));
        p.inventoryMenu.broadcastChanges();
    }

    /**
     * Uses the trowel on the north face of the wall's middle block, the hit point sitting half a
     * block toward the player from its centre. It then counts non-air blocks in the 7 by 4 layer
     * just in front of the wall, wider than the wall so blocks placed past its edges also show.
     * Used is 96 minus what slots 1 to 3 still hold; 15 placed leaves 81 and logs 15.
     */
    private static void build(ServerPlayer p, String shape) {
        BlockPos middle = origin.offset(0, 1, 4);
        BlockHitResult hit = new BlockHitResult(
                Vec3.atCenterOf(middle).add(0, 0, -0.5), Direction.NORTH, middle, false);
        p.getMainHandItem().useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
        Map<String, Integer> built = new TreeMap<>();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-3, 0, 3), origin.offset(3, 3, 3))) {
            BlockState state = p.serverLevel().getBlockState(pos);
            if (!state.isAir()) {
                built.merge(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath(), 1, Integer::sum);
            }
        }
        int left = 0;
        for (int i = 1; i <= 3; i++) left += p.getInventory().getItem(i).getCount();
        NorbeTix.LOGGER.info("[b11] trowel {} on a 5x3 wall: built in front {} , blocks used {} of 96",
                shape, built, 96 - left);
    }

    /**
     * A crop gives its age, an empty spot names the block beneath, such as air(on farmland), and
     * anything else gives its registry path.
     */
    private static String age(ServerPlayer p, BlockPos pos) {
        BlockState state = p.serverLevel().getBlockState(pos);
        if (state.isAir()) return "air(on " + BuiltInRegistries.BLOCK.getKey(
                p.serverLevel().getBlockState(pos.below()).getBlock()).getPath() + ")";
        return state.getBlock() instanceof CropBlock crop
                ? Integer.toString(crop.getAge(state))
                : BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
    }
}
