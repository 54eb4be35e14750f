// Stand-in for NeoForge's AttributeTooltipContext: the context handed to attribute tooltips (only named, never built here).
package net.neoforged.neoforge.common.util;

import net.minecraft.world.item.Item;

public interface AttributeTooltipContext extends Item.TooltipContext {}
