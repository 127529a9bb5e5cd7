/*
 * Registers the mod's entity types under the "syvilor" namespace and the attribute sets for its
 * two monster types. Each public holder wraps a supplier that builds its EntityType only when the
 * registry fills, so no holder can be resolved with get() before then. register must be called
 * with the mod event bus. It hooks up the deferred register and also the attribute listener, which
 * reads SCAV and KILLA.
 */
package syvilor.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    /**
     * Collects every registration below. Nothing reaches the game registry until this register is
     * attached to the mod bus in register.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "syvilor");

    /**
     * A 0.25-block box that clients within 6 chunks track, with position updates sent every 3
     * ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GroundLootEntity>> GROUND_LOOT =
            ENTITY_TYPES.register("ground_loot", () -> EntityType.Builder
                    .<GroundLootEntity>of(GroundLootEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(6)
                    .updateInterval(3)
                    .build("ground_loot"));

    public static final DeferredHolder<EntityType<?>, EntityType<ShellCasingEntity>> SHELL_CASING =
            ENTITY_TYPES.register("shell_casing", () -> EntityType.Builder
                    .<ShellCasingEntity>of(ShellCasingEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(4)
                    .updateInterval(2)
                    .build("shell_casing"));

    /**
     * A tracking range of 0 is the smallest of any type here, paired with updates every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MuzzleFlashLightEntity>> MUZZLE_FLASH_LIGHT =
            ENTITY_TYPES.register("muzzle_flash_light", () -> EntityType.Builder
                    .<MuzzleFlashLightEntity>of(MuzzleFlashLightEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(0)
                    .updateInterval(1)
                    .build("muzzle_flash_light"));

    /**
     * Integer.MAX_VALUE as the update interval means regular position syncs are effectively never
     * repeated after the entity spawns.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BulletImpactEntity>> BULLET_IMPACT =
            ENTITY_TYPES.register("bullet_impact", () -> EntityType.Builder
                    .<BulletImpactEntity>of(BulletImpactEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(8)
                    .updateInterval(Integer.MAX_VALUE)
                    .build("bullet_impact"));

    /**
     * Player-sized 0.6 by 1.8 box, but synced only every 20 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CorpseEntity>> CORPSE =
            ENTITY_TYPES.register("corpse", () -> EntityType.Builder
                    .<CorpseEntity>of(CorpseEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .updateInterval(20)
                    .build("corpse"));

    /**
     * MONSTER category with eye height 1.62 on a 1.8-tall box. No updateInterval is set, so the
     * builder's default applies.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ScavEntity>> SCAV =
            ENTITY_TYPES.register("scav", () -> EntityType.Builder
                    .<ScavEntity>of(ScavEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(10)
                    .build("scav"));

    /**
     * Same body and eye height as SCAV, with a longer tracking range of 12. fireImmune keeps it
     * from taking fire damage.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KillaEntity>> KILLA =
            ENTITY_TYPES.register("killa", () -> EntityType.Builder
                    .<KillaEntity>of(KillaEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(12)
                    .fireImmune()
                    .build("killa"));

    public static final DeferredHolder<EntityType<?>, EntityType<F1GrenadeProjectile>> F1_GRENADE =
            ENTITY_TYPES.register("f1_grenade", () -> EntityType.Builder
                    .<F1GrenadeProjectile>of(F1GrenadeProjectile::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build("f1_grenade"));

    /**
     * Gets its own type with the same 0.3-block box, range and sync rate as F1_GRENADE, differing
     * only in the constructor it spawns.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<M67GrenadeProjectile>> M67_GRENADE =
            ENTITY_TYPES.register("m67_grenade", () -> EntityType.Builder
                    .<M67GrenadeProjectile>of(M67GrenadeProjectile::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build("m67_grenade"));

    public static final DeferredHolder<EntityType<?>, EntityType<F1ShrapnelProjectile>> F1_SHRAPNEL =
            ENTITY_TYPES.register("f1_shrapnel", () -> EntityType.Builder
                    .<F1ShrapnelProjectile>of(F1ShrapnelProjectile::new, MobCategory.MISC)
                    .sized(0.12F, 0.12F)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build("f1_shrapnel"));

    public static final DeferredHolder<EntityType<?>, EntityType<BulletTracerEntity>> BULLET_TRACER =
            ENTITY_TYPES.register("bullet_tracer", () -> EntityType.Builder
                    .<BulletTracerEntity>of(BulletTracerEntity::new, MobCategory.MISC)
                    .sized(0.05F, 0.05F)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build("bullet_tracer"));

    /**
     * Largest box here, at 4 by 2, tracked out to 32 chunks with per-tick sync, the same range and
     * rate as AIR_DROP.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<C130Entity>> C130 =
            ENTITY_TYPES.register("c130", () -> EntityType.Builder
                    .<C130Entity>of(C130Entity::new, MobCategory.MISC)
                    .sized(4.0F, 2.0F)
                    .clientTrackingRange(32)
                    .updateInterval(1)
                    .build("c130"));

    public static final DeferredHolder<EntityType<?>, EntityType<AirDropEntity>> AIR_DROP =
            ENTITY_TYPES.register("air_drop", () -> EntityType.Builder
                    .<AirDropEntity>of(AirDropEntity::new, MobCategory.MISC)
                    .sized(1.4F, 1.4F)
                    .clientTrackingRange(32)
                    .updateInterval(1)
                    .build("air_drop"));

    /**
     * Call once while the mod is being constructed. Both the registry hookup and the attribute
     * listener depend on this bus.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
        modEventBus.addListener(ModEntities::registerAttributes);
    }

    /**
     * Living entity types need a default attribute map supplied through this event. Only the two
     * MONSTER types, SCAV and KILLA, get one here.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // get() resolves here because entity registration completes before the attribute creation
        // event is posted.
        event.put(SCAV.get(), ScavEntity.createAttributes().build());
        event.put(KILLA.get(), KillaEntity.createAttributes().build());
    }
}
