// Stand-in for Minecraft's LootTable: pools of weighted item entries rolled at random, then handed to NeoForge's
// global loot modifiers; no loot functions or conditions.
package net.minecraft.world.level.storage.loot;

import java.util.List;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CommonHooks;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(Identifier.withDefaultNamespace("empty"), List.of());

    private final Identifier id;
    private final List<Pool> pools;

    public LootTable(Identifier id, List<Pool> pools) {
        this.id = id;
        this.pools = pools;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        LootContext context = new LootContext(params, params.getLevel().getRandom());
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        for (Pool pool : pools) {
            pool.roll(context.getRandom(), items);
        }
        return CommonHooks.modifyLoot(id, items, context);
    }

    /** A pool: between minRolls and maxRolls picks among the entries by weight. */
    public record Pool(int minRolls, int maxRolls, List<Entry> entries) {
        void roll(RandomSource random, List<ItemStack> into) {
            int total = entries.stream().mapToInt(Entry::weight).sum();
            int rolls = minRolls + random.nextInt(maxRolls - minRolls + 1);
            for (int i = 0; i < rolls && total > 0; i++) {
                int pick = random.nextInt(total);
                for (Entry entry : entries) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        into.add(new ItemStack(entry.item(), entry.min() + random.nextInt(entry.max() - entry.min() + 1)));
                        break;
                    }
                }
            }
        }
    }

    /** An item with its weight and a count from min to max. */
    public record Entry(Item item, int weight, int min, int max) {
    }
}
