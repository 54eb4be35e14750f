package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.relic.RelicProgress;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

/** The Luggage, its LuggageEntity, LuggageContainer and LuggageMenu. */
class LuggageTest {
    /** Menu slots of a three-row luggage: 27 chest slots, then the main inventory, then the hotbar. */
    private static final int BACKPACK = 27, HOTBAR = 54;

    /** A world with a floor; the luggage in hand is summoned by its use and its storage opened from the chest. */
    private static LuggageMenu open(Launcher.Game game, ItemStack luggage) {
        KeyMapping.releaseAll(); // no key held over from an earlier test
        game.player().snapTo(0.5, 0, 0.5, 0, 0);
        game.player().getInventory().setItem(0, luggage);
        game.player().getInventory().setSelectedSlot(0);
        game.client().gameMode.useItem(game.client().player, InteractionHand.MAIN_HAND);
        LuggageEntity chest = game.level().getEntitiesOfClass(LuggageEntity.class, new AABB(-4, -1, -4, 4, 3, 4)).getFirst();
        assertEquals(chest.getStringUUID(), luggage.get(ModRegistry.LUGGAGE_ID.get()));
        game.client().gameMode.interact(game.client().player, chest, InteractionHand.MAIN_HAND);
        return (LuggageMenu) game.player().containerMenu;
    }

    @Test
    void itsStorageOpensFromTheSummonedChestAndLivesInTheRelic() {
        Launcher.Game game = Launcher.start();
        ItemStack luggage = new ItemStack(ModRegistry.LUGGAGE.get());
        game.player().getInventory().setItem(9, new ItemStack(Items.DIAMOND, 5));
        LuggageMenu menu = open(game, luggage);
        assertEquals(27 + 36, menu.slots.size());
        menu.clicked(BACKPACK, 0, ClickType.PICKUP, game.player());
        menu.clicked(0, 0, ClickType.PICKUP, game.player());
        List<ItemStack> stored = luggage.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                .nonEmptyItemCopyStream().toList();
        assertEquals(1, stored.size());
        assertTrue(stored.getFirst().is(Items.DIAMOND));
        assertEquals(5, stored.getFirst().getCount());
        assertTrue(game.player().getInventory().getItem(9).isEmpty());
    }

    /** The summoned chest sets off after its owner as soon as they are more than three blocks away. */
    @Test
    void theChestSetsOffAfterItsOwnerAtOnce() {
        Launcher.Game game = Launcher.start();
        KeyMapping.releaseAll();
        game.player().snapTo(0.5, 0, 0.5, 0, 0);
        game.player().getInventory().setItem(0, new ItemStack(ModRegistry.LUGGAGE.get()));
        game.player().getInventory().setSelectedSlot(0);
        game.client().gameMode.useItem(game.client().player, InteractionHand.MAIN_HAND);
        LuggageEntity chest = game.level().getEntitiesOfClass(LuggageEntity.class, new AABB(-4, -1, -4, 4, 3, 4)).getFirst();
        while (chest.tickCount % 10 != 1) game.tick(); // the chest renews its path on each tenth tick of its own
        double x = chest.getX();
        game.player().teleportTo(8.5, 0, 0.5);
        game.tick(3);
        assertTrue(chest.getX() > x + 0.1, "the chest stayed at x " + x);
    }

    /** Open: a chest slot refuses another luggage, the relic is locked in the inventory, the chest gathers nothing and the stash is refused. */
    @Test
    void whileOpenLuggageIsRefusedLockedAndNothingIsGatheredOrStashed() {
        Launcher.Game game = Launcher.start();
        ItemStack luggage = new ItemStack(ModRegistry.LUGGAGE.get());
        luggage.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(5, 0)); // the stash opens at 5
        game.player().getInventory().setItem(10, new ItemStack(Items.COBBLESTONE, 8));
        LuggageMenu menu = open(game, luggage);
        ItemStack other = new ItemStack(ModRegistry.LUGGAGE.get());
        menu.setCarried(other);
        menu.clicked(1, 0, ClickType.PICKUP, game.player());
        assertTrue(menu.slots.get(1).getItem().isEmpty());
        assertSame(other, menu.getCarried());
        menu.setCarried(ItemStack.EMPTY);
        menu.clicked(HOTBAR, 0, ClickType.PICKUP, game.player());
        assertSame(luggage, game.player().getInventory().getItem(0));

        ItemEntity drop = new ItemEntity(game.level(), 0.5, 0, 3.0, new ItemStack(Items.BREAD));
        game.level().addFreshEntity(drop);
        game.tick(); // the client shows the screen (which lets go of the keys)
        game.client().options.keyShift.setDown(true);
        game.tick();
        ClientPacketDistributor.sendToServer(new ModNetwork.SneakUse(false)); // the screen holds the keys: sent as is
        game.tick(10);
        assertTrue(drop.isAlive());
        assertEquals(8, game.player().getInventory().getItem(10).getCount());
        assertFalse(luggage.has(DataComponents.CONTAINER));

        game.player().closeContainer();
        game.tick(10);
        assertFalse(drop.isAlive());
        KeyMapping.click(game.client().options.keyUse.getKey());
        game.tick();
        game.client().options.keyShift.setDown(false);
        assertTrue(game.player().getInventory().getItem(10).isEmpty());
        assertEquals(2, luggage.get(DataComponents.CONTAINER).nonEmptyItemCopyStream().count());
    }
}
