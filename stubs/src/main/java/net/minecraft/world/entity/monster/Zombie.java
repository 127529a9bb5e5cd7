// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreakDoorGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A zombie: melee attack goal, an optional door-breaking goal, and players as targets. */
public class Zombie extends Monster {
    private final BreakDoorGoal breakDoorGoal = new BreakDoorGoal(this);
    private boolean canBreakDoors;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.FOLLOW_RANGE, 35.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23F)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 2.0);
    }

    @Override
    protected void registerGoals() {
        // The game also registers strolling, look-around and villager and iron golem target goals.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean canBreakDoors() {
        return canBreakDoors;
    }

    public void setCanBreakDoors(boolean canBreakDoors) {
        if (this.canBreakDoors == canBreakDoors) return;
        this.canBreakDoors = canBreakDoors;
        if (canBreakDoors) {
            this.goalSelector.addGoal(1, breakDoorGoal);
        } else {
            this.goalSelector.removeGoal(breakDoorGoal);
        }
    }

    /**
     * Fixed to false here, and setBaby ignores its argument, unlike the game's synced baby flag.
     */
    public boolean isBaby() {
        return false;
    }

    public void setBaby(boolean baby) {
    }

    protected boolean isSunSensitive() {
        return true;
    }
}
