package syvilor.uniform;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Resolves model and texture paths for the uniform renderer, separately for the
 * upper and the lower clothing part.
 */
public final class UniformAssets {

    private UniformAssets() {
    }

    /**
     * Upper sets that can be chosen outside creative mode, once unlocked.
     */
    public static final UpperClothing[] SELECTABLE_UPPER = {UpperClothing.DEFAULT, UpperClothing.SCAV_TAC};
    /**
     * Lower sets that can be chosen outside creative mode, once unlocked.
     */
    public static final LowerClothing[] SELECTABLE_LOWER = {LowerClothing.DEFAULT, LowerClothing.SCAV_TAC};

    /**
     * The upper sets a player may choose from in the outfitter.
     */
    public static UpperClothing[] selectableUpper(boolean creative, CharacterData character) {
        if (creative) return UpperClothing.values();
        List<UpperClothing> owned = new ArrayList<>();
        // Without a character only DEFAULT is offered, so the result is never empty. With a
        // character, a locked DEFAULT can leave it empty.
        for (UpperClothing u : SELECTABLE_UPPER)
            if (character == null ? u == UpperClothing.DEFAULT : character.isUpperUnlocked(u)) owned.add(u);
        return owned.toArray(new UpperClothing[0]);
    }

    /**
     * The lower sets a player may choose from in the outfitter.
     */
    public static LowerClothing[] selectableLower(boolean creative, CharacterData character) {
        if (creative) return LowerClothing.values();
        List<LowerClothing> owned = new ArrayList<>();
        // Same rule as selectableUpper: a null character still gets DEFAULT.
        for (LowerClothing l : SELECTABLE_LOWER)
            if (character == null ? l == LowerClothing.DEFAULT : character.isLowerUnlocked(l)) owned.add(l);
        return owned.toArray(new LowerClothing[0]);
    }

    /**
     * Whether the combination may be worn: anything in creative mode, otherwise only
     * selectable sets the character has unlocked.
     */
    public static boolean isAllowed(UpperClothing upper, LowerClothing lower, boolean creative, CharacterData character) {
        if (creative) return true;
        // Unlike the selectors, a null character is refused even for DEFAULT, so a set offered in
        // the outfitter can still fail here.
        return contains(SELECTABLE_UPPER, upper) && contains(SELECTABLE_LOWER, lower)
                && character != null
                && character.isUpperUnlocked(upper) && character.isLowerUnlocked(lower);
    }

    private static <T> boolean contains(T[] values, T value) {
        // Identity comparison is enough because the values are enum constants.
        for (T v : values) if (v == value) return true;
        return false;
    }

    public static final String[] UPPER_BONES =
            {"Body", "Left Arm", "la", "Right Arm", "ra"};

    public static final String[] LOWER_BONES = {"Left Leg", "Right Leg"};

    /**
     * Upper-body model for the chosen set: the side's standard model or the
     * SCAV_TAC model.
     */
    public static ResourceLocation upperGeo(CharacterSide side, UpperClothing clothing) {
        // SCAV_TAC uses the bear model whatever the side.
        return clothing == UpperClothing.SCAV_TAC
                ? path("geo/uniform/bear/scav_tac.geo.json") : standardGeo(side);
    }

    /**
     * Lower-body model for the chosen set.
     */
    public static ResourceLocation lowerGeo(CharacterSide side, LowerClothing clothing) {
        return clothing == LowerClothing.SCAV_TAC
                ? path("geo/uniform/bear/scav_tac.geo.json") : standardGeo(side);
    }

    /**
     * The arm model worn for the chosen upper set.
     */
    public static ResourceLocation armGeo(CharacterSide side, UpperClothing clothing) {
        return clothing == UpperClothing.SCAV_TAC
                ? path("geo/weapon/gun/arm/bear/scav_tac.geo.json")
                : path(side == CharacterSide.BEAR
                ? "geo/weapon/gun/arm/bear/bearstandard.geo.json"
                : "geo/weapon/gun/arm/usec/usecstandard.geo.json");
    }

    /**
     * Shared by the upper and lower SCAV_TAC parts, which lets isOnePiece hold for that pair.
     */
    private static final ResourceLocation SCAV_TAC_SKIN =
            path("textures/model/uniform/bear/scav_tec.png");

    /**
     * Upper-body skin for the chosen set.
     */
    public static ResourceLocation upperTexture(CharacterSide side, UpperClothing clothing) {
        return clothing == UpperClothing.SCAV_TAC ? SCAV_TAC_SKIN : standardTexture(side);
    }

    /**
     * Lower-body skin for the chosen set.
     */
    public static ResourceLocation lowerTexture(CharacterSide side, LowerClothing clothing) {
        return clothing == LowerClothing.SCAV_TAC ? SCAV_TAC_SKIN : standardTexture(side);
    }

    /**
     * Whether upper and lower part resolve to the same model and skin.
     */
    public static boolean isOnePiece(CharacterSide side, UpperClothing upper, LowerClothing lower) {
        // Sets other than SCAV_TAC all fall back to the standard assets. So COMMANDO upper with
        // DEFAULT lower counts as one piece, while DEFAULT upper with SCAV_TAC lower does not.
        return upperGeo(side, upper).equals(lowerGeo(side, lower))
                && upperTexture(side, upper).equals(lowerTexture(side, lower));
    }

    private static ResourceLocation standardGeo(CharacterSide side) {
        // Every side other than BEAR gets the usec assets.
        return path(side == CharacterSide.BEAR
                ? "geo/uniform/bear/bearstandard.geo.json" : "geo/uniform/usec/usecstandard.geo.json");
    }

    private static ResourceLocation standardTexture(CharacterSide side) {
        return path(side == CharacterSide.BEAR
                ? "textures/model/uniform/bear/bearstandard.png"
                : "textures/model/uniform/usec/usecstandard.png");
    }

    private static ResourceLocation path(String path) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", path);
    }
}
