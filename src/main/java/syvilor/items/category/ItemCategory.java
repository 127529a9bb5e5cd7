package syvilor.items.category;

/**
 * Consumable categories. The names match the category labels used for stats and the flea market.
 */
public enum ItemCategory {
    FOOD,
    DRINK,
    Medkit,
    Pills,
    Injury_treatment
}
