package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.items.firearm.FirearmItem;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;

/**
 * Reloads the active gun once its chamber is empty and the scav carries something to reload
 * with. It takes no movement or look control, so the scav keeps moving while it reloads.
 */
public class ScavReloadGoal extends Goal {

    private final ScavEntity scav;

    public ScavReloadGoal(ScavEntity scav) {
        this.scav = scav;
    }

    @Override
    public boolean canUse() {
        ItemStack stack = scav.getActiveFirearmStack();
        return stack.getItem() instanceof FirearmItem gun
                && !scav.isReloading()
                && scav.needsReload(gun)
                && scav.canReloadActiveWeapon(gun);
    }

    @Override
    public boolean canContinueToUse() {
        return scav.isReloading();
    }

    @Override
    public void start() {
        ItemStack stack = scav.getActiveFirearmStack();
        if (!(stack.getItem() instanceof FirearmItem gun)) return;
        scav.startReload(gun, gun.getReloadTicks(stack));
        scav.level().playSound(null, scav.getX(), scav.getY(), scav.getZ(), gun.getReloadSound(),
                SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        scav.tickReloadCountdown();
    }
}
