/*
 * Tests the trowel relic placing and swapping blocks, each on a fresh game from world(). world()
 * builds a 3x3 andesite wall at z 3 (x -1 to 1, y 0 to 2), stamps the trowel with a level, fills
 * the slots after it with 64 of each given block and ticks once. useOn clicks a block face through
 * the client, count() sums an item over the inventory and blocks() counts a block in a box.
 * Together they let each test compare what was laid in the world with what left the inventory.
 */
package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.relic.AbilityModes;
import com.norbetix.relic.RelicProgress;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

/** The Trowel: masonry, construction and retexture. */
class TrowelTest {
    /** A fresh survival world: a floor, a 3x3 andesite wall three blocks ahead, the trowel in slot 0 and {@code blocks} after it. */
    private static Launcher.Game world(int level, Item... blocks) {
        Launcher.Game game = Launcher.start();
        for (BlockPos pos : BlockPos.betweenClosed(-1, 0, 3, 1, 2, 3)) {
            game.level().setBlock(pos, Blocks.ANDESITE.defaultBlockState(), 3);
        }
        game.player().snapTo(0.5, 0, 0.5, 0, 0);
        ItemStack trowel = new ItemStack(ModRegistry.TROWEL.get());
        trowel.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(level, 0));
        Inventory inv = game.player().getInventory();
        inv.setItem(0, trowel);
        for (int i = 0; i < blocks.length; i++) inv.setItem(i + 1, new ItemStack(blocks[i], 64));
        inv.setSelectedSlot(0);
        game.tick();
        return game;
    }

    private static void useOn(Launcher.Game game, BlockPos pos, Direction face) {
        // The hit point is the block centre moved half a block along the face normal, which is the
        // middle of that face. For (0, 1, 3) NORTH that gives (0.5, 1.5, 3.0).
        game.client().gameMode.useItemOn(game.client().player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5),
                        face, pos, false));
        game.tick();
    }

    private static int count(Launcher.Game game, Item item) {
        Inventory inv = game.player().getInventory();
        int n = 0;
        // Sums over every container slot, so a stack split or moved anywhere in the inventory
        // still counts.
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
        return n;
    }

    private static int blocks(Launcher.Game game, Block block, BlockPos from, BlockPos to) {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) if (game.level().getBlockState(pos).is(block)) n++;
        return n;
    }

    /** A use on a block face lays one of the hotbar blocks in front of it and spends it (survival, below construction). */
    @Test
    void useLaysOneHotbarBlockAndSpendsIt() {
        Launcher.Game game = world(0, Items.STONE, Items.MOSSY_COBBLESTONE);
        // Clicking the top of the floor block at (0, -1, 1) lays at (0, 0, 1). Either hotbar block
        // may be chosen, so the checks accept both and require 128 - 1 = 127 left in total and
        // only one such block in the surrounding box.
        useOn(game, new BlockPos(0, -1, 1), Direction.UP);
        var laid = game.level().getBlockState(new BlockPos(0, 0, 1));
        assertTrue(laid.is(Blocks.STONE) || laid.is(Blocks.MOSSY_COBBLESTONE), laid.toString());
        assertEquals(127, count(game, Items.STONE) + count(game, Items.MOSSY_COBBLESTONE));
        assertEquals(1, blocks(game, laid.getBlock(), new BlockPos(-3, 0, -3), new BlockPos(3, 3, 3)));
    }

    /** Construction (level 10, surface): a use on the wall's face fills the whole layer in front of it, 9 blocks. */
    @Test
    void constructionFillsTheLayerInFrontOfTheClickedFace() {
        Launcher.Game game = world(10, Items.MOSSY_COBBLESTONE);
        // The north face of the wall's middle block faces the player, so the layer in front of it
        // is z 2 across the wall's 3x3. The wider box shows nothing was laid elsewhere, and 64 - 9
        // = 55 mossy cobblestone remain.
        useOn(game, new BlockPos(0, 1, 3), Direction.NORTH);
        assertEquals(9, blocks(game, Blocks.MOSSY_COBBLESTONE, new BlockPos(-1, 0, 2), new BlockPos(1, 2, 2)));
        assertEquals(9, blocks(game, Blocks.MOSSY_COBBLESTONE, new BlockPos(-4, -1, -4), new BlockPos(4, 4, 4)));
        assertEquals(64 - 9, count(game, Items.MOSSY_COBBLESTONE));
    }

    /** Retexture (sneak-use, level 5) in cycle mode swaps the aimed 3x3 for the hotbar's blocks in turn and gives the andesite back. */
    @Test
    void retextureSwapsTheAimedWallForHotbarBlocksInTurn() {
        Launcher.Game game = world(5, Items.MOSSY_COBBLESTONE, Items.STONE);
        // Advances the mode of the trowel's MASONRY ability before the sneak-use.
        AbilityModes.cycleMode(game.player().getInventory().getItem(0),
                ModRegistry.TROWEL.get().spec().ability(TrowelItem.MASONRY));
        sneakUse(game);
        // Both kinds of block must appear among the 9 wall positions and together fill them. The 9
        // andesite come back to the inventory, and 128 - 9 = 119 of the two hotbar blocks remain.
        int mossy = blocks(game, Blocks.MOSSY_COBBLESTONE, new BlockPos(-1, 0, 3), new BlockPos(1, 2, 3));
        int stone = blocks(game, Blocks.STONE, new BlockPos(-1, 0, 3), new BlockPos(1, 2, 3));
        assertTrue(mossy > 0 && stone > 0, mossy + " mossy, " + stone + " stone");
        assertEquals(9, mossy + stone);
        assertEquals(9, count(game, Items.ANDESITE));
        assertEquals(128 - 9, count(game, Items.MOSSY_COBBLESTONE) + count(game, Items.STONE));
    }

    private static void sneakUse(Launcher.Game game) {
        // Shift is held across one tick of a use click and then released, so the trowel handles a
        // sneaking use.
        game.player().setShiftKeyDown(true);
        KeyMapping.click(game.client().options.keyUse.getKey());
        game.tick();
        game.player().setShiftKeyDown(false);
    }
}
