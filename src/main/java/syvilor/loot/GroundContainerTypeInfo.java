package syvilor.loot;

/**
 * Data-driven container kind for a container item lying on the ground (or worn), named by the
 * server instead of a {@link LootContainerType} constant.
 */
public record GroundContainerTypeInfo(String title, int gridWidth, int gridHeight) implements ContainerTypeInfo {

    @Override
    public String getTitle() { return title; }

    @Override
    public int getGridWidth() { return gridWidth; }

    @Override
    public int getGridHeight() { return gridHeight; }
}
