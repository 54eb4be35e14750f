// Stand-in for Minecraft's ThrownSplashPotion: gives each living entity within four blocks the potion's effects, shorter with distance.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public class ThrownSplashPotion extends AbstractThrownPotion {
    public ThrownSplashPotion(EntityType<? extends ThrownSplashPotion> type, Level level) { super(type, level); }

    public ThrownSplashPotion(Level level, LivingEntity owner, ItemStack stack) { super(EntityType.SPLASH_POTION, level, owner, stack); }

    @Override
    protected Item getDefaultItem() { return Items.POTION; }

    @Override
    protected void onHitAsPotion(ServerLevel level, PotionContents contents) {
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0, 2.0, 4.0))) {
            double distance = entity.distanceToSqr(this);
            if (distance >= 16.0) continue;
            // Scales the effects by distance even for an entity hit directly, which Minecraft
            // gives full strength. It also skips Minecraft's check that the entity can be affected
            // by potions.
            double scale = 1.0 - Math.sqrt(distance) / 4.0;
            for (MobEffectInstance effect : contents.getAllEffects()) {
                int duration = (int) (scale * effect.getDuration() + 0.5);
                if (duration > 20 || effect.getEffect().value().isInstantenous()) {
                    entity.addEffect(new MobEffectInstance(effect.getEffect(), Math.max(duration, 1), effect.getAmplifier(),
                            effect.isAmbient(), effect.isVisible()), getOwner());
                }
            }
        }
    }
}
