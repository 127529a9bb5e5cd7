/*
 * Makes a scav flee when it faces a live target with an empty firearm, is not reloading and cannot
 * reload. Every 40 ticks, tick asks ScavCoverEvaluator for panic-mode cover from the target and
 * paths there at panic speed. If no cover is found, it runs straight away from the target instead.
 * The goal lasts while those conditions hold, and stop halts navigation.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.items.firearm.FirearmItem;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * A scav whose gun is empty with nothing left to reload breaks contact: it runs to cover from
 * its target (or straight away from it) and keeps doing so while the target is around.
 */
public class ScavOutOfAmmoGoal extends Goal {

    private static final int REPATH_TICKS = 40;

    private final ScavEntity scav;
    private final ScavAiConfig.Cover cover;
    private int repathCooldown;

    public ScavOutOfAmmoGoal(ScavEntity scav) {
        this.scav = scav;
        this.cover = ScavAiConfig.get().cover;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean isOutOfAmmo() {
        ItemStack stack = scav.getActiveFirearmStack();
        // Only firearms count; a scav holding anything else never starts this goal.
        return stack.getItem() instanceof FirearmItem gun
                && !scav.canFireActiveWeapon()
                && !scav.isReloading()
                && !scav.canReloadActiveWeapon(gun);
    }

    @Override
    public boolean canUse() {
        LivingEntity target = scav.getTarget();
        return target != null && target.isAlive() && isOutOfAmmo();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        // Zero makes the first tick search at once, because the pre-decrement drops the cooldown
        // below one.
        repathCooldown = 0;
    }

    @Override
    public void stop() {
        scav.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (--repathCooldown > 0) return;
        repathCooldown = REPATH_TICKS;
        LivingEntity target = scav.getTarget();
        if (target == null) return;
        Vec3 dest = ScavCoverEvaluator.findBestCover(scav, target.position(), cover.midFightSearchRadius,
                cover.midFightSearchAttempts, cover.midFightSearchVerticalRange, true);
        if (dest == null) {
            Vec3 away = scav.position().subtract(target.position());
            Vec3 flat = new Vec3(away.x, 0, away.z);
            // When the scav stands almost on the target, the away vector has no usable direction,
            // so +X is used instead of normalizing a near-zero vector. Example: with the target 3
            // blocks east and a radius of 10, away is (-3,0,0), and the scav heads for a point 10
            // blocks west.
            flat = flat.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : flat.normalize();
            dest = scav.position().add(flat.scale(cover.midFightSearchRadius));
        }
        scav.getNavigation().moveTo(dest.x, dest.y, dest.z, cover.panicMoveSpeed);
    }
}
