/*
 * Registers the mod's payload channels under protocol version "1" and defines each payload as a
 * record with its own type id and stream codec. One payload goes from server to client and keeps
 * the client-side GLIDING set in step with the server. The other four go from client to server and
 * ask the server to sneak-use a held item, cycle the worn quiver, cycle a relic mode, or apply a
 * relic control action. Every handler defers its work through enqueueWork, so it reads and changes
 * game state off the network thread.
 */
package com.norbetix;

import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.Leveling;
import com.norbetix.relic.RankToggles;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The mod's packets. Client-to-server payloads are handled on the server thread
 * and only act for a {@link ServerPlayer}.
 */
public final class ModNetwork {
    /** Entity ids currently gliding, as reported by the server. */
    public static final Set<Integer> GLIDING = new HashSet<>();

    private ModNetwork() {}

    static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string, so changing "1" here separates clients
        // and servers that do not match.
        PayloadRegistrar r = event.registrar("1");
        r.playToClient(GlideState.TYPE, GlideState.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> {
                    // The set keeps each id at most once, so a repeated "gliding" packet adds
                    // nothing and removing an id that is absent does nothing.
                    if (p.gliding()) GLIDING.add(p.entityId()); else GLIDING.remove(p.entityId());
                }));
        r.playToServer(SneakUse.TYPE, SneakUse.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> {
                    // The sneak state is read from the server's own player rather than from the
                    // payload, so a packet sent while not sneaking has no effect.
                    if (ctx.player() instanceof ServerPlayer player && player.isShiftKeyDown()) {
                        // The payload's boolean picks the hand: true means OFF_HAND and false
                        // means MAIN_HAND.
                        InteractionHand hand = p.offhand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                        ItemStack stack = player.getItemInHand(hand);
                        // Only items that implement SneakUseItem react, and spectators are skipped
                        // even when they hold such an item.
                        if (stack.getItem() instanceof SneakUseItem u && !player.isSpectator()) {
                            u.sneakUse(player, stack, hand);
                        }
                    }
                }));
        r.playToServer(QuiverCycle.TYPE, QuiverCycle.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer player) {
                        // An empty stack here means no quiver was found on the player, and then
                        // nothing is cycled.
                        ItemStack quiver = Worn.find(player, ModRegistry.QUIVER.get());
                        if (!quiver.isEmpty()) QuiverItem.cycle(player, quiver);
                    }
                }));
        r.playToServer(CycleMode.TYPE, CycleMode.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer player) {
                        RelicModes.cycle(player, p.offhand());
                    }
                }));
        r.playToServer(RelicAction.TYPE, RelicAction.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> {
                    // All checks on the referenced stack happen inside apply, so this handler only
                    // filters out senders that are not ServerPlayer.
                    if (ctx.player() instanceof ServerPlayer player) p.apply(player);
                }));
    }

    /** Sneak-use of the item held in the chosen hand. */
    public record SneakUse(boolean offhand) implements CustomPacketPayload {
        public static final Type<SneakUse> TYPE =
                new Type<>(NorbeTix.id("sneak_use"));
        /**
         * The payload is encoded as a single boolean, which is the offhand flag.
         */
        public static final StreamCodec<ByteBuf, SneakUse> STREAM_CODEC =
                ByteBufCodecs.BOOL.map(SneakUse::new, SneakUse::offhand);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Asks the server to cycle the worn quiver. */
    public record QuiverCycle() implements CustomPacketPayload {
        public static final Type<QuiverCycle> TYPE =
                new Type<>(NorbeTix.id("quiver_cycle"));
        /**
         * The unit codec writes no bytes and decodes to the same prebuilt instance, since the
         * payload has no fields.
         */
        public static final StreamCodec<ByteBuf, QuiverCycle> STREAM_CODEC =
                StreamCodec.unit(new QuiverCycle());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Cycles the mode of the relic in the chosen hand. */
    public record CycleMode(boolean offhand) implements CustomPacketPayload {
        public static final Type<CycleMode> TYPE =
                new Type<>(NorbeTix.id("cycle_mode"));
        public static final StreamCodec<ByteBuf, CycleMode> STREAM_CODEC =
                ByteBufCodecs.BOOL.map(CycleMode::new, CycleMode::offhand);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A relic control action, applied on the server to the referenced stack. */
    public record RelicAction(RelicRef ref,
                              int action,
                              String ability,
                              String stat) implements CustomPacketPayload {
        /**
         * Action codes travel as a VarInt. Any value outside 0–5 reaches the default branch and
         * changes nothing.
         */
        public static final int UPGRADE = 0;
        public static final int FEED = 1;
        public static final int FEED_ALL = 2;
        public static final int RESET = 3;
        public static final int CYCLE_MODE = 4;
        public static final int TOGGLE_RANK = 5;

        public static final Type<RelicAction> TYPE =
                new Type<>(NorbeTix.id("relic_action"));
        /**
         * The wire order is ref, then action as a VarInt, then the ability and stat strings, and
         * decoding rebuilds the record through its constructor.
         */
        public static final StreamCodec<ByteBuf, RelicAction> STREAM_CODEC = StreamCodec.composite(
                RelicRef.STREAM_CODEC, RelicAction::ref,
                ByteBufCodecs.VAR_INT, RelicAction::action,
                ByteBufCodecs.STRING_UTF8, RelicAction::ability,
                ByteBufCodecs.STRING_UTF8, RelicAction::stat,
                RelicAction::new);

        /**
         * Resolves the stack through ref and returns early unless it holds a ForsakenRelic. Each
         * branch yields whether the stack changed. For example, a FEED whose feed call returns 0
         * yields false, and the stack is then not written back.
         */
        public void apply(ServerPlayer player) {
            ItemStack stack = ref.get(player);
            if (!(stack.getItem() instanceof ForsakenRelic relic)) return;
            boolean changed = switch (action) {
                case UPGRADE -> Leveling.upgrade(stack, relic, ability, stat);
                // FEED and FEED_ALL differ only in the boolean passed to feed. A positive return
                // counts as a change.
                case FEED -> Leveling.feed(player, stack, relic, false) > 0;
                case FEED_ALL -> Leveling.feed(player, stack, relic, true) > 0;
                // A reset always counts as a change, so the stack is always written back after it.
                case RESET -> {
                    Leveling.reset(stack);
                    yield true;
                }
                case CYCLE_MODE -> RelicModes.cycle(player, stack, ability);
                case TOGGLE_RANK -> RankToggles.toggle(stack, relic, ability, stat);
                default -> false;
            };
            // The stack is written back through the same ref it was read from, and only when a
            // branch reported a change.
            if (changed) ref.write(player, stack);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server to client: an entity's gliding state changed. */
    public record GlideState(int entityId, boolean gliding) implements CustomPacketPayload {
        public static final Type<GlideState> TYPE =
                new Type<>(NorbeTix.id("glide_state"));
        /**
         * The entity id is encoded as a VarInt, followed by the gliding flag as a boolean.
         */
        public static final StreamCodec<ByteBuf, GlideState> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, GlideState::entityId,
                ByteBufCodecs.BOOL, GlideState::gliding,
                GlideState::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
