package syvilor.loot;

/**
 * What a container screen needs to know about a container kind: its title and grid size.
 */
public interface ContainerTypeInfo {
    String getTitle();

    int getGridWidth();

    int getGridHeight();
}
