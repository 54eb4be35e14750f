/*
 * Drives three relics through a launched game and checks the glowing block displays they leave
 * behind. Each test gets a fresh game from start, places ore or chest blocks with set, and puts a
 * relic with a chosen level and mode map in slot 0 with hold. It then uses the relic through the
 * client's game mode or breaks a block through the server player's game mode. The outlined helper
 * reads the result back as the positions of glowing BlockDisplay entities, and chat reads it back
 * as every message the player received. BlockOutlines.show and BlockOutlines.count are also called
 * directly to check how outlines are kept and expire.
 */
package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.relic.RelicProgress;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

/** The Golden Eye, the Divining Rod and the Miner's Ring, through BlockOutlines. */
class OutlinesTest {
    /**
     * Releases every key so that no sneak or use state leaks in from an earlier test, then sets
     * the player at the centre of block 0,0,0 with yaw and pitch both zero.
     */
    private static Launcher.Game start() {
        Launcher.Game game = Launcher.start();
        KeyMapping.releaseAll(); // no key held over from an earlier test
        game.player().snapTo(0.5, 0, 0.5, 0, 0);
        return game;
    }

    /**
     * The relic gets the given level with zero progress and the mode map as its RELIC_MODES
     * component; slot 0 is selected so that use acts on this stack. The same stack is returned so
     * a test can compare it by identity later.
     */
    private static ItemStack hold(Launcher.Game game, Item item, int level, Map<String, String> modes) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(level, 0));
        stack.set(ModRegistry.RELIC_MODES.get(), modes);
        game.player().getInventory().setItem(0, stack);
        game.player().getInventory().setSelectedSlot(0);
        return stack;
    }

    private static void use(Launcher.Game game) {
        game.client().gameMode.useItem(game.client().player, InteractionHand.MAIN_HAND);
    }

    /**
     * Flag 3 in setBlock both updates the neighbours and sends the change to clients.
     */
    private static void set(ServerLevel level, Block block, BlockPos... positions) {
        for (BlockPos pos : positions) level.setBlock(pos, block.defaultBlockState(), 3);
    }

    /** Where the glowing block displays stand. */
    private static List<BlockPos> outlined(ServerLevel level) {
        // Only displays that are currently glowing count; tests compare the result as an ordered
        // list, so the order in which the displays are found matters.
        return level.getEntitiesOfClass(Display.BlockDisplay.class, new AABB(-64, -64, -64, 64, 64, 64)).stream()
                .filter(Display.BlockDisplay::isCurrentlyGlowing).map(Display.BlockDisplay::blockPosition).toList();
    }

    /**
     * Joins every received line with newlines so that a contains check can match any single line;
     * the whole text also serves as the assertion message.
     */
    private static String chat(Launcher.Game game) {
        return game.player().receivedMessages().stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    @Test
    void diviningRodReportsTheOresAndOutlinesThem() {
        Launcher.Game game = start();
        // Squared distances from block 0,0,0 are 13 for coal, 20 for iron, 41 for diamond and 65
        // for coal2, which is the order the outline list is expected in below.
        BlockPos coal = new BlockPos(0, -3, -2), coal2 = new BlockPos(1, -8, 0), iron = new BlockPos(-2, -4, 0),
                diamond = new BlockPos(2, -6, 1);
        set(game.level(), Blocks.COAL_ORE, coal, coal2);
        set(game.level(), Blocks.IRON_ORE, iron);
        set(game.level(), Blocks.DIAMOND_ORE, diamond);
        // The two coal ores count together as ×2.
        hold(game, ModRegistry.DIVINING_ROD.get(), 15, Map.of()); // rank 3, revelation: the finds are outlined
        use(game);
        String coalName = Blocks.COAL_ORE.getName().getString();
        assertTrue(chat(game).contains(coalName + " ×2"), chat(game));
        assertTrue(chat(game).contains(Blocks.DIAMOND_ORE.getName().getString() + " ×1"), chat(game));
        assertTrue(chat(game).contains("Nearest: " + coalName + ", 4 blocks"), chat(game));
        // The nearest find is the coal at 0,-3,-2, whose straight distance is about 3.6.
        assertEquals(List.of(coal, iron, diamond, coal2), outlined(game.level()));
        // Four outlines, one for each ore found, so BlockOutlines.count agrees with the four
        // displays.
        assertEquals(4, BlockOutlines.count());
    }

    /** Precious mode finds only what the mod's divining/precious tag names; below revelation nothing is outlined; the cooldown refuses a second scan. */
    @Test
    void diviningRodPreciousModeRankAndCooldown() {
        Launcher.Game game = start();
        set(game.level(), Blocks.IRON_ORE, new BlockPos(0, -2, 0));
        set(game.level(), Blocks.GOLD_ORE, new BlockPos(1, -5, 1));
        // At level 0 with the precious mode, the gold is reported and the iron is left out.
        // Because this level is below revelation, no outline appears.
        hold(game, ModRegistry.DIVINING_ROD.get(), 0, Map.of(DiviningRodItem.DIVINATION, "precious"));
        use(game);
        String gold = Blocks.GOLD_ORE.getName().getString();
        assertTrue(chat(game).contains(gold + " ×1"), chat(game));
        assertTrue(chat(game).contains("Nearest: " + gold), chat(game));
        assertFalse(chat(game).contains(Blocks.IRON_ORE.getName().getString()), chat(game));
        assertEquals(List.of(), outlined(game.level()));
        // A second use straight away adds no chat line, which shows the cooldown refusing the
        // scan.
        int lines = game.player().receivedMessages().size();
        use(game);
        assertEquals(lines, game.player().receivedMessages().size());
    }

    @Test
    void goldenEyeSeeksTheNearestStructureOfItsKindAndRevealsUnopenedChests() {
        Launcher.Game game = start();
        ServerLevel level = game.level();
        // The village at 40 blocks is the nearest structure, but the mode seeks strongholds. Of
        // the two strongholds, the one at z = -120 is nearer than the one at z = 200, so the eye
        // should head toward negative z and keep x near 0.
        level.placeStructure(structure("village_plains"), new BlockPos(40, 64, 0)); // nearer, but another kind
        level.placeStructure(structure("stronghold"), new BlockPos(0, 20, 200));
        level.placeStructure(structure("stronghold"), new BlockPos(0, 20, -120));
        ItemStack eye = hold(game, ModRegistry.GOLDEN_EYE.get(), 5, Map.of(GoldenEyeItem.SEEK, "stronghold"));
        use(game);
        GoldenEyeEntity flying = level.getEntitiesOfClass(GoldenEyeEntity.class, new AABB(-4, -4, -4, 4, 4, 4)).getFirst();
        // After 20 ticks the eye must have moved more than 3 blocks toward negative z.
        game.tick(20);
        assertTrue(flying.getZ() < -3 && Math.abs(flying.getX()) < 1, flying.position().toString());
        // After 100 ticks in all, the eye is gone, no item entity lies within 64 blocks, and slot
        // 0 still holds the very same stack.
        game.tick(80);
        assertTrue(flying.isRemoved());
        assertEquals(List.of(), level.getEntitiesOfClass(ItemEntity.class, new AABB(-64, -64, -64, 64, 64, 64)));
        assertTrue(game.player().getInventory().getItem(0) == eye);

        // Only the first chest is both holding a loot table and near enough. The opened chest has
        // no loot table, and the far chest, 30 blocks away, has one but is expected to stay
        // unmarked.
        BlockPos unopened = new BlockPos(3, 0, 2), opened = new BlockPos(-3, 0, 2), far = new BlockPos(30, 0, 0);
        set(level, Blocks.CHEST, unopened, opened, far);
        for (BlockPos pos : List.of(unopened, far)) {
            ((RandomizableContainerBlockEntity) level.getBlockEntity(pos)).setLootTable(BuiltInLootTables.SIMPLE_DUNGEON, 1L);
        }
        // Sneak plus a clicked use key, with one tick so the client acts on it; the shift key is
        // then released.
        game.client().options.keyShift.setDown(true);
        KeyMapping.click(game.client().options.keyUse.getKey());
        game.tick();
        game.client().options.keyShift.setDown(false);
        assertEquals(List.of(unopened), outlined(level));
    }

    /**
     * Builds a structure key in the default namespace from a bare name.
     */
    private static ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> structure(String name) {
        return ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(name));
    }

    @Test
    void minersRingTracesTheBrokenOresVein() {
        Launcher.Game game = start();
        ServerLevel level = game.level();
        // The above block touches the broken ore face to face, and the diagonal block touches the
        // above block by an edge. The diamond ore at 2,0,4 is not connected to them, and the iron
        // at 2,0,-1 is a different ore, so only above and diagonal are expected.
        BlockPos broken = new BlockPos(2, 0, 0), above = new BlockPos(2, 1, 0), diagonal = new BlockPos(3, 2, 1);
        set(level, Blocks.DIAMOND_ORE, broken, above, diagonal, new BlockPos(2, 0, 4));
        set(level, Blocks.IRON_ORE, new BlockPos(2, 0, -1));
        ItemStack ring = new ItemStack(ModRegistry.MINERS_RING.get());
        // The ring lies in slot 9, in the main inventory rather than in hand, so the tracker works
        // when the ring is only carried.
        ring.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(5, 0)); // vein tracker opens at 5
        game.player().getInventory().setItem(9, ring);
        game.player().gameMode.destroyBlock(broken);
        assertTrue(level.getBlockState(broken).isAir());
        assertEquals(List.of(above, diagonal), outlined(level));
    }

    /** The tracker outlines at most its reach (10 at level 5), and nothing once switched off. */
    @Test
    void minersRingReachAndOff() {
        Launcher.Game game = start();
        ItemStack ring = new ItemStack(ModRegistry.MINERS_RING.get());
        ring.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(5, 0));
        game.player().getInventory().setItem(9, ring);
        // A 5 by 5 layer of iron at y 0: breaking the centre leaves 24 connected ores, but the
        // outlines must stop at 10.
        for (BlockPos pos : BlockPos.betweenClosed(1, 0, -2, 5, 0, 2)) set(game.level(), Blocks.IRON_ORE, pos.immutable());
        game.player().gameMode.destroyBlock(new BlockPos(3, 0, 0));
        assertEquals(10, outlined(game.level()).size());

        // With the tracker switched off, breaking a fresh two-block vein adds nothing, and the 10
        // earlier outlines remain.
        ring.set(ModRegistry.RELIC_MODES.get(), Map.of(MinersRingItem.VEIN_TRACKER, "off"));
        set(game.level(), Blocks.IRON_ORE, new BlockPos(-2, 0, 0), new BlockPos(-2, 1, 0));
        game.player().gameMode.destroyBlock(new BlockPos(-2, 0, 0));
        assertEquals(10, outlined(game.level()).size());
    }

    /** One outline per block; it goes when its block changes or its time runs out. */
    @Test
    void outlinesGoWithTheirBlockOrTheirTime() {
        Launcher.Game game = start();
        ServerLevel level = game.level();
        BlockPos ore = new BlockPos(2, 0, 0), stone = new BlockPos(-2, 0, 0);
        set(level, Blocks.DIAMOND_ORE, ore);
        set(level, Blocks.STONE, stone);
        // show returns true for a new outline and false when the same block already has one. The
        // stone outline expires 5 ticks from now, while the ore outline expires 600 ticks from
        // now.
        long now = level.getGameTime();
        assertTrue(BlockOutlines.show(level, ore, 0xFFAA00, now + 600));
        assertFalse(BlockOutlines.show(level, ore, 0xFFAA00, now + 600));
        assertTrue(BlockOutlines.show(level, stone, 0xFFAA00, now + 5));
        assertEquals(2, BlockOutlines.count());

        // Removing the ore takes its outline away within 2 ticks, while the stone outline still
        // stands.
        level.setBlock(ore, Blocks.AIR.defaultBlockState(), 3);
        game.tick(2);
        assertEquals(List.of(stone), outlined(level));
        // By 7 ticks in all, the stone outline's 5-tick lifetime has run out, so neither display
        // nor count remains.
        game.tick(5);
        assertEquals(List.of(), outlined(level));
        assertEquals(0, BlockOutlines.count());
    }
}
