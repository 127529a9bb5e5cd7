// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only a step sound; Minecraft's sound types also carry break, place, hit and fall sounds.
 */
public class SoundType {
    public static final SoundType STONE = of(1.0F, 1.0F, "stone");
    public static final SoundType WOOD = of(1.0F, 1.0F, "wood");
    public static final SoundType GRAVEL = of(1.0F, 1.0F, "gravel");
    public static final SoundType METAL = of(1.0F, 1.5F, "metal");
    public static final SoundType WOOL = of(1.0F, 1.0F, "wool");
    public static final SoundType GRASS = of(1.0F, 1.0F, "grass");
    public static final SoundType GLASS = of(1.0F, 1.0F, "glass");
    public static final SoundType SAND = of(1.0F, 1.0F, "sand");
    public static final SoundType SNOW = of(1.0F, 1.0F, "snow");

    private final float volume;
    private final float pitch;
    private final SoundEvent stepSound;

    private SoundType(float volume, float pitch, SoundEvent stepSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.stepSound = stepSound;
    }

    private static SoundType of(float volume, float pitch, String name) {
        return new SoundType(volume, pitch, SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + ".step")));
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getStepSound() { return stepSound; }
}
