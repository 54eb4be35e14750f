/*
 * Runs a short tick script that builds a chest holding every item in the forsaken_relics:relics
 * tag, uses another mod's dust item on it, kills any nearby mimic and tallies the item entities
 * around it. tick runs setup, dust, kill and count through DevShowcase.onServer at ticks 60, 80,
 * 100 and 140. It takes shots at 95 and 145 and stops the client at 160. The static chest field
 * carries the position from setup to the later steps, so they only make sense after setup has run.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Dev-only probe (-Dnorbetix.mimic=true): fill a chest with our relics, turn it
 * into a mimic, kill it and count which items drop. Inert unless enabled.
 */
final class DevMimic {
    static final boolean ENABLED = Boolean.getBoolean("norbetix.mimic");

    private static final TagKey<Item> RELICS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("forsaken_relics", "relics"));

    /**
     * Stays BlockPos.ZERO until setup overwrites it; dust, kill and count all aim at this
     * position.
     */
    private static BlockPos chest = BlockPos.ZERO;

    private DevMimic() {}

    static void tick(Minecraft mc, int t) {
        if (mc.player == null) return;
        switch (t) {
            case 60 -> DevShowcase.onServer(mc, DevMimic::setup);
            case 80 -> DevShowcase.onServer(mc, DevMimic::dust);
            case 95 -> DevShowcase.shot(mc, "mimic_spawned");
            case 100 -> DevShowcase.onServer(mc, DevMimic::kill);
            case 140 -> DevShowcase.onServer(mc, DevMimic::count);
            case 145 -> DevShowcase.shot(mc, "mimic_drops");
            case 160 -> mc.stop();
        }
    }

    private static void setup(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        // The heightmap gives the surface four blocks east (+x) of the player, so the chest stands
        // on the ground.
        chest = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                p.blockPosition().offset(4, 0, 0));
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        int slot = 0;
        // Fills slots from 0 in the tag's iteration order. If no chest block entity is found,
        // nothing is placed and slot stays 0.
        if (level.getBlockEntity(chest) instanceof ChestBlockEntity be) {
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(RELICS)) {
                be.setItem(slot++, new ItemStack(holder));
            }
        }
        // The placed count is logged next to the tag size, with -1 when the tag is absent, so the
        // two can be compared.
        NorbeTix.LOGGER.info("[mimic] chest at {} with {} of our relics (tag size {})",
                chest, slot, BuiltInRegistries.ITEM.getTag(RELICS).map(s -> s.size()).orElse(-1));
        // x - 3.5 puts the player four blocks west of the chest centre; yaw -90 faces east toward
        // the chest, and pitch 20 looks slightly down.
        p.teleportTo(level, chest.getX() - 3.5, chest.getY(), chest.getZ() + 0.5, -90f, 20f);
    }

    /** Uses mimic dust from the reliquified_artifacts mod on the chest. */
    private static void dust(ServerPlayer p) {
        Item dust = BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("reliquified_artifacts", "mimi_dust"));
        ItemStack stack = new ItemStack(dust);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit targets the top face at the chest centre, and useOn is called directly. The log
        // then shows the result and the block left at chest.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(chest), Direction.UP, chest, false);
        InteractionResult result = stack.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
        NorbeTix.LOGGER.info("[mimic] dust {} -> {} (chest now {})",
                BuiltInRegistries.ITEM.getKey(dust), result,
                p.level().getBlockState(chest).getBlock());
    }

    private static void kill(ServerPlayer p) {
        List<LivingEntity> mimics = p.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(chest).inflate(4),
                e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals("artifacts:mimic"));
        NorbeTix.LOGGER.info("[mimic] mimics found: {}", mimics.size());
        for (LivingEntity m : mimics) {
            NorbeTix.LOGGER.info("[mimic] relicCount tag = {}",
                    m.getPersistentData().getInt("relicCount"));
            // A player-attack source carries the player as attacker, and 10000 damage is far
            // beyond normal mob health.
            m.hurt(p.damageSources().playerAttack(p), 10000);
        }
    }

    private static void count(ServerPlayer p) {
        Map<String, Integer> byMod = new TreeMap<>();
        // Runs 40 ticks after the kill. The box reaches six blocks around the chest, so it counts
        // every item entity there, not only the mimic's drops.
        List<ItemEntity> drops = p.level().getEntitiesOfClass(ItemEntity.class,
                new AABB(chest).inflate(6));
        for (ItemEntity e : drops) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(e.getItem().getItem());
            // Sums item counts per namespace; for example, drops of 1 and 3 from the same mod log
            // as 4.
            byMod.merge(id.getNamespace(), e.getItem().getCount(), Integer::sum);
            NorbeTix.LOGGER.info("[mimic] drop {} x{}", id, e.getItem().getCount());
        }
        NorbeTix.LOGGER.info("[mimic] drops by mod: {}", byMod);
    }
}
