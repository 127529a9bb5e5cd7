package syvilor.items.equipment;

/**
 * Hearing stats of an earpiece. Neutral values are 1.0 for the multipliers and 0.0 for ranges
 * and reductions.
 *
 * @param hearingRangeMultiplier scales the perceived distance of sounds; below 1 they seem nearer
 * @param footstepAmplification  loudness multiplier for footsteps
 * @param footstepWalkRange      blocks within which walking players are heard, 0 for none
 * @param footstepSprintRange    blocks within which sprinting players are heard, 0 for none
 * @param occlusionReduction     share of the volume lost to walls that is given back, 0 to 1
 * @param gunshotCompression     volume multiplier for gunshots
 * @param windReduction          share of wind noise removed, 0 to 1
 * @param radioSupport           whether the earpiece carries radio
 */
public record EarpieceStats(double hearingRangeMultiplier, double footstepAmplification,
                            double footstepWalkRange, double footstepSprintRange,
                            double occlusionReduction, double gunshotCompression,
                            double windReduction, boolean radioSupport) {

    /** No earpiece worn. */
    public static final EarpieceStats NONE = new EarpieceStats(1.0, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0, false);
}
