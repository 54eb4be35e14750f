/*
 * Runs a scripted Pickarang and Trowel showcase from the client, one step per exact tick number
 * passed to tick. Client steps use the held item, click a floor row, hold the sneak key around a
 * SneakUse packet and call shot with a name; server steps go through onServer to build the arena,
 * switch modes and log results. setupPickarang records origin, the player's block once placed on
 * the ground, and every later position, from the eye-line row report reads to the trowel targets
 * and the boxes countBlocks scans, is an offset from it, so it must run first. report and
 * countBlocks log what each throw, placement and retexture left.
 */
package com.norbetix.client;

import static com.norbetix.client.DevShowcase.command;
import static com.norbetix.client.DevShowcase.level;
import static com.norbetix.client.DevShowcase.onServer;
import static com.norbetix.client.DevShowcase.openAbilityScreen;
import static com.norbetix.client.DevShowcase.setModeOn;
import static com.norbetix.client.DevShowcase.shot;

import com.norbetix.NorbeTix;
import com.norbetix.ModNetwork;
import com.norbetix.ModRegistry;
import com.norbetix.PickarangItem;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Scripted item-ability showcase, started with -Dnorbetix.batch6. */
final class DevShowcase6 {

    /**
     * Read once at class load; true only when the property equals "true", ignoring case.
     */
    static final boolean ENABLED = Boolean.getBoolean("norbetix.batch6");

    /**
     * Stays BlockPos.ZERO until setupPickarang sets it at tick 60; every later offset is taken
     * from it.
     */
    private static BlockPos origin = BlockPos.ZERO;

    private DevShowcase6() {}

