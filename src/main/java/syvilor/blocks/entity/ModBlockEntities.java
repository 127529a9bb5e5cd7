/*
 * Creates a DeferredRegister for block entity types and declares one DeferredHolder per type. Each
 * holder has a supplier that pairs an entity constructor with its host blocks. The suppliers run
 * only after register(bus) attaches the register to the event bus and registration fires, so the
 * ModBlocks lookups inside them happen then, not at class load. Entity constructors call get() on
 * their own holder, so no container or scenery entity can be created before this registration has
 * completed.
 */
package syvilor.blocks.entity;

import syvilor.blocks.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers every block entity type under the "syvilor" namespace. Each builder lists the
 * only blocks that may host that type. A block left out of its builder is not a valid holder for
 * the entity it creates.
 */
public class ModBlockEntities {
    /**
     * The "syvilor" namespace combined with each name below forms the id Minecraft writes into
     * every saved block entity. Renaming an entry stops existing saved blocks from loading as that
     * type.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "syvilor");

    /**
     * One type covers four blocks. The LootContainerBlockEntity constructor reads the container
     * type from whichever LootContainerBlock hosts it, so each block can get its own grid size
     * while sharing this entity type. build(null) passes no data-fixer type, as every entry here
     * does.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LootContainerBlockEntity>> LOOT_CONTAINER =
            BLOCK_ENTITIES.register("loot_container", () -> BlockEntityType.Builder.of(
                    LootContainerBlockEntity::new,
                    ModBlocks.WEAPON_CRATE.get(),
                    ModBlocks.DUFFEL_BAG.get(),
                    ModBlocks.BANK_CASH_REGISTER.get(),
                    ModBlocks.PLASTIC_SUITCASE.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<JacketBlockEntity>> JACKET_CONTAINER =
            BLOCK_ENTITIES.register("jacket_container", () -> BlockEntityType.Builder.of(
                    JacketBlockEntity::new,
                    ModBlocks.JACKET.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MedBagBlockEntity>> MEDBAG_CONTAINER =
            BLOCK_ENTITIES.register("medbag_container", () -> BlockEntityType.Builder.of(
                    MedBagBlockEntity::new,
                    ModBlocks.MEDBAG_SMU06.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BuriedBarrelBlockEntity>> BURIED_BARREL_CONTAINER =
            BLOCK_ENTITIES.register("buried_barrel_container", () -> BlockEntityType.Builder.of(
                    BuriedBarrelBlockEntity::new,
                    ModBlocks.BURIED_BARREL_CACHE.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FilingCabinetBlockEntity>> FILING_CABINET_CONTAINER =
            BLOCK_ENTITIES.register("filing_cabinet_container", () -> BlockEntityType.Builder.of(
                    FilingCabinetBlockEntity::new,
                    ModBlocks.FILING_CABINET.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GroundCacheBlockEntity>> GROUND_CACHE_CONTAINER =
            BLOCK_ENTITIES.register("ground_cache_container", () -> BlockEntityType.Builder.of(
                    GroundCacheBlockEntity::new,
                    ModBlocks.GROUND_CACHE.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PcBlockEntity>> PC_CONTAINER =
            BLOCK_ENTITIES.register("pc_container", () -> BlockEntityType.Builder.of(
                    PcBlockEntity::new,
                    ModBlocks.PC.get()
            ).build(null));

    /**
     * MEDICAL_CRATE is hosted by MedCaseBlockEntity, while MEDICAL_SUPPLY_CRATE goes to the supply
     * crate type below. The builder lists decide which entity a block may hold, not the block
     * names.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MedCaseBlockEntity>> MED_CASE_CONTAINER =
            BLOCK_ENTITIES.register("med_case_container", () -> BlockEntityType.Builder.of(
                    MedCaseBlockEntity::new,
                    ModBlocks.MEDICAL_CRATE.get()
            ).build(null));

    /**
     * Three blocks share SupplyCrateBlockEntity. Another block that should host it has to be
     * appended to this list, because the valid-block set is fixed when the type is built.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SupplyCrateBlockEntity>> SUPPLY_CRATE_CONTAINER =
            BLOCK_ENTITIES.register("supply_crate_container", () -> BlockEntityType.Builder.of(
                    SupplyCrateBlockEntity::new,
                    ModBlocks.SUPPLY_CRATE.get(),
                    ModBlocks.TS_CRATE.get(),
                    ModBlocks.MEDICAL_SUPPLY_CRATE.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SportsBagBlockEntity>> SPORTS_BAG_CONTAINER =
            BLOCK_ENTITIES.register("sports_bag_container", () -> BlockEntityType.Builder.of(
                    SportsBagBlockEntity::new,
                    ModBlocks.SPORTS_BAG.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ToolBoxBlockEntity>> TOOL_BOX_CONTAINER =
            BLOCK_ENTITIES.register("tool_box_container", () -> BlockEntityType.Builder.of(
                    ToolBoxBlockEntity::new,
                    ModBlocks.TOOL_BOX.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WoodenToolboxBlockEntity>> WOODEN_TOOLBOX_CONTAINER =
            BLOCK_ENTITIES.register("wooden_toolbox_container", () -> BlockEntityType.Builder.of(
                    WoodenToolboxBlockEntity::new,
                    ModBlocks.WOODEN_TOOLBOX.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WoodenCrateBlockEntity>> WOODEN_CRATE_CONTAINER =
            BLOCK_ENTITIES.register("wooden_crate_container", () -> BlockEntityType.Builder.of(
                    WoodenCrateBlockEntity::new,
                    ModBlocks.WOODEN_CRATE.get()
            ).build(null));

    /**
     * One type hosts every prop listed. SceneryBlockEntity stores nothing per block and reads its
     * model, texture, bone and footprint from the hosting SceneryBlock, so a single entity type
     * serves props of any size.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SceneryBlockEntity>> SCENERY =
            BLOCK_ENTITIES.register("scenery", () -> BlockEntityType.Builder.of(
                    SceneryBlockEntity::new,
                    ModBlocks.WASTE_CONTAINER_BLUE.get(),
                    ModBlocks.WASTE_CONTAINER_RED.get(),
                    ModBlocks.UN_TRUCK.get(),
                    ModBlocks.SWAN_TANK.get(),
                    ModBlocks.TOWER.get(),
                    ModBlocks.CABLE_PALLET_FLAT.get(),
                    ModBlocks.CABLE_PALLET_UPRIGHT.get(),
                    ModBlocks.TRUCK_ARMY.get(),
                    ModBlocks.ELECTROCAR.get(),
                    ModBlocks.ELECTROCAR_2.get(),
                    ModBlocks.TOILET.get(),
                    ModBlocks.BARRIER.get(),
                    ModBlocks.LOCKER_SINGLE.get(),
                    ModBlocks.LOCKER_TALL.get(),
                    ModBlocks.LOCKER_DOUBLE.get()
            ).build(null));

    /**
     * AmmoBoxBlockEntity passes AMMO_BOX_CONTAINER.get() to its superclass, so both host blocks
     * get this type. The inherited constructor then takes the container type from the host block,
     * falling back to SUPPLY_CRATE.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AmmoBoxBlockEntity>> AMMO_BOX_CONTAINER =
            BLOCK_ENTITIES.register("ammo_box_container", () -> BlockEntityType.Builder.of(
                    AmmoBoxBlockEntity::new,
                    ModBlocks.WOODEN_AMMO_BOX.get(),
                    ModBlocks.GRENADE_BOX.get()
            ).build(null));

    /**
     * ScavBodyBlockEntity is paired the same way with SCAV_BODY_CONTAINER. A class named in a
     * builder has to hand back that builder's own type; otherwise the created entity would carry a
     * type whose valid-block list does not include its host.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ScavBodyBlockEntity>> SCAV_BODY_CONTAINER =
            BLOCK_ENTITIES.register("scav_body_container", () -> BlockEntityType.Builder.of(
                    ScavBodyBlockEntity::new,
                    ModBlocks.SCAV_BODY.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SafeBlockEntity>> SAFE_CONTAINER =
            BLOCK_ENTITIES.register("safe_container", () -> BlockEntityType.Builder.of(
                    SafeBlockEntity::new,
                    ModBlocks.SAFE.get(),
                    ModBlocks.TGSAFE.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeaponBox4x4BlockEntity>> WEAPON_BOX_4X4_CONTAINER =
            BLOCK_ENTITIES.register("weapon_box_4x4_container", () -> BlockEntityType.Builder.of(
                    WeaponBox4x4BlockEntity::new,
                    ModBlocks.WEAPON_BOX_4X4.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeaponBox6x3BlockEntity>> WEAPON_BOX_6X3_CONTAINER =
            BLOCK_ENTITIES.register("weapon_box_6x3_container", () -> BlockEntityType.Builder.of(
                    WeaponBox6x3BlockEntity::new,
                    ModBlocks.WEAPON_BOX_6X3.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeaponBox5x5BlockEntity>> WEAPON_BOX_5X5_CONTAINER =
            BLOCK_ENTITIES.register("weapon_box_5x5_container", () -> BlockEntityType.Builder.of(
                    WeaponBox5x5BlockEntity::new,
                    ModBlocks.WEAPON_BOX_5X5.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeaponBox5x2BlockEntity>> WEAPON_BOX_5X2_CONTAINER =
            BLOCK_ENTITIES.register("weapon_box_5x2_container", () -> BlockEntityType.Builder.of(
                    WeaponBox5x2BlockEntity::new,
                    ModBlocks.WEAPON_BOX_5X2.get()
            ).build(null));

    /**
     * Has to be called with the mod event bus before registration runs. Otherwise the suppliers
     * above never run and their holders stay unbound.
     */
    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
