/*
 * Lists every loot container kind with its display title and item grid size, given as width then
 * height and read through the ContainerTypeInfo getters. The values are fixed per constant and set
 * once in the constructor.
 */
package syvilor.loot;

public enum LootContainerType implements ContainerTypeInfo {

    // ── Weapon containers ──
    WEAPON_CRATE("Weapon Crate", 5, 2),
    /**
     * Each weapon box suffix matches its arguments in width-then-height order, so 6X3 is 6 wide
     * and 3 high.
     */
    WEAPON_BOX_6X3("Weapon box (6x3)", 6, 3),
    WEAPON_BOX_5X5("Weapon box (5x5)", 5, 5),
    WEAPON_BOX_5X2("Weapon box (5x2)", 5, 2),
    WEAPON_BOX_4X4("Weapon box (4X4)", 4, 4),

    // ── Ammo / grenade containers ──
    WOODEN_AMMO_BOX("Wooden Ammo Box", 3, 3),
    GRENADE_BOX("Grenade Box", 3, 3),

    // ── Other containers ──
    WOODEN_TOOLBOX("Wooden Toolbox", 4, 3),
    MED_CASE("Medcase", 4, 4),
    SUPPLY_CRATE("Supply Crate", 6, 5),
    TOOL_BOX("Toolbox", 4, 3),
    TGSAFE("TerraGroup Safe", 3, 3),
    SAFE("Safe", 3, 3),
    TS_CRATE("Technical supply crate", 4, 3),
    SPORTS_BAG("Sports bag", 5, 5),
    SCAV_BODY("Scav Body", 4, 4),
    JACKET("Jacket", 2, 2),
    FILING_CABINET("Filing Cabinet", 5, 4),
    DUFFEL_BAG("Duffel Bag", 7, 5),
    BANK_CASH_REGISTER("Bank cash register", 3, 3),
    MEDBAG_SMU06("Medbag SMU06", 4, 3),
    WOODEN_CRATE("Wooden crate", 4, 3),
    /**
     * One of the few grids taller than wide: 3 columns by 4 rows.
     */
    GROUND_CACHE("Ground cache", 3, 4),
    BURIED_BARREL_CACHE("Buried barrel cache", 4, 4),
    MEDICAL_SUPPLY_CRATE("Medical supply crate", 4, 3),
    PLASTIC_SUITCASE("Plastic suitcase", 4, 3),
    /**
     * PC ends the placeable containers; the constants after it are the airdrop kinds.
     */
    PC("PC", 3, 3),

    // ── Airdrop ──
    AIR_DROP("Common supply crate", 11, 12),
    /**
     * All four airdrop types share an 11 × 12 grid, the largest here; AirDropVariant links each
     * variant to one of them.
     */
    AIR_DROP_MEDICAL("Medical crate", 11, 12),
    AIR_DROP_SUPPLY("Supply crate", 11, 12),
    AIR_DROP_WEAPON("Weapon crate", 11, 12);

    /**
     * Final fields, so a constant's title and size never change at runtime.
     */
    private final String title;
    private final int gridWidth;
    private final int gridHeight;

    LootContainerType(String title, int gridWidth, int gridHeight) {
        this.title = title;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
    }

    @Override
    public String getTitle() { return title; }
    @Override
    public int getGridWidth() { return gridWidth; }
    @Override
    public int getGridHeight() { return gridHeight; }
}
