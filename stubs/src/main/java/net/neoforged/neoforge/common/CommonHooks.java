// Stand-in for NeoForge's CommonHooks: the hooks the mod and the stand-in's game loop call (block break, crop growth,
// global loot modifiers).
package net.neoforged.neoforge.common;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class CommonHooks {
    private CommonHooks() {}

    /** Posts BreakBlockEvent, cancelled up front for game modes that may not break blocks. */
    public static BreakBlockEvent fireBlockBreak(Level level, GameType gameType, ServerPlayer player, BlockPos pos, BlockState state) {
        BreakBlockEvent event = new BreakBlockEvent(level, pos, state, player);
        event.setCanceled(gameType == GameType.SPECTATOR || gameType == GameType.ADVENTURE);
        return NeoForge.EVENT_BUS.post(event);
    }

    /** No crop growth events are listened to here, so the default stands. */
    public static boolean canCropGrow(Level level, BlockPos pos, BlockState state, boolean def) { return def; }

    public static void fireCropGrowPost(Level level, BlockPos pos, BlockState state) {}

    /** Runs the rolled items of a loot table through the global loot modifiers. */
    public static ObjectArrayList<ItemStack> modifyLoot(Identifier lootTableId, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        for (IGlobalLootModifier modifier : LootModifierManager.getAllLootMods()) generatedLoot = modifier.apply(generatedLoot, context);
        return generatedLoot;
    }
}
