// Stand-in for Curios: each player (by UUID, so the client's mirror sees the same slots) has curio slots of the
// types named in data/<ns>/curios/entities/*.json for "player" (sizes from curios/slots/<type>.json, else 1), or
// Curios' preset types when no file names any; registered curio items are ticked after each player tick.
package top.theillusivec4.curios.api;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ClasspathData;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    private CuriosApi() {}

    private static final List<String> PRESETS =
            List.of("head", "necklace", "back", "body", "bracelet", "hands", "ring", "belt", "charm", "curio");
    private static final Map<Item, ICurioItem> CURIOS = new HashMap<>();
    /**
     * Curios keeps each entity's curio slots with that entity and saves them with its data; this
     * stub keeps them only in memory by UUID, so they are lost when the JVM ends.
     */
    private static final Map<UUID, Inventory> INVENTORIES = new HashMap<>();
    private static Map<String, Integer> slotTypes;

    static {
        NeoForge.EVENT_BUS.addListener(CuriosApi::tick);
    }

    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Curios can also give slots to non-player living entities named in its entity files; this
        // stub gives an empty result for any entity that is not a Player.
        if (!(entity instanceof Player)) return Optional.empty();
        synchronized (INVENTORIES) {
            return Optional.of(INVENTORIES.computeIfAbsent(entity.getUUID(), id -> new Inventory(slotTypes())));
        }
    }

    private static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!ModList.get().isLoaded("curios")) return;
        getCuriosInventory(player).orElseThrow().getCurios().forEach((type, handler) -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                ICurioItem curio = CURIOS.get(stack.getItem());
                if (!stack.isEmpty() && curio != null) curio.curioTick(new SlotContext(type, player, i, false, true), stack);
            }
        });
    }

    private static synchronized Map<String, Integer> slotTypes() {
        if (slotTypes == null) {
            Set<String> names = new LinkedHashSet<>();
            for (List<JsonElement> files : ClasspathData.list("curios/entities").values()) {
                for (JsonElement file : files) {
                    boolean player = false;
                    for (JsonElement e : file.getAsJsonObject().getAsJsonArray("entities")) {
                        player |= Identifier.parse(e.getAsString()).equals(Identifier.withDefaultNamespace("player"));
                    }
                    if (player) file.getAsJsonObject().getAsJsonArray("slots").forEach(s -> names.add(s.getAsString()));
                }
            }
            if (names.isEmpty()) names.addAll(PRESETS);
            Map<Identifier, List<JsonElement>> sizes = ClasspathData.list("curios/slots");
            slotTypes = new LinkedHashMap<>();
            for (String name : names) {
                int size = 1;
                for (var entry : sizes.entrySet()) {
                    if (!entry.getKey().getPath().equals(name)) continue;
                    for (JsonElement file : entry.getValue()) {
                        if (file.getAsJsonObject().has("size")) size = file.getAsJsonObject().get("size").getAsInt();
                    }
                }
                slotTypes.put(name, size);
            }
        }
        return slotTypes;
    }

    private static final class Stacks extends SimpleContainer implements IDynamicStackHandler, ICurioStacksHandler {
        Stacks(int size) { super(size); }

        public int getSlots() { return getContainerSize(); }

        public ItemStack getStackInSlot(int slot) { return getItem(slot); }

        public void setStackInSlot(int slot, ItemStack stack) { setItem(slot, stack); }

        public IDynamicStackHandler getStacks() { return this; }
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        Inventory(Map<String, Integer> types) {
            types.forEach((type, size) -> curios.put(type, new Stacks(size)));
        }

        public Map<String, ICurioStacksHandler> getCurios() { return curios; }

        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            return Optional.ofNullable(curios.get(identifier));
        }

        public IItemHandlerModifiable getEquippedCurios() {
            List<int[]> at = new ArrayList<>();
            List<IDynamicStackHandler> handlers = new ArrayList<>();
            for (ICurioStacksHandler h : curios.values()) {
                for (int i = 0; i < h.getSlots(); i++) {
                    at.add(new int[] {handlers.size(), i});
                }
                handlers.add(h.getStacks());
            }
            return new IItemHandlerModifiable() {
                public int getSlots() { return at.size(); }

                public ItemStack getStackInSlot(int slot) {
                    return handlers.get(at.get(slot)[0]).getStackInSlot(at.get(slot)[1]);
                }

                public void setStackInSlot(int slot, ItemStack stack) {
                    handlers.get(at.get(slot)[0]).setStackInSlot(at.get(slot)[1], stack);
                }
            };
        }
    }
}
