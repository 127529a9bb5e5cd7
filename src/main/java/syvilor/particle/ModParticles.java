/*
 * Declares three particle types in a deferred register under the syvilor namespace; the suppliers
 * resolve only after register has attached that register to the mod event bus and registration has
 * run.
 */
package syvilor.particle;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Particle types of the mod: blood on body-part hits, and the muzzle flash and smoke of a shot.
 */
public class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "syvilor");

    public static final Supplier<SimpleParticleType> BLOOD =
            PARTICLES.register("blood", () -> new SimpleParticleType(false));

    public static final Supplier<SimpleParticleType> MUZZLE_FLASH =
            PARTICLES.register("muzzle_flash", () -> new SimpleParticleType(false));

    public static final Supplier<SimpleParticleType> MUZZLE_SMOKE =
            PARTICLES.register("muzzle_smoke", () -> new SimpleParticleType(false));

    /**
     * Call this once with the mod event bus before registration; calling get on any supplier
     * before then fails, because nothing is bound yet.
     */
    public static void register(IEventBus eventBus) {
        PARTICLES.register(eventBus);
    }
}
