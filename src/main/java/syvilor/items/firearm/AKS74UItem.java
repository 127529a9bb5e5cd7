/*
 * Configures an AKS-74U on top of the AK-74 item: handling and ballistics values, six fire sounds,
 * an assault-rifle class and a custom client renderer. A fresh stack comes from the parent and
 * then gets a full magazine of 5.45x39 PS rounds. getDefaultMods names the wooden handguard as the
 * only default part, and hasRequiredParts accepts only that handguard or the B11.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.AKS74UItemRenderer;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class AKS74UItem extends AK74Item {

    private static final String DEFAULT_AMMO_KEY = "syvilor:5_45x39_ps";

    public AKS74UItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        // The round count comes from the inherited getMaxMagazine, so the starting load follows
        // the parent's magazine size rather than a local constant.
        for (int i = 0; i < getMaxMagazine(); i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        // Whatever rounds the parent's default stack held are replaced with this list of PS keys.
        setMagazineRounds(stack, rounds);
        return stack;
    }

    // slot -> default item
    @Override
    public Map<String, Item> getDefaultMods() {
        // Map.of returns an immutable single-entry map, so callers can't add slots to it.
        return Map.of("handguard", ModItems.AKS74U_WOODEN_HANDGUARD.get());
    }

    // AKS-74U specific values
    @Override
    public float getErgonomics() {
        return 66.5F;
    }

    @Override
    public float getVerticalRecoil() {
        return 80.0F;
    }

    @Override
    public float getHorizontalRecoil() {
        return 201.0F;
    }

    @Override
    public float getAccuracyMOA() {
        return 3.44F;
    }

    @Override
    public float getEffectiveDistance() {
        return 300.0F;
    }

    @Override
    public float getMuzzleVelocity() {
        return 731.0F;
    }

    // AKS-74U requires a wooden or B11 handguard
    @Override
    public boolean hasRequiredParts(ItemStack stack) {
        // Only the two named handguards pass. Any other handguard or an empty slot makes the rifle
        // lack its required parts.
        ItemStack handguard = getInstalledModStack(stack, "handguard");
        return handguard.is(ModItems.AKS74U_WOODEN_HANDGUARD.get())
                || handguard.is(ModItems.AKS74U_B11_HANDGUARD.get());
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSound() {
        return syvilor.sounds.ModSounds.AKS74U_FIRE.get();
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSoundIndoor() {
        return syvilor.sounds.ModSounds.AKS74U_FIRE_INDOOR.get();
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSoundClose() {
        return syvilor.sounds.ModSounds.AKS74U_FIRE_CLOSE.get();
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSoundMid() {
        return syvilor.sounds.ModSounds.AKS74U_FIRE_MID.get();
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSoundFar() {
        return syvilor.sounds.ModSounds.AKS74U_FIRE_FAR.get();
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSoundDistant() {
        return syvilor.sounds.ModSounds.AKS74U_FIRE_DISTANT.get();
    }

    @Override
    public WeaponClass getWeaponClass() {
        return WeaponClass.ASSAULT_RIFLE;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AKS74UItemRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created lazily once per extension instance and reused on every
                // later call.
                if (renderer == null) {
                    renderer = new AKS74UItemRenderer();
                }
                return renderer;
            }
        });
    }
}
