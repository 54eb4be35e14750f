// Stand-in for Productive Farming's CropTraitState: the bred stats of a crop or a seed.
package cy.jdkdigital.productivefarming.common.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public record CropTraitState(int growth, int yield, int resistance, int mutability, Optional<Identifier> species) {
    public static final CropTraitState DEFAULT = new CropTraitState(1, 1, 1, 1, Optional.empty());

    public static final Codec<CropTraitState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("growth").forGetter(CropTraitState::growth),
            Codec.INT.fieldOf("yield").forGetter(CropTraitState::yield),
            Codec.INT.fieldOf("resistance").forGetter(CropTraitState::resistance),
            Codec.INT.fieldOf("mutability").forGetter(CropTraitState::mutability),
            Identifier.CODEC.optionalFieldOf("species").forGetter(CropTraitState::species)
    ).apply(i, CropTraitState::new));
}
