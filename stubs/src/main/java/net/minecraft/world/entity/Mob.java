// Stand-in for Minecraft's Mob: goals run by a goal selector, straight-line navigation, a look control and a target.
// No path finding, despawning or equipment drops.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected final PathNavigation navigation;
    protected final LookControl lookControl;
    protected int xpReward;
    @Nullable private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = new PathNavigation(this);
        lookControl = new LookControl(this);
        if (!level.isClientSide()) {
            registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() { }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public int getMaxHeadXRot() { return 40; }
    @Nullable public LivingEntity getTarget() { return target; }
    /**
     * Sets the target directly in this stub; NeoForge's Mob first posts LivingChangeTargetEvent,
     * which can cancel or replace the new target.
     */
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
    /** Mobs never despawn in the stand-in, so every mob is kept anyway. */
    public void setPersistenceRequired() { }

    /** The goals, then the navigation step, before the move. */
    @Override
    public void aiStep() {
        // Only the two selectors and the navigation tick here; Minecraft's Mob also ticks its
        // sensing and its move, look and jump controls.
        if (level() instanceof ServerLevel && !isDeadOrDying()) {
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
        }
        super.aiStep();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return isAlive() ? mobInteract(player, hand) : InteractionResult.PASS;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    protected int getExperienceReward(ServerLevel level, @Nullable Entity killer) { return xpReward; }
}
