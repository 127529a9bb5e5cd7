/*
 * Declares custom sound events as static Supplier fields and hands them to NeoForge's deferred
 * registration. Each field calls SOUNDS.register with a path and a lambda; the lambda is stored,
 * not run, and NeoForge calls it when the sound event registry is filled, after which the field's
 * get() returns the built SoundEvent. Static initialization runs the fields in declaration order,
 * so SOUNDS has to be declared before every field that uses it. The register method must be called
 * once with the mod event bus during mod construction; without that call none of these entries
 * reach the game registry and their get() calls fail.
 */
package syvilor.sounds;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers mod sound events.
 */
public class ModSounds {

    /**
     * One deferred register tied to the sound event registry and the namespace syvilor, so a call
     * such as register("trade", ...) yields the registry key syvilor:trade. It has to stay the
     * first field: the initializers below refer to it by its simple name, and Java rejects such a
     * use above the declaration as an illegal forward reference. Entries can only be added before
     * the registration event fires; DeferredRegister throws if register(name, ...) is called after
     * that.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "syvilor");

    /**
     * Worked trace of the pattern that each field below repeats: register("light_breath", lambda)
     * reserves syvilor:light_breath and returns a holder typed as Supplier. When NeoForge later
     * runs the lambda, fromNamespaceAndPath builds the same location and createVariableRangeEvent
     * wraps it in a SoundEvent with no fixed range. For such events Minecraft derives the audible
     * range from the volume it is played at: 16 blocks at volume 1 or below, and 16 times the
     * volume above that, so volume 3 reaches 48 blocks.
     */
    public static final Supplier<SoundEvent> LIGHT_BREATH = SOUNDS.register("light_breath",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "light_breath")));

    /**
     * The path appears twice in each entry, once as the registry name and once inside the
     * ResourceLocation, and the two must match. If only the second were edited, the SoundEvent's
     * own location, which the client uses to find its entry in the syvilor sound definitions,
     * would no longer equal the key it is registered under, and the two ids would point at
     * different sounds.
     */
    public static final Supplier<SoundEvent> HEAVY_BREATH = SOUNDS.register("heavy_breath",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "heavy_breath")));

    /**
     * No SoundEvent exists yet when this line runs; EXHAUSTED holds only the name and the lambda.
     * The lambda runs during the registration event and later get() calls return that one
     * instance, so comparing against EXHAUSTED.get() by identity is stable. A get() from code that
     * runs during mod construction, before the event, fails because the holder is not yet bound.
     */
    public static final Supplier<SoundEvent> EXHAUSTED = SOUNDS.register("exhausted",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "exhausted")));

    /**
     * A volume below 1 does not shrink the range of a variable-range event: playing BUTTON_CLICK
     * at volume 0.3 still gives a 16 block range, only quieter, because the range formula grows
     * only when the volume exceeds 1.
     */
    public static final Supplier<SoundEvent> BUTTON_CLICK = SOUNDS.register("button_click",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "button_click")));

    /**
     * The field type is Supplier, so callers see only get(); playing this sound takes TRADE.get(),
     * which is the SoundEvent registered as syvilor:trade.
     */
    public static final Supplier<SoundEvent> TRADE = SOUNDS.register("trade",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "trade")));

    /**
     * Four opening sounds follow, jacket_open, plastic_open, safe_open and woodbox_open, each with
     * its own id. Nothing here links an opening sound to a container or block, so the code that
     * plays one picks the holder itself and passes its get() result.
     */
    public static final Supplier<SoundEvent> JACKET_OPEN = SOUNDS.register("jacket_open",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "jacket_open")));

    public static final Supplier<SoundEvent> PLASTIC_OPEN = SOUNDS.register("plastic_open",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "plastic_open")));

    public static final Supplier<SoundEvent> SAFE_OPEN = SOUNDS.register("safe_open",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "safe_open")));

    public static final Supplier<SoundEvent> WOODBOX_OPEN = SOUNDS.register("woodbox_open",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "woodbox_open")));

    /**
     * Names must be unique within SOUNDS. A second register("upgrade", ...) makes DeferredRegister
     * throw IllegalArgumentException while ModSounds initializes, the JVM then reports
     * ExceptionInInitializerError on first use of the class, and no sound from this register
     * reaches the game.
     */
    public static final Supplier<SoundEvent> UPGRADE = SOUNDS.register("upgrade",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "upgrade")));

    /**
     * Registry names and paths may only use lowercase letters, digits and the characters _ - . /;
     * leg_break passes, while a path with an uppercase letter would make ResourceLocation throw
     * during class initialization rather than later when the sound is played.
     */
    public static final Supplier<SoundEvent> LEG_BREAK = SOUNDS.register("leg_break",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "leg_break")));

    /**
     * bone_break and leg_break are independent entries with separate ids; nothing in these
     * declarations decides which of them plays for a given injury, that choice belongs to the
     * caller.
     */
    public static final Supplier<SoundEvent> BONE_BREAK = SOUNDS.register("bone_break",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "bone_break")));

    /**
     * Long compound paths like scav_leg_break_cry are accepted as they are; only the allowed
     * character set and uniqueness within the syvilor namespace are checked.
     */
    public static final Supplier<SoundEvent> SCAV_LEG_BREAK_CRY = SOUNDS.register("scav_leg_break_cry",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "scav_leg_break_cry")));

    /**
     * cms_use and the salewa_use entry after it are registered exactly like the rest and carry no
     * behavior of their own; each SoundEvent holds only its location and the variable-range rule.
     */
    public static final Supplier<SoundEvent> CMS_USE = SOUNDS.register("cms_use",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "cms_use")));

    public static final Supplier<SoundEvent> SALEWA_USE = SOUNDS.register("salewa_use",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "salewa_use")));

    /**
     * PAIN_GROAN, TINNITUS and HURT are plain variable-range events; a caller that wants one heard
     * only close to its source must keep the volume at or below 1, since such an event never gets
     * a cutoff smaller than 16 blocks.
     */
    public static final Supplier<SoundEvent> PAIN_GROAN = SOUNDS.register("pain_groan",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "pain_groan")));

    /**
     * No looping or duration is set here, because a SoundEvent carries only its location and
     * range; how long tinnitus lasts or whether it repeats depends on the audio under this id and
     * on the code that plays it.
     */
    public static final Supplier<SoundEvent> TINNITUS = SOUNDS.register("tinnitus",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "tinnitus")));

    public static final Supplier<SoundEvent> HURT = SOUNDS.register("hurt",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "hurt")));

    /**
     * Five voice entries follow: scav_contact, scav_bomb, pmc_get_out, scav_idle_chatter and
     * scav_sing. Each is a single SoundEvent; when its sound definition lists several audio files,
     * the client picks one of them on each play, so variety comes from that definition rather than
     * from extra fields here.
     */
    public static final Supplier<SoundEvent> SCAV_CONTACT = SOUNDS.register("scav_contact",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "scav_contact")));

    public static final Supplier<SoundEvent> SCAV_BOMB = SOUNDS.register("scav_bomb",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "scav_bomb")));

    public static final Supplier<SoundEvent> PMC_GET_OUT = SOUNDS.register("pmc_get_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "pmc_get_out")));

    public static final Supplier<SoundEvent> SCAV_IDLE_CHATTER = SOUNDS.register("scav_idle_chatter",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "scav_idle_chatter")));

    public static final Supplier<SoundEvent> SCAV_SING = SOUNDS.register("scav_sing",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "scav_sing")));

    /**
     * First of the weapon blocks that share six ids: <weapon>_fire followed by _indoor, _close,
     * _mid, _far and _distant. Only registration happens here; nothing in this class chooses a
     * variant, so the code that fires a weapon picks the holder and the volume, and for a
     * variable-range event the volume also sets the reach, e.g. volume 6 carries 96 blocks.
     */
    public static final Supplier<SoundEvent> M9A3_FIRE = SOUNDS.register("m9a3_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_fire")));

    /**
     * The indoor variant is a separate event, not a setting on m9a3_fire; a SoundEvent carries
     * only its location and range, so any difference indoors comes from the audio registered under
     * this id.
     */
    public static final Supplier<SoundEvent> M9A3_FIRE_INDOOR = SOUNDS.register("m9a3_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_fire_indoor")));

    /**
     * The close, mid, far and distant entries differ only in their ids here; how loud and how far
     * each one carries is set by the volume passed when it is played, not by anything in these
     * declarations.
     */
    public static final Supplier<SoundEvent> M9A3_FIRE_CLOSE = SOUNDS.register("m9a3_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_fire_close")));

    public static final Supplier<SoundEvent> M9A3_FIRE_MID = SOUNDS.register("m9a3_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_fire_mid")));

    public static final Supplier<SoundEvent> M9A3_FIRE_FAR = SOUNDS.register("m9a3_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_fire_far")));

    public static final Supplier<SoundEvent> M9A3_FIRE_DISTANT = SOUNDS.register("m9a3_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_fire_distant")));

    /**
     * glock17 repeats the six-variant layout with its own prefix. Adding a weapon in this style
     * takes six register calls and six matching entries in the syvilor sound definitions, because
     * a registered id without a definition plays nothing on the client.
     */
    public static final Supplier<SoundEvent> GLOCK17_FIRE = SOUNDS.register("glock17_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "glock17_fire")));

    public static final Supplier<SoundEvent> GLOCK17_FIRE_INDOOR = SOUNDS.register("glock17_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "glock17_fire_indoor")));

    public static final Supplier<SoundEvent> GLOCK17_FIRE_CLOSE = SOUNDS.register("glock17_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "glock17_fire_close")));

    public static final Supplier<SoundEvent> GLOCK17_FIRE_MID = SOUNDS.register("glock17_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "glock17_fire_mid")));

    public static final Supplier<SoundEvent> GLOCK17_FIRE_FAR = SOUNDS.register("glock17_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "glock17_fire_far")));

    public static final Supplier<SoundEvent> GLOCK17_FIRE_DISTANT = SOUNDS.register("glock17_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "glock17_fire_distant")));

    /**
     * mp443 again has all six variants. For these blocks each field name is its path in uppercase,
     * e.g. MP443_FIRE_FAR for mp443_fire_far, which makes a field easy to find from an id.
     */
    public static final Supplier<SoundEvent> MP443_FIRE = SOUNDS.register("mp443_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp443_fire")));

    public static final Supplier<SoundEvent> MP443_FIRE_INDOOR = SOUNDS.register("mp443_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp443_fire_indoor")));

    public static final Supplier<SoundEvent> MP443_FIRE_CLOSE = SOUNDS.register("mp443_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp443_fire_close")));

    public static final Supplier<SoundEvent> MP443_FIRE_MID = SOUNDS.register("mp443_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp443_fire_mid")));

    public static final Supplier<SoundEvent> MP443_FIRE_FAR = SOUNDS.register("mp443_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp443_fire_far")));

    public static final Supplier<SoundEvent> MP443_FIRE_DISTANT = SOUNDS.register("mp443_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp443_fire_distant")));

    /**
     * The c130 block has five entries, c130 plus _close, _mid, _far and _distant, and unlike the
     * six-variant weapon blocks it has no _indoor id, so a caller that picks an indoor variant
     * finds no such holder here.
     */
    public static final Supplier<SoundEvent> C130 = SOUNDS.register("c130",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "c130")));

    public static final Supplier<SoundEvent> C130_CLOSE = SOUNDS.register("c130_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "c130_close")));

    public static final Supplier<SoundEvent> C130_MID = SOUNDS.register("c130_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "c130_mid")));

    public static final Supplier<SoundEvent> C130_FAR = SOUNDS.register("c130_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "c130_far")));

    public static final Supplier<SoundEvent> C130_DISTANT = SOUNDS.register("c130_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "c130_distant")));

    /**
     * Handling sounds for m9a3: reload, mag_insert, mag_in, slide, ads_in and ads_out. Further
     * m9a3 entries (slide_in, slide_out, mag_out) are declared lower down; where a field sits
     * after SOUNDS has no effect on its id, since each entry is keyed by its name.
     */
    public static final Supplier<SoundEvent> M9A3_RELOAD = SOUNDS.register("m9a3_reload",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_reload")));

    public static final Supplier<SoundEvent> M9A3_MAG_INSERT = SOUNDS.register("m9a3_mag_insert",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_mag_insert")));

    public static final Supplier<SoundEvent> M9A3_MAG_IN = SOUNDS.register("m9a3_mag_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_mag_in")));

    public static final Supplier<SoundEvent> M9A3_SLIDE = SOUNDS.register("m9a3_slide",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_slide")));

    /**
     * ads_in and ads_out are separate events, so each direction of the transition has its own
     * holder and its own audio.
     */
    public static final Supplier<SoundEvent> M9A3_ADS_IN = SOUNDS.register("m9a3_ads_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_ads_in")));

    public static final Supplier<SoundEvent> M9A3_ADS_OUT = SOUNDS.register("m9a3_ads_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_ads_out")));

    /**
     * Three casing sounds keyed by caliber: shell_9mm, shell_12g and shell_556. A digit may follow
     * an underscore in a path; only the character set is checked, not the shape of each segment.
     */
    public static final Supplier<SoundEvent> SHELL_9MM = SOUNDS.register("shell_9mm",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "shell_9mm")));

    public static final Supplier<SoundEvent> SHELL_12G = SOUNDS.register("shell_12g",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "shell_12g")));

    public static final Supplier<SoundEvent> SHELL_556 = SOUNDS.register("shell_556",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "shell_556")));

    /**
     * Seven impact sounds follow: rock, bullet, metal, glass, wood, water and plastic. None of
     * them is marked as a default, and matching a hit block or material to one of them is left to
     * the caller.
     */
    public static final Supplier<SoundEvent> ROCK_IMPACT = SOUNDS.register("rock_impact",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "rock_impact")));

    public static final Supplier<SoundEvent> BULLET_IMPACT = SOUNDS.register("bullet_impact",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "bullet_impact")));

    public static final Supplier<SoundEvent> METAL_IMPACT = SOUNDS.register("metal_impact",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "metal_impact")));

    public static final Supplier<SoundEvent> GLASS_IMPACT = SOUNDS.register("glass_impact",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "glass_impact")));

    public static final Supplier<SoundEvent> WOOD_IMPACT = SOUNDS.register("wood_impact",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "wood_impact")));

    public static final Supplier<SoundEvent> WATER_IMPACT = SOUNDS.register("water_impact",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "water_impact")));

    public static final Supplier<SoundEvent> PLASTIC_IMPACT = SOUNDS.register("plastic_impact",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "plastic_impact")));

    /**
     * m9a3_slide_in and m9a3_slide_out sit apart from m9a3_slide above; all three are distinct
     * ids, so the single slide sound and the in/out pair exist side by side and the caller chooses
     * between them.
     */
    public static final Supplier<SoundEvent> M9A3_SLIDE_IN = SOUNDS.register("m9a3_slide_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_slide_in")));

    public static final Supplier<SoundEvent> M9A3_SLIDE_OUT = SOUNDS.register("m9a3_slide_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_slide_out")));

    public static final Supplier<SoundEvent> M9A3_MAG_OUT = SOUNDS.register("m9a3_mag_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m9a3_mag_out")));

    /**
     * load_mag_round has no weapon prefix, so it is one shared event for loading a round into a
     * magazine; a weapon-specific version would need a new entry with its own id.
     */
    public static final Supplier<SoundEvent> LOAD_MAG_ROUND = SOUNDS.register("load_mag_round",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "load_mag_round")));

    /**
     * mp133 fire block with the same six variants as the other weapons, prefixed mp133_.
     */
    public static final Supplier<SoundEvent> MP133_FIRE = SOUNDS.register("mp133_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_fire")));

    public static final Supplier<SoundEvent> MP133_FIRE_INDOOR = SOUNDS.register("mp133_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_fire_indoor")));

    public static final Supplier<SoundEvent> MP133_FIRE_CLOSE = SOUNDS.register("mp133_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_fire_close")));

    public static final Supplier<SoundEvent> MP133_FIRE_MID = SOUNDS.register("mp133_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_fire_mid")));

    public static final Supplier<SoundEvent> MP133_FIRE_FAR = SOUNDS.register("mp133_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_fire_far")));

    public static final Supplier<SoundEvent> MP133_FIRE_DISTANT = SOUNDS.register("mp133_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_fire_distant")));

    /**
     * mp133 has seven handling entries: reload, mag_insert, mag_in, slide, slide_in, slide_out and
     * mag_out, which is the union of the two m9a3 handling groups without the ads pair.
     */
    public static final Supplier<SoundEvent> MP133_RELOAD = SOUNDS.register("mp133_reload",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_reload")));

    public static final Supplier<SoundEvent> MP133_MAG_INSERT = SOUNDS.register("mp133_mag_insert",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_mag_insert")));

    public static final Supplier<SoundEvent> MP133_MAG_IN = SOUNDS.register("mp133_mag_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_mag_in")));

    public static final Supplier<SoundEvent> MP133_SLIDE = SOUNDS.register("mp133_slide",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_slide")));

    public static final Supplier<SoundEvent> MP133_SLIDE_IN = SOUNDS.register("mp133_slide_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_slide_in")));

    public static final Supplier<SoundEvent> MP133_SLIDE_OUT = SOUNDS.register("mp133_slide_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_slide_out")));

    public static final Supplier<SoundEvent> MP133_MAG_OUT = SOUNDS.register("mp133_mag_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp133_mag_out")));
    /**
     * mp5 fire block with six variants; it follows mp133_mag_out with no blank line between them,
     * which changes nothing about registration.
     */
    public static final Supplier<SoundEvent> MP5_FIRE = SOUNDS.register("mp5_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp5_fire")));

    public static final Supplier<SoundEvent> MP5_FIRE_INDOOR = SOUNDS.register("mp5_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp5_fire_indoor")));

    public static final Supplier<SoundEvent> MP5_FIRE_CLOSE = SOUNDS.register("mp5_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp5_fire_close")));

    public static final Supplier<SoundEvent> MP5_FIRE_MID = SOUNDS.register("mp5_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp5_fire_mid")));

    public static final Supplier<SoundEvent> MP5_FIRE_FAR = SOUNDS.register("mp5_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp5_fire_far")));

    public static final Supplier<SoundEvent> MP5_FIRE_DISTANT = SOUNDS.register("mp5_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp5_fire_distant")));

    /**
     * saiga9 and the saiga12 block below each have their own six variants; the number is part of
     * the path and is what keeps the two sets of ids apart.
     */
    public static final Supplier<SoundEvent> SAIGA9_FIRE = SOUNDS.register("saiga9_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga9_fire")));

    public static final Supplier<SoundEvent> SAIGA9_FIRE_INDOOR = SOUNDS.register("saiga9_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga9_fire_indoor")));

    public static final Supplier<SoundEvent> SAIGA9_FIRE_CLOSE = SOUNDS.register("saiga9_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga9_fire_close")));

    public static final Supplier<SoundEvent> SAIGA9_FIRE_MID = SOUNDS.register("saiga9_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga9_fire_mid")));

    public static final Supplier<SoundEvent> SAIGA9_FIRE_FAR = SOUNDS.register("saiga9_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga9_fire_far")));

    public static final Supplier<SoundEvent> SAIGA9_FIRE_DISTANT = SOUNDS.register("saiga9_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga9_fire_distant")));

    /**
     * saiga12 fire block: saiga12_fire, _indoor, _close, _mid, _far and _distant.
     */
    public static final Supplier<SoundEvent> SAIGA12_FIRE = SOUNDS.register("saiga12_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga12_fire")));

    public static final Supplier<SoundEvent> SAIGA12_FIRE_INDOOR = SOUNDS.register("saiga12_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga12_fire_indoor")));

    public static final Supplier<SoundEvent> SAIGA12_FIRE_CLOSE = SOUNDS.register("saiga12_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga12_fire_close")));

    public static final Supplier<SoundEvent> SAIGA12_FIRE_MID = SOUNDS.register("saiga12_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga12_fire_mid")));

    public static final Supplier<SoundEvent> SAIGA12_FIRE_FAR = SOUNDS.register("saiga12_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga12_fire_far")));

    public static final Supplier<SoundEvent> SAIGA12_FIRE_DISTANT = SOUNDS.register("saiga12_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "saiga12_fire_distant")));

    /**
     * mp5 handling uses four prefixed ids, mp5_mag_insert, mp5_mag_in, mp5_slide_in and
     * mp5_mag_out, with the unprefixed check_chamber declared between them.
     */
    public static final Supplier<SoundEvent> MP5_MAG_INSERT = SOUNDS.register("mp5_mag_insert",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp5_mag_insert")));

    public static final Supplier<SoundEvent> MP5_MAG_IN = SOUNDS.register("mp5_mag_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp5_mag_in")));

    public static final Supplier<SoundEvent> MP5_SLIDE_IN = SOUNDS.register("mp5_slide_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp5_slide_in")));

    /**
     * check_chamber, like fire_mode below, has no weapon prefix and is one shared event for every
     * weapon that plays it.
     */
    public static final Supplier<SoundEvent> CHECK_CHAMBER = SOUNDS.register("check_chamber",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "check_chamber")));

    public static final Supplier<SoundEvent> MP5_MAG_OUT = SOUNDS.register("mp5_mag_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mp5_mag_out")));

    public static final Supplier<SoundEvent> FIRE_MODE = SOUNDS.register("fire_mode",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "fire_mode")));

    /**
     * blood_splatter, bullet_whiz and draw_holster are general combat sounds not tied to a weapon
     * id; like the rest, their reach follows the volume they are played at.
     */
    public static final Supplier<SoundEvent> BLOOD_SPLATTER = SOUNDS.register("blood_splatter",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "blood_splatter")));

    public static final Supplier<SoundEvent> BULLET_WHIZ = SOUNDS.register("bullet_whiz",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "bullet_whiz")));

    public static final Supplier<SoundEvent> DRAW_HOLSTER = SOUNDS.register("draw_holster",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "draw_holster")));

    /**
     * akm fire block: six variants written without blank lines between them, which has no effect
     * on the entries.
     */
    public static final Supplier<SoundEvent> AKM_FIRE = SOUNDS.register("akm_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_fire")));
    public static final Supplier<SoundEvent> AKM_FIRE_INDOOR = SOUNDS.register("akm_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_fire_indoor")));
    public static final Supplier<SoundEvent> AKM_FIRE_CLOSE = SOUNDS.register("akm_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_fire_close")));
    public static final Supplier<SoundEvent> AKM_FIRE_MID = SOUNDS.register("akm_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_fire_mid")));
    public static final Supplier<SoundEvent> AKM_FIRE_FAR = SOUNDS.register("akm_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_fire_far")));
    public static final Supplier<SoundEvent> AKM_FIRE_DISTANT = SOUNDS.register("akm_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_fire_distant")));

    // ── VPO-209 fire ────────────────────────────────────────────────────────
    public static final Supplier<SoundEvent> VPO209_FIRE = SOUNDS.register("vpo209_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "vpo209_fire")));
    /**
     * vpo209 has the same six variants as the other weapon blocks; the section comment above its
     * first entry only marks the group.
     */
    public static final Supplier<SoundEvent> VPO209_FIRE_INDOOR = SOUNDS.register("vpo209_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "vpo209_fire_indoor")));
    public static final Supplier<SoundEvent> VPO209_FIRE_CLOSE = SOUNDS.register("vpo209_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "vpo209_fire_close")));
    public static final Supplier<SoundEvent> VPO209_FIRE_MID = SOUNDS.register("vpo209_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "vpo209_fire_mid")));
    public static final Supplier<SoundEvent> VPO209_FIRE_FAR = SOUNDS.register("vpo209_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "vpo209_fire_far")));
    public static final Supplier<SoundEvent> VPO209_FIRE_DISTANT = SOUNDS.register("vpo209_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "vpo209_fire_distant")));

    // ── AK Suppressor ─────────────────────────────────────────
    public static final Supplier<SoundEvent> AK_SUPPRESSOR_FIRE = SOUNDS.register("ak_suppressor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak_suppressor")));

    /**
     * Suppressor ids do not follow their field names: AK_SUPPRESSOR_FIRE is syvilor:ak_suppressor
     * and AK_SUPPRESSOR_FIRE_CLOSE is syvilor:ak_suppressor_close, with no _fire in the path. The
     * group has four entries, base, close, mid and indoor, so an id built from the weapon pattern,
     * such as ak_suppressor_fire_far, is not registered here.
     */
    public static final Supplier<SoundEvent> AK_SUPPRESSOR_FIRE_CLOSE = SOUNDS.register("ak_suppressor_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak_suppressor_close")));

    public static final Supplier<SoundEvent> AK_SUPPRESSOR_FIRE_MID = SOUNDS.register("ak_suppressor_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak_suppressor_mid")));

    public static final Supplier<SoundEvent> AK_SUPPRESSOR_FIRE_INDOOR = SOUNDS.register("ak_suppressor_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak_suppressor_indoor")));

    // ── AR15 Suppressor ───────────────────────────────────────
    public static final Supplier<SoundEvent> AR15_SUPPRESSOR_FIRE = SOUNDS.register("ar15_suppressor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ar15_suppressor")));

    /**
     * ar15 suppressor mirrors the ak layout: ar15_suppressor, _close, _mid and _indoor, again
     * without _fire in the path and without far or distant entries.
     */
    public static final Supplier<SoundEvent> AR15_SUPPRESSOR_FIRE_CLOSE = SOUNDS.register("ar15_suppressor_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ar15_suppressor_close")));

    public static final Supplier<SoundEvent> AR15_SUPPRESSOR_FIRE_MID = SOUNDS.register("ar15_suppressor_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ar15_suppressor_mid")));

    public static final Supplier<SoundEvent> AR15_SUPPRESSOR_FIRE_INDOOR = SOUNDS.register("ar15_suppressor_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ar15_suppressor_indoor")));

    // ── AK-74 fire ────────────────────────────────────────────────────────────
    public static final Supplier<SoundEvent> AK74_FIRE = SOUNDS.register("ak74_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak74_fire")));
    /**
     * ak74 fire block, six variants with prefix ak74_.
     */
    public static final Supplier<SoundEvent> AK74_FIRE_INDOOR = SOUNDS.register("ak74_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak74_fire_indoor")));
    public static final Supplier<SoundEvent> AK74_FIRE_CLOSE = SOUNDS.register("ak74_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak74_fire_close")));
    public static final Supplier<SoundEvent> AK74_FIRE_MID = SOUNDS.register("ak74_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak74_fire_mid")));
    public static final Supplier<SoundEvent> AK74_FIRE_FAR = SOUNDS.register("ak74_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak74_fire_far")));
    public static final Supplier<SoundEvent> AK74_FIRE_DISTANT = SOUNDS.register("ak74_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak74_fire_distant")));

    // ── AK-101 fire ───────────────────────────────────────────────────────────
    public static final Supplier<SoundEvent> AK101_FIRE = SOUNDS.register("ak101_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak101_fire")));
    /**
     * ak101 fire block, six variants with prefix ak101_.
     */
    public static final Supplier<SoundEvent> AK101_FIRE_INDOOR = SOUNDS.register("ak101_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak101_fire_indoor")));
    public static final Supplier<SoundEvent> AK101_FIRE_CLOSE = SOUNDS.register("ak101_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak101_fire_close")));
    public static final Supplier<SoundEvent> AK101_FIRE_MID = SOUNDS.register("ak101_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak101_fire_mid")));
    public static final Supplier<SoundEvent> AK101_FIRE_FAR = SOUNDS.register("ak101_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak101_fire_far")));
    public static final Supplier<SoundEvent> AK101_FIRE_DISTANT = SOUNDS.register("ak101_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "ak101_fire_distant")));

    // ── M4A1 fire ─────────────────────────────────────────────────────────────
    public static final Supplier<SoundEvent> M4A1_FIRE = SOUNDS.register("m4a1_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m4a1_fire")));
    /**
     * m4a1 fire block, six variants with prefix m4a1_.
     */
    public static final Supplier<SoundEvent> M4A1_FIRE_INDOOR = SOUNDS.register("m4a1_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m4a1_fire_indoor")));
    public static final Supplier<SoundEvent> M4A1_FIRE_CLOSE = SOUNDS.register("m4a1_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m4a1_fire_close")));
    public static final Supplier<SoundEvent> M4A1_FIRE_MID = SOUNDS.register("m4a1_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m4a1_fire_mid")));
    public static final Supplier<SoundEvent> M4A1_FIRE_FAR = SOUNDS.register("m4a1_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m4a1_fire_far")));
    public static final Supplier<SoundEvent> M4A1_FIRE_DISTANT = SOUNDS.register("m4a1_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m4a1_fire_distant")));

    /**
     * m4a1 handling: three entries follow, a magazine-out, an insert and a magazine-in sound, each
     * under its own id.
     */
    public static final Supplier<SoundEvent> M4A1_MAG_OUT = SOUNDS.register("m4a1_mag_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m4a1_mag_out")));
    public static final Supplier<SoundEvent> M4A1_MAG_INSERT = SOUNDS.register("m4a1_mag_in_sert",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m4a1_mag_in_sert")));
    public static final Supplier<SoundEvent> M4A1_MAG_IN = SOUNDS.register("m4a1_mag_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "m4a1_mag_in")));

    // ── AKS-74U fire ──────────────────────────────────────────────────────────
    public static final Supplier<SoundEvent> AKS74U_FIRE = SOUNDS.register("aks74u_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "aks74u_fire")));
    /**
     * aks74u fire block; the lowercase u in the prefix is required, since paths reject uppercase
     * letters.
     */
    public static final Supplier<SoundEvent> AKS74U_FIRE_INDOOR = SOUNDS.register("aks74u_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "aks74u_fire_indoor")));
    public static final Supplier<SoundEvent> AKS74U_FIRE_CLOSE = SOUNDS.register("aks74u_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "aks74u_fire_close")));
    public static final Supplier<SoundEvent> AKS74U_FIRE_MID = SOUNDS.register("aks74u_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "aks74u_fire_mid")));
    public static final Supplier<SoundEvent> AKS74U_FIRE_FAR = SOUNDS.register("aks74u_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "aks74u_fire_far")));
    public static final Supplier<SoundEvent> AKS74U_FIRE_DISTANT = SOUNDS.register("aks74u_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "aks74u_fire_distant")));

    // ── Mosin-Nagant ─────────────────────────────────────────────────────────
    public static final Supplier<SoundEvent> MOSIN_FIRE = SOUNDS.register("mosin_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mosin_fire")));
    /**
     * Mosin block with the six fire variants; its ids use the short prefix mosin_.
     */
    public static final Supplier<SoundEvent> MOSIN_FIRE_INDOOR = SOUNDS.register("mosin_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mosin_fire_indoor")));
    public static final Supplier<SoundEvent> MOSIN_FIRE_CLOSE = SOUNDS.register("mosin_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mosin_fire_close")));
    public static final Supplier<SoundEvent> MOSIN_FIRE_MID = SOUNDS.register("mosin_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mosin_fire_mid")));
    public static final Supplier<SoundEvent> MOSIN_FIRE_FAR = SOUNDS.register("mosin_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mosin_fire_far")));
    public static final Supplier<SoundEvent> MOSIN_FIRE_DISTANT = SOUNDS.register("mosin_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mosin_fire_distant")));

    /**
     * Three mosin handling entries: mosin_bolt_out, mosin_bolt_in and mosin_load_ammo, so the bolt
     * movement is split into two events that a caller plays separately.
     */
    public static final Supplier<SoundEvent> MOSIN_BOLT_OUT = SOUNDS.register("mosin_bolt_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mosin_bolt_out")));
    public static final Supplier<SoundEvent> MOSIN_BOLT_IN = SOUNDS.register("mosin_bolt_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mosin_bolt_in")));
    public static final Supplier<SoundEvent> MOSIN_LOAD_AMMO = SOUNDS.register("mosin_load_ammo",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "mosin_load_ammo")));

    // ── SKS ──────────────────────────────────────────────────────────────────
    public static final Supplier<SoundEvent> SKS_FIRE = SOUNDS.register("sks_fire",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "sks_fire")));
    /**
     * sks fire block, six variants with prefix sks_.
     */
    public static final Supplier<SoundEvent> SKS_FIRE_INDOOR = SOUNDS.register("sks_fire_indoor",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "sks_fire_indoor")));
    public static final Supplier<SoundEvent> SKS_FIRE_CLOSE = SOUNDS.register("sks_fire_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "sks_fire_close")));
    public static final Supplier<SoundEvent> SKS_FIRE_MID = SOUNDS.register("sks_fire_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "sks_fire_mid")));
    public static final Supplier<SoundEvent> SKS_FIRE_FAR = SOUNDS.register("sks_fire_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "sks_fire_far")));
    public static final Supplier<SoundEvent> SKS_FIRE_DISTANT = SOUNDS.register("sks_fire_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "sks_fire_distant")));

    /**
     * sks handling: load_ammo, slide_in and slide_out, with no separate magazine entries.
     */
    public static final Supplier<SoundEvent> SKS_LOAD_AMMO = SOUNDS.register("sks_load_ammo",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "sks_load_ammo")));
    public static final Supplier<SoundEvent> SKS_SLIDE_IN = SOUNDS.register("sks_slide_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "sks_slide_in")));
    public static final Supplier<SoundEvent> SKS_SLIDE_OUT = SOUNDS.register("sks_slide_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "sks_slide_out")));

    /**
     * akm handling has six entries, reload, mag_insert, mag_in, slide_in, slide_out and mag_out,
     * declared far from the akm fire block; as with m9a3, their position after SOUNDS does not
     * change any id.
     */
    public static final Supplier<SoundEvent> AKM_RELOAD = SOUNDS.register("akm_reload",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_reload")));
    public static final Supplier<SoundEvent> AKM_MAG_INSERT = SOUNDS.register("akm_mag_insert",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_mag_insert")));
    public static final Supplier<SoundEvent> AKM_MAG_IN = SOUNDS.register("akm_mag_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_mag_in")));
    public static final Supplier<SoundEvent> AKM_SLIDE_IN = SOUNDS.register("akm_slide_in",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_slide_in")));
    public static final Supplier<SoundEvent> AKM_SLIDE_OUT = SOUNDS.register("akm_slide_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_slide_out")));
    public static final Supplier<SoundEvent> AKM_MAG_OUT = SOUNDS.register("akm_mag_out",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "akm_mag_out")));

    // ── F-1 grenade ───────────────────────────────────────────────────────────
    public static final Supplier<SoundEvent> F1_PIN_PULL = SOUNDS.register("f1_pin_pull",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "f1_pin_pull")));
    /**
     * The f1 group has seven entries: pin_pull, five explosion entries (base, close, mid, far,
     * distant, with no indoor variant) and bounce. An explosion played at volume 10 would carry
     * 160 blocks, since the variable-range rule applies here as well.
     */
    public static final Supplier<SoundEvent> F1_EXPLOSION = SOUNDS.register("f1_explosion",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "f1_explosion")));
    public static final Supplier<SoundEvent> F1_EXPLOSION_CLOSE = SOUNDS.register("f1_explosion_close",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "f1_explosion_close")));
    public static final Supplier<SoundEvent> F1_EXPLOSION_MID = SOUNDS.register("f1_explosion_mid",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "f1_explosion_mid")));
    public static final Supplier<SoundEvent> F1_EXPLOSION_FAR = SOUNDS.register("f1_explosion_far",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "f1_explosion_far")));
    public static final Supplier<SoundEvent> F1_EXPLOSION_DISTANT = SOUNDS.register("f1_explosion_distant",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "f1_explosion_distant")));
    /**
     * f1_bounce is a single event; repeated bounces reuse this one holder.
     */
    public static final Supplier<SoundEvent> F1_BOUNCE = SOUNDS.register("f1_bounce",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "f1_bounce")));

    /**
     * Last entry; a new field can go here or anywhere else after SOUNDS, because class
     * initialization finishes before the body of register(eventBus) runs.
     */
    public static final Supplier<SoundEvent> COPPER_STEP = SOUNDS.register("copper_step",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "copper_step")));

    /**
     * Attaches SOUNDS to the given bus, normally the mod event bus from the mod constructor.
     * Calling ModSounds.register first triggers class initialization, so every register call above
     * has already run when this body starts. Calling this method a second time makes
     * DeferredRegister throw IllegalStateException, since it can be attached to only one bus.
     */
    public static void register(IEventBus eventBus) {
        // After this, NeoForge runs the stored lambdas when it fires the registration event for
        // the sound event registry, in the order the entries were added, binding each holder
        // declared above.
        SOUNDS.register(eventBus);
    }
}
