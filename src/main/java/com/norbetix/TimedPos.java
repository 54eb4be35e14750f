package com.norbetix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A position in a dimension with an expiry time.
 */
public record TimedPos(GlobalPos pos, long until) {

    /**
     * "pos" and "until" are the stored field names; renaming them stops saved values from
     * decoding.
     */
    public static final Codec<TimedPos> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        GlobalPos.CODEC.fieldOf("pos").forGetter(TimedPos::pos),
        Codec.LONG.fieldOf("until").forGetter(TimedPos::until))
        .apply(inst, TimedPos::new));

    public static final StreamCodec<ByteBuf, TimedPos> STREAM_CODEC = StreamCodec.composite(
        GlobalPos.STREAM_CODEC, TimedPos::pos,
        ByteBufCodecs.VAR_LONG, TimedPos::until,
        TimedPos::new);

    /** Not yet expired, and expiring less than 72000 ahead of {@code now}. */
    public boolean active(long now) {
        // Example: now 1000, until 1500 is active. until equal to now is already expired, and an
        // until 72000 or more ahead is treated as inactive.
        return now < until && until - now < 72000L;
    }
}
