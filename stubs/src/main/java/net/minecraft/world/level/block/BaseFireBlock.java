// Stand-in for Minecraft's BaseFireBlock: fire and soul fire; they burn what stands in them (no spreading).
package net.minecraft.world.level.block;

public class BaseFireBlock extends Block {
    public BaseFireBlock(Properties properties) {
        super(properties.noCollision().replaceable().noLootTable().lightLevel(s -> 15));
    }
}
