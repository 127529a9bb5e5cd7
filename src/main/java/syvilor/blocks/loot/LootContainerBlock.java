/*
 * Defines one block class whose behaviour is set by a LootContainerType passed in at construction,
 * with a horizontal FACING property set from the placing player's direction. That type chooses
 * three things: the outline and collision box, whether the block's own model is drawn, and which
 * block entity class is created. Shapes come first from a fixed, direction-free box for two types,
 * then from a per-direction map for eight others, and otherwise from the superclass. The shape and
 * entity tables are separate if-chains over the same enum, so a new type has to be added to each
 * chain that should treat it specially.
 */
package syvilor.blocks.loot;

import com.mojang.serialization.MapCodec;

import syvilor.blocks.entity.AmmoBoxBlockEntity;
import syvilor.blocks.entity.BuriedBarrelBlockEntity;
import syvilor.blocks.entity.FilingCabinetBlockEntity;
import syvilor.blocks.entity.GroundCacheBlockEntity;
import syvilor.blocks.entity.JacketBlockEntity;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.blocks.entity.MedBagBlockEntity;
import syvilor.blocks.entity.MedCaseBlockEntity;
import syvilor.blocks.entity.PcBlockEntity;
import syvilor.blocks.entity.SafeBlockEntity;
import syvilor.blocks.entity.ScavBodyBlockEntity;
import syvilor.blocks.entity.SportsBagBlockEntity;
import syvilor.blocks.entity.SupplyCrateBlockEntity;
import syvilor.blocks.entity.ToolBoxBlockEntity;
import syvilor.blocks.entity.WeaponBox4x4BlockEntity;
import syvilor.blocks.entity.WeaponBox5x2BlockEntity;
import syvilor.blocks.entity.WeaponBox5x5BlockEntity;
import syvilor.blocks.entity.WeaponBox6x3BlockEntity;
import syvilor.blocks.entity.WoodenCrateBlockEntity;
import syvilor.blocks.entity.WoodenToolboxBlockEntity;
import syvilor.loot.LootContainerType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LootContainerBlock extends BaseEntityBlock {
    /**
     * Set once in the constructor and final, so a block instance never changes which shapes,
     * render mode or block entity it uses.
     */
    private final LootContainerType containerType;
    /**
     * Each per-direction map holds all four horizontal directions, so a lookup with a FACING value
     * never returns null. Coordinates are fractions of one block from 0 to 1.
     */
    private static final Map<Direction, VoxelShape> JACKET_SHAPES = new EnumMap<>(Direction.class);
    private static final Map<Direction, VoxelShape> MEDBAG_SHAPES;
    private static final VoxelShape BURIED_BARREL_SHAPE;
    private static final VoxelShape GROUND_CACHE_SHAPE;
    private static final Map<Direction, VoxelShape> CASH_REGISTER_SHAPES;
    private static final Map<Direction, VoxelShape> PLASTIC_SUITCASE_SHAPES;
    private static final Map<Direction, VoxelShape> TOOL_BOX_SHAPES;
    private static final Map<Direction, VoxelShape> SPORTS_BAG_SHAPES;
    private static final Map<Direction, VoxelShape> PC_SHAPES;
    private static final Map<Direction, VoxelShape> MEDCASE_SHAPES;

    static {
        // The NORTH jacket box is a full-height slab 0.22 deep against the north edge (z 0 to
        // 0.22). SOUTH, EAST and WEST are the same slab moved to the other edges, e.g. SOUTH spans
        // z 0.78 to 1.0.
        JACKET_SHAPES.put(Direction.NORTH, Shapes.box(0.18, 0.0, 0.0, 0.82, 1.0, 0.22));
        JACKET_SHAPES.put(Direction.SOUTH, Shapes.box(0.18, 0.0, 0.78, 0.82, 1.0, 1.0));
        JACKET_SHAPES.put(Direction.EAST, Shapes.box(0.78, 0.0, 0.18, 1.0, 1.0, 0.82));
        JACKET_SHAPES.put(Direction.WEST, Shapes.box(0.0, 0.0, 0.18, 0.22, 1.0, 0.82));
        MEDBAG_SHAPES = new EnumMap<>(Direction.class);
        // Symmetric shapes need only two boxes: the north-facing box is reused for south and the
        // east-facing one for west, since turning 180 degrees leaves them unchanged.
        VoxelShape northSouth = Shapes.box(0.0, 0.0, 0.2, 1.0, 0.48, 0.8);
        VoxelShape eastWest = Shapes.box(0.2, 0.0, 0.0, 0.8, 0.48, 1.0);
        MEDBAG_SHAPES.put(Direction.NORTH, northSouth);
        MEDBAG_SHAPES.put(Direction.SOUTH, northSouth);
        MEDBAG_SHAPES.put(Direction.EAST, eastWest);
        MEDBAG_SHAPES.put(Direction.WEST, eastWest);
        // The buried barrel and ground cache boxes do not depend on facing, so they are stored as
        // single shapes and read through fixedShape.
        BURIED_BARREL_SHAPE = Shapes.box(0.05, 0.0, 0.05, 0.95, 0.3, 0.95);
        GROUND_CACHE_SHAPE = Shapes.box(0.0, 0.0, 0.0, 1.0, 0.15, 1.0);
        CASH_REGISTER_SHAPES = new EnumMap<>(Direction.class);
        VoxelShape cashRegisterNorthSouth = Shapes.box(0.078, 0.0, 0.0, 0.922, 0.45, 1.0);
        VoxelShape cashRegisterEastWest = Shapes.box(0.0, 0.0, 0.078, 1.0, 0.45, 0.922);
        CASH_REGISTER_SHAPES.put(Direction.NORTH, cashRegisterNorthSouth);
        CASH_REGISTER_SHAPES.put(Direction.SOUTH, cashRegisterNorthSouth);
        CASH_REGISTER_SHAPES.put(Direction.EAST, cashRegisterEastWest);
        CASH_REGISTER_SHAPES.put(Direction.WEST, cashRegisterEastWest);
        PLASTIC_SUITCASE_SHAPES = new EnumMap<>(Direction.class);
        VoxelShape suitcaseNorthSouth = Shapes.box(0.0, 0.0, 0.188, 1.0, 0.324, 0.812);
        VoxelShape suitcaseEastWest = Shapes.box(0.188, 0.0, 0.0, 0.812, 0.324, 1.0);
        PLASTIC_SUITCASE_SHAPES.put(Direction.NORTH, suitcaseNorthSouth);
        PLASTIC_SUITCASE_SHAPES.put(Direction.SOUTH, suitcaseNorthSouth);
        PLASTIC_SUITCASE_SHAPES.put(Direction.EAST, suitcaseEastWest);
        PLASTIC_SUITCASE_SHAPES.put(Direction.WEST, suitcaseEastWest);
        TOOL_BOX_SHAPES = new EnumMap<>(Direction.class);
        // The tool box is off-centre, so each direction has its own box. SOUTH is NORTH reflected
        // on z: 1 - 0.74 = 0.26 and 1 - 0.14 = 0.86. EAST and WEST use the same depths on the x
        // axis.
        TOOL_BOX_SHAPES.put(Direction.NORTH, Shapes.box(0.03, 0.0, 0.14, 0.89, 0.5, 0.74));
        TOOL_BOX_SHAPES.put(Direction.SOUTH, Shapes.box(0.03, 0.0, 0.26, 0.89, 0.5, 0.86));
        TOOL_BOX_SHAPES.put(Direction.EAST, Shapes.box(0.26, 0.0, 0.03, 0.86, 0.5, 0.89));
        TOOL_BOX_SHAPES.put(Direction.WEST, Shapes.box(0.14, 0.0, 0.03, 0.74, 0.5, 0.89));
        SPORTS_BAG_SHAPES = new EnumMap<>(Direction.class);
        VoxelShape sportsBagNorthSouth = Shapes.box(0.0, 0.0, 0.25, 1.0, 0.56, 0.75);
        VoxelShape sportsBagEastWest = Shapes.box(0.25, 0.0, 0.0, 0.75, 0.56, 1.0);
        SPORTS_BAG_SHAPES.put(Direction.NORTH, sportsBagNorthSouth);
        SPORTS_BAG_SHAPES.put(Direction.SOUTH, sportsBagNorthSouth);
        SPORTS_BAG_SHAPES.put(Direction.EAST, sportsBagEastWest);
        SPORTS_BAG_SHAPES.put(Direction.WEST, sportsBagEastWest);
        PC_SHAPES = new EnumMap<>(Direction.class);
        // The PC box fills most of the depth and leaves a 0.06 gap on one side. Facing NORTH it
        // runs z 0.06 to 1.0, and facing SOUTH it runs 0.0 to 0.94.
        PC_SHAPES.put(Direction.NORTH, Shapes.box(0.31, 0.0, 0.06, 0.69, 0.75, 1.0));
        PC_SHAPES.put(Direction.SOUTH, Shapes.box(0.31, 0.0, 0.0, 0.69, 0.75, 0.94));
        PC_SHAPES.put(Direction.EAST, Shapes.box(0.06, 0.0, 0.31, 1.0, 0.75, 0.69));
        PC_SHAPES.put(Direction.WEST, Shapes.box(0.0, 0.0, 0.31, 0.94, 0.75, 0.69));
        MEDCASE_SHAPES = new EnumMap<>(Direction.class);
        // The med case is shifted slightly along the depth axis, the same way as the tool box.
        // NORTH spans z 0.22 to 0.72, and SOUTH mirrors it to 0.28 to 0.78.
        MEDCASE_SHAPES.put(Direction.NORTH, Shapes.box(0.03, 0.0, 0.22, 0.97, 0.45, 0.72));
        MEDCASE_SHAPES.put(Direction.SOUTH, Shapes.box(0.03, 0.0, 0.28, 0.97, 0.45, 0.78));
        MEDCASE_SHAPES.put(Direction.EAST, Shapes.box(0.22, 0.0, 0.03, 0.72, 0.45, 0.97));
        MEDCASE_SHAPES.put(Direction.WEST, Shapes.box(0.28, 0.0, 0.03, 0.78, 0.45, 0.97));
    }

    /**
     * The superclass constructor builds stateDefinition through createBlockStateDefinition. The
     * default state can only be registered after that, because setting FACING on a definition that
     * lacks the property throws.
     */
    public LootContainerBlock(LootContainerType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.containerType = type;
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    public LootContainerType getContainerType() {
        return this.containerType;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only state property. Every shape map lookup depends on it being one of the
        // four horizontal directions.
        builder.add(HorizontalDirectionalBlock.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the direction the player is looking. A player facing north
        // places a NORTH block, so a jacket slab sits against the far, north edge.
        return this.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, context.getHorizontalDirection());
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return null;
    }

    /**
     * Returns the per-direction map for the eight types that have one, or null for all others. A
     * null result tells getShape and getCollisionShape to fall back to the superclass shape.
     */
    private Map<Direction, VoxelShape> customShapes() {
        if (this.containerType == LootContainerType.JACKET) {
            return JACKET_SHAPES;
        }
        if (this.containerType == LootContainerType.MEDBAG_SMU06) {
            return MEDBAG_SHAPES;
        }
        if (this.containerType == LootContainerType.PC) {
            return PC_SHAPES;
        }
        if (this.containerType == LootContainerType.MED_CASE) {
            return MEDCASE_SHAPES;
        }
        if (this.containerType == LootContainerType.SPORTS_BAG) {
            return SPORTS_BAG_SHAPES;
        }
        if (this.containerType == LootContainerType.TOOL_BOX) {
            return TOOL_BOX_SHAPES;
        }
        if (this.containerType == LootContainerType.BANK_CASH_REGISTER) {
            return CASH_REGISTER_SHAPES;
        }
        if (this.containerType == LootContainerType.PLASTIC_SUITCASE) {
            return PLASTIC_SUITCASE_SHAPES;
        }
        return null;
    }

    /**
     * Returns the direction-free box for the buried barrel or ground cache, or null for every
     * other type. No type appears both here and in customShapes.
     */
    private VoxelShape fixedShape() {
        if (this.containerType == LootContainerType.BURIED_BARREL_CACHE) {
            return BURIED_BARREL_SHAPE;
        }
        if (this.containerType == LootContainerType.GROUND_CACHE) {
            return GROUND_CACHE_SHAPE;
        }
        return null;
    }

    /**
     * Checks the fixed shape first, then the facing map, then the superclass. For example, a
     * TOOL_BOX facing EAST has no fixed shape and gets TOOL_BOX_SHAPES.get(EAST), the box x 0.26
     * to 0.86. A type in neither table gets the superclass default.
     */
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape fixed = fixedShape();
        if (fixed != null) {
            return fixed;
        }
        Map<Direction, VoxelShape> shapes = customShapes();
        if (shapes != null) {
            return shapes.get(state.getValue(HorizontalDirectionalBlock.FACING));
        }
        return super.getShape(state, level, pos, context);
    }

    /**
     * Uses the same lookup order as getShape, so for these types the collision box always matches
     * the outline the player sees.
     */
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape fixed = fixedShape();
        if (fixed != null) {
            return fixed;
        }
        Map<Direction, VoxelShape> shapes = customShapes();
        if (shapes != null) {
            return shapes.get(state.getValue(HorizontalDirectionalBlock.FACING));
        }
        return super.getCollisionShape(state, level, pos, context);
    }

    /**
     * Lists the types whose block should not draw its own baked model. BANK_CASH_REGISTER and
     * PLASTIC_SUITCASE have custom shapes but are not listed, so they still render as a normal
     * model.
     */
    private static boolean hasGeckolibModel(LootContainerType type) {
        return type == LootContainerType.JACKET
                || type == LootContainerType.MEDBAG_SMU06
                || type == LootContainerType.BURIED_BARREL_CACHE
                || type == LootContainerType.FILING_CABINET
                || type == LootContainerType.GROUND_CACHE
                || type == LootContainerType.PC
                || type == LootContainerType.MED_CASE
                || type == LootContainerType.SUPPLY_CRATE
                || type == LootContainerType.TS_CRATE
                || type == LootContainerType.MEDICAL_SUPPLY_CRATE
                || type == LootContainerType.SPORTS_BAG
                || type == LootContainerType.TOOL_BOX
                || type == LootContainerType.WOODEN_TOOLBOX
                || type == LootContainerType.WOODEN_CRATE
                || type == LootContainerType.SAFE
                || type == LootContainerType.SCAV_BODY
                || type == LootContainerType.TGSAFE
                || type == LootContainerType.WOODEN_AMMO_BOX
                || type == LootContainerType.GRENADE_BOX
                || type == LootContainerType.WEAPON_BOX_4X4
                || type == LootContainerType.WEAPON_BOX_6X3
                || type == LootContainerType.WEAPON_BOX_5X5
                || type == LootContainerType.WEAPON_BOX_5X2;
    }

    public RenderShape getRenderShape(BlockState state) {
        // INVISIBLE skips the block's static model entirely, while MODEL draws it from the block
        // state.
        return hasGeckolibModel(this.containerType) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    /**
     * Picks the block entity class from the container type. Several types share one class: the
     * three crate types share SupplyCrateBlockEntity, both safes share SafeBlockEntity, and ammo
     * and grenade boxes share AmmoBoxBlockEntity. Every type listed in hasGeckolibModel has its
     * own branch here.
     */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        if (this.containerType == LootContainerType.JACKET) {
            return new JacketBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.MEDBAG_SMU06) {
            return new MedBagBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.BURIED_BARREL_CACHE) {
            return new BuriedBarrelBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.FILING_CABINET) {
            return new FilingCabinetBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.GROUND_CACHE) {
            return new GroundCacheBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.PC) {
            return new PcBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.MED_CASE) {
            return new MedCaseBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.SUPPLY_CRATE
                || this.containerType == LootContainerType.TS_CRATE
                || this.containerType == LootContainerType.MEDICAL_SUPPLY_CRATE) {
            return new SupplyCrateBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.SPORTS_BAG) {
            return new SportsBagBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.TOOL_BOX) {
            return new ToolBoxBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.WOODEN_TOOLBOX) {
            return new WoodenToolboxBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.WOODEN_CRATE) {
            return new WoodenCrateBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.SCAV_BODY) {
            return new ScavBodyBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.SAFE || this.containerType == LootContainerType.TGSAFE) {
            return new SafeBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.WOODEN_AMMO_BOX
                || this.containerType == LootContainerType.GRENADE_BOX) {
            return new AmmoBoxBlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.WEAPON_BOX_4X4) {
            return new WeaponBox4x4BlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.WEAPON_BOX_5X5) {
            return new WeaponBox5x5BlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.WEAPON_BOX_6X3) {
            return new WeaponBox6x3BlockEntity(pos, state);
        }
        if (this.containerType == LootContainerType.WEAPON_BOX_5X2) {
            return new WeaponBox5x2BlockEntity(pos, state);
        }
        // Types without a branch, such as the cash register and plastic suitcase, get the generic
        // LootContainerBlockEntity.
        return new LootContainerBlockEntity(pos, state);
    }
}
