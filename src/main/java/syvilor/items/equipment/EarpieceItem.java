package syvilor.items.equipment;

/**
 * Implemented by worn hearing protection. The stats change how the wearer hears gunshots and
 * footsteps.
 */
public interface EarpieceItem {

    EarpieceStats getEarpieceStats();
}