    static void tick(Minecraft mc, int t) {
        if (mc.player == null) return;
        switch (t) {
            case 60 -> onServer(mc, DevShowcase6::setupPickarang);
            case 65 -> mc.options.setCameraType(CameraType.FIRST_PERSON);

            // Single throw.
            case 70 -> use(mc);
            // Thrown at eye level toward the wall seven blocks ahead; the shot follows six ticks
            // after the throw.
            case 76 -> shot(mc, "b6_pickarang_flight");

            // Tunnel mode.
            case 110 -> onServer(mc, p -> {
                // Each report runs before the next mode switch, so it logs the result of the throw
                // just made.
                report(p, "single");
                setModeOn(p, p.getMainHandItem(), "boomerang", "tunnel");
            });
            case 120 -> use(mc);
            case 160 -> onServer(mc, p -> {
                report(p, "tunnel");
                setModeOn(p, p.getMainHandItem(), "boomerang", "fetch");
                // A limit of -1 removes every matching stack, so all items but pickarangs leave
                // the inventory and crafting grid and the next report counts only what the fetch
                // throw brings back.
                p.getInventory().clearOrCountMatchingItems(
                    s -> !(s.getItem() instanceof PickarangItem), -1,
                    p.inventoryMenu.getCraftSlots());
                // Emeralds four blocks and gold seven blocks ahead with pickup delay 0; the pitch
                // of 20 aims the throw down toward them.
                command(p, "summon item ~ ~0.5 ~4 {Item:{id:\"minecraft:emerald\",count:5},PickupDelay:0}");
                command(p, "summon item ~0.5 ~0.5 ~7 {Item:{id:\"minecraft:gold_ingot\",count:3},PickupDelay:0}");
                command(p, "tp @s ~ ~ ~ 0 20");
            });
            case 170 -> use(mc);
            case 210 -> onServer(mc, p -> {
                report(p, "fetch");
                command(p, "tp @s ~ ~ ~ 0 0");
                // Clears any Pickarang cooldown before the whirl at 218.
                p.getCooldowns().removeCooldown(ModRegistry.PICKARANG.get());
            });

            // Whirl: a sneak-use.
            case 215 -> mc.options.keyShift.setDown(true);
            case 218 -> PacketDistributor.sendToServer(new ModNetwork.SneakUse(false));
            case 221 -> mc.options.keyShift.setDown(false);
            case 250 -> onServer(mc, p -> report(p, "whirl"));
            case 254 -> shot(mc, "b6_whirl_hole");

            // The Trowel: six uses along the floor row three blocks ahead.
            case 270 -> onServer(mc, DevShowcase6::setupTrowel);
            case 280, 284, 288, 292, 296, 300 -> {
                // E.g. t = 288 gives (288 - 280) / 4 = 2 and an x offset of 0; ticks 280 to 300
                // give 0 to 5, so x offsets -2 to 3 in the floor row at z 3.
                int block = (t - 280) / 4;
                if (mc.gameMode != null && mc.player != null) {
                    BlockPos floor = origin.offset(-2 + block, -1, 3);
                    // The hit point is the centre of the floor block's top face with face UP, a
                    // click on top of the floor one below origin.
                    mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0),
                            Direction.UP, floor, false));
                }
            }
            // The box spans x -4 to 6 and z 2 to 4 at origin height, wider than the six targets,
            // so blocks placed beside the row are counted too.
            case 310 -> onServer(mc, p -> countBlocks(p,
                origin.offset(-4, 0, 2), origin.offset(6, 0, 4), "trowel floor row"));

            // Masonry: the stone-bricks wall, retextured in place.
            case 315 -> onServer(mc, p -> command(p, "tp @s ~ ~ ~ 0 25"));
            case 320 -> shot(mc, "b6_trowel_row");
            case 325 -> onServer(mc, p -> p.teleportTo(p.serverLevel(),
                origin.getX() + 0.5, origin.getY(), origin.getZ() + 3.5,
                java.util.Set.of(), 0, -10));
            case 330 -> mc.options.keyShift.setDown(true);
            case 333 -> PacketDistributor.sendToServer(new ModNetwork.SneakUse(false));
            case 336 -> mc.options.keyShift.setDown(false);
            // The wall is 9 wide and 6 high, 54 positions.
            case 345 -> onServer(mc, p -> countBlocks(p,
                origin.offset(-4, 0, 6), origin.offset(4, 5, 6), "wall after retexture"));
            case 350 -> shot(mc, "b6_retexture");

            // ===== Ability panels =====
            case 360 -> openAbilityScreen(mc, ModRegistry.TROWEL.get());
            case 380 -> shot(mc, "b6_trowel_abilities");
            case 385 -> onServer(mc, p -> {
                ItemStack stack = new ItemStack(ModRegistry.PICKARANG.get());
                level(p, stack, 400);
                // Slot 8 gets a levelled pickarang, since setupTrowel cleared the inventory of the
                // first.
                p.getInventory().setItem(8, stack);
                p.inventoryMenu.broadcastChanges();
            });
            case 390 -> openAbilityScreen(mc, ModRegistry.PICKARANG.get());
            case 410 -> shot(mc, "b6_pickarang_abilities");

            case 420 -> {
                NorbeTix.LOGGER.info("[showcase] done");
                mc.stop();
            }
        }
    }

    private static void use(Minecraft mc) {
        if (mc.gameMode != null && mc.player != null) {
            mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        }
    }

    private static void setupPickarang(ServerPlayer p) {
        int x = p.getBlockX(), z = p.getBlockZ();
        int y = p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);
        origin = p.blockPosition();
        command(p, "time set 6000");
        command(p, "gamemode survival");
        // A stone floor, a stone wall at 7..12 ahead, ores and obsidian in the eye line.
        command(p, "fill ~-6 ~-1 ~-3 ~6 ~-1 ~14 minecraft:stone");
        command(p, "fill ~-6 ~ ~-3 ~6 ~6 ~14 minecraft:air");
        // Removes every non-player entity within 30 blocks, such as leftover items.
        command(p, "kill @e[type=!player,distance=..30]");
        // A solid wall 9 wide, 6 tall and 6 deep over z 7 to 12; the setblocks replace its blocks
        // at x 0, one up, so that row reads iron, coal, diamond, obsidian, stone, stone.
        command(p, "fill ~-4 ~ ~7 ~4 ~5 ~12 minecraft:stone");
        command(p, "setblock ~ ~1 ~7 minecraft:iron_ore");
        command(p, "setblock ~ ~1 ~8 minecraft:coal_ore");
        command(p, "setblock ~ ~1 ~9 minecraft:diamond_ore");
        command(p, "setblock ~ ~1 ~10 minecraft:obsidian");
        command(p, "tp @s ~ ~ ~ 0 0");
        ItemStack stack = new ItemStack(ModRegistry.PICKARANG.get());
        level(p, stack, 400);
        setModeOn(p, stack, "boomerang", "single");
        // The inventory is emptied first, so the pickarang in selected slot 0 is the only item.
        p.getInventory().clearContent();
        p.getInventory().selected = 0;
        p.getInventory().setItem(0, stack);
        p.inventoryMenu.broadcastChanges();
    }

    private static void report(ServerPlayer p, String label) {
        // TreeMap keeps names sorted in the log; merge sums stacks of one item, e.g. emerald
        // stacks of 3 and 2 log as 5. Only the main items list is read and pickarangs are left
        // out.
        java.util.Map<String, Integer> items = new java.util.TreeMap<>();
        for (ItemStack s : p.getInventory().items) {
            if (!s.isEmpty() && !(s.getItem() instanceof PickarangItem)) {
                items.merge(BuiltInRegistries.ITEM.getKey(s.getItem()).getPath(),
                    s.getCount(), Integer::sum);
            }
        }
        // Air blocks in the wall row at eye height.
        int air = 0;
        // The six positions z 7 to 12 one above origin, the "of 6" in the log.
        for (int dz = 7; dz <= 12; dz++) {
            if (p.level().getBlockState(origin.offset(0, 1, dz)).isAir()) air++;
        }
        NorbeTix.LOGGER.info("[b6] {}: {} of 6 blocks in the eye line gone, inventory {}, xp level {} ({})",
            label, air, items, p.experienceLevel, Math.round(p.experienceProgress * 100));
    }

    private static void setupTrowel(ServerPlayer p) {
        // The air fill clears the old arena above the floor, stone wall and ores included, before
        // the brick wall goes up at z 6.
        p.teleportTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
        command(p, "fill ~-6 ~ ~-3 ~6 ~6 ~14 minecraft:air");
        command(p, "fill ~-4 ~ ~6 ~4 ~5 ~6 minecraft:stone_bricks");
        command(p, "tp @s ~ ~ ~ 0 0");
        ItemStack stack = new ItemStack(ModRegistry.TROWEL.get());
        level(p, stack, 400);
        setModeOn(p, stack, "masonry", "random");
        p.getInventory().clearContent();
        p.getInventory().selected = 0;
        p.getInventory().setItem(0, stack);
        // Slots 1 to 4 are what countBlocks logs as the hotbar; the andesite carries a custom
        // name.
        p.getInventory().setItem(1, new ItemStack(net.minecraft.world.item.Items.STONE_BRICKS, 64));
        p.getInventory().setItem(2, new ItemStack(net.minecraft.world.item.Items.COBBLESTONE, 64));
        p.getInventory().setItem(3, new ItemStack(net.minecraft.world.item.Items.CHEST, 5));
        ItemStack named = new ItemStack(net.minecraft.world.item.Items.ANDESITE, 64);
        named.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME,
            net.minecraft.network.chat.Component.literal("Named"));
        p.getInventory().setItem(4, named);
        p.inventoryMenu.broadcastChanges();
    }

    private static void countBlocks(ServerPlayer p, BlockPos from, BlockPos to, String label) {
        java.util.Map<String, Integer> blocks = new java.util.TreeMap<>();
        for (BlockPos at : BlockPos.betweenClosed(from, to)) {
            var state = p.level().getBlockState(at);
            var block = state.getBlock();
            // Uses the block's default state, so any block whose default state is air is skipped
            // whatever its current state.
            if (block.defaultBlockState().isAir()) continue;
            blocks.merge(BuiltInRegistries.BLOCK.getKey(block).getPath(), 1, Integer::sum);
        }
        java.util.Map<String, Integer> hotbar = new java.util.TreeMap<>();
        // Slot 0, which holds the trowel, is left out.
        for (int i = 1; i <= 4; i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (!s.isEmpty()) hotbar.put(BuiltInRegistries.ITEM.getKey(s.getItem()).getPath(), s.getCount());
        }
        NorbeTix.LOGGER.info("[b6] {}: blocks {}, hotbar {}, stone bricks in the inventory {}",
            label, blocks, hotbar, p.getInventory().countItem(net.minecraft.world.item.Items.STONE_BRICKS));
    }
}
