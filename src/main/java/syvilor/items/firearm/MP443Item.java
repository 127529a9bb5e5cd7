/*
 * Defines a pistol item that reuses M9A3Item behaviour and supplies its own fixed handling
 * numbers, firing sounds, magazine item and renderer. The parent builds the default stack, and
 * this class then marks the magazine returned by getMagazineItem as loaded, so new stacks come
 * with an MP443_MAG_18 magazine inserted. The client renderer is only created the first time it is
 * requested.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.MP443ItemRenderer;

import java.util.function.Consumer;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class MP443Item extends M9A3Item {
    public MP443Item(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        // Ensure new weapons spawn with a compatible magazine inserted.
        setLoadedMagazineItem(stack, getMagazineItem());
        return stack;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(
            new IClientItemExtensions() {
                private MP443ItemRenderer renderer;

                @Override
                public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    // The renderer is built on the first request rather than when initializeClient
                    // runs, and this extension reuses it for every later call.
                    if (renderer == null) {
                        renderer = new MP443ItemRenderer();
                    }
                    return renderer;
                }
            }
        );
    }

    /**
     * Returns 18, the same count as MP443Mag18Item's MP443_CAPACITY.
     */
    public int getMaxMagazine() {
        return 18;
    }

    public Item getMagazineItem() {
        return syvilor.items.ModItems.MP443_MAG_18.get();
    }

    public float getErgonomics() {
        return 77f;
    }

    public float getVerticalRecoil() {
        return 425f;
    }

    public float getHorizontalRecoil() {
        return 310f;
    }

    public float getAccuracyMOA() {
        return 12.03f;
    }

    public float getEffectiveDistance() {
        return 50f;
    }

    public float getMuzzleVelocity() {
        return 449f;
    }

    public int getCooldownTicks() {
        return 40;
    }
    /**
     * Six firing sounds are supplied: a default one, an indoor one, and four named for close, mid,
     * far and distant ranges.
     */
    public SoundEvent getFireSound() {
        return syvilor.sounds.ModSounds.MP443_FIRE.get();
    }

    public SoundEvent getFireSoundIndoor() {
        return syvilor.sounds.ModSounds.MP443_FIRE_INDOOR.get();
    }

    public SoundEvent getFireSoundClose() {
        return syvilor.sounds.ModSounds.MP443_FIRE_CLOSE.get();
    }

    public SoundEvent getFireSoundMid() {
        return syvilor.sounds.ModSounds.MP443_FIRE_MID.get();
    }

    public SoundEvent getFireSoundFar() {
        return syvilor.sounds.ModSounds.MP443_FIRE_FAR.get();
    }

    public SoundEvent getFireSoundDistant() {
        return syvilor.sounds.ModSounds.MP443_FIRE_DISTANT.get();
    }

}
