package syvilor.entity.ai;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import syvilor.config.ScavAiConfigManager;
import syvilor.items.firearm.WeaponClass;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Externalized tuning values for the Scav AI sub-systems (combat, cover query
 * shape, weapon behaviors). Values are loaded from
 * {@code data/syvilor/scav_ai/tuning.json} once, on first access, then
 * cached for the life of the JVM.
 *
 * <p>Every behavior has a built-in default baked into these field initializers
 * so the AI functions standalone even if parsing fails. If {@code tuning.json}
 * is missing or unreadable a single error is logged and the defaults are used.</p>
 */
public final class ScavAiConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScavAiConfig.class);
    /**
     * The leading slash resolves the path from the classpath root rather than from this class's
     * package.
     */
    private static final String RESOURCE_PATH = "/data/syvilor/scav_ai/tuning.json";

    /**
     * volatile is what makes the double-checked locking in get() sound. Without it, another thread
     * could see a reference to a config whose fields are not yet written.
     */
    private static volatile ScavAiConfig INSTANCE;

    /** Lazily loads (and caches) the tuning values. Never returns null. */
    public static ScavAiConfig get() {
        // Reading the volatile field once into a local means the fast path returns exactly the
        // instance it checked.
        ScavAiConfig value = INSTANCE;
        if (value == null) {
            synchronized (ScavAiConfig.class) {
                // Re-read under the lock, because another thread may have finished loading while
                // this one waited. A second load would build and publish another instance.
                value = INSTANCE;
                if (value == null) {
                    // load() never returns null, so INSTANCE is set once. The file and overrides
                    // are never read again for the life of the JVM.
                    value = load();
                    INSTANCE = value;
                }
            }
        }
        return value;
    }

    /**
     * Every path ends with a usable config. A missing file, an empty file and a parse error all
     * fall back to a default-constructed instance.
     */
    private static ScavAiConfig load() {
        Gson gson = new GsonBuilder().create();
        ScavAiConfig loaded;

        // try-with-resources accepts a null stream and skips closing it, so the null branch below
        // is reached.
        try (InputStream stream = ScavAiConfig.class.getResourceAsStream(RESOURCE_PATH)) {
            if (stream == null) {
                LOGGER.error("Missing {} - falling back to built-in defaults", RESOURCE_PATH);
                loaded = new ScavAiConfig();
            } else {
                try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    // Gson builds the object through the no-argument constructor, so fields absent
                    // from the JSON keep their initializer values. An empty file makes fromJson
                    // return null, hence the fallback.
                    ScavAiConfig parsed = gson.fromJson(reader, ScavAiConfig.class);
                    loaded = parsed != null ? parsed : new ScavAiConfig();
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load {} - falling back to built-in defaults", RESOURCE_PATH, e);
            loaded = new ScavAiConfig();
        }

        // Filling runs before the overrides. That way ScavAiConfigManager.applyOverrides always
        // sees every default weapon class, whichever path produced the config.
        fillMissingWeaponClasses(loaded);
        ScavAiConfigManager.applyOverrides(loaded);
        return loaded;
    }

    /** Guards against partial JSON files that omit some weaponClass entries. */
    private static void fillMissingWeaponClasses(ScavAiConfig cfg) {
        // A "weapons" key in the JSON replaces the initializer map outright. An explicit null
        // lands here.
        if (cfg.weapons == null) {
            cfg.weapons = defaultWeaponBehaviors();
            return;
        }
        // putIfAbsent keeps file entries as they are. If the file lists only SNIPER, the other
        // classes come back with their defaults. A listed class that sets only some fields gets
        // plain WeaponBehavior defaults for the rest, not its class defaults. For example, a
        // SHOTGUN entry without preferredDistanceMax gets 48.0, not 25.0.
        for (Map.Entry<WeaponClass, WeaponBehavior> entry : defaultWeaponBehaviors().entrySet()) {
            cfg.weapons.putIfAbsent(entry.getKey(), entry.getValue());
        }
    }

    // ---- Sub-config sections --------------------------------------------------

    public Combat combat = new Combat();

    public static final class Combat {
        public double minRange = 4.0;
        public double maxRange = 48.0;
        public int repositionMinTicks = 40;
        public double strafeMoveSpeed = 1.0;
        public float coverRelocateChance = 0.35F;
        public int reactionMinTicks = 6;
        public int reactionMaxTicks = 16;
        public int aimMinTicks = 8;
        public int aimMaxTicks = 14;
        public int burstSizeMin = 2;
        public int burstSizeMax = 4;
        public int burstIntervalMinTicks = 4;
        public int burstIntervalMaxTicks = 7;
        public boolean allowHeadshots = false;
        public int aimLatchBurstsMin = 1;
        public int aimLatchBurstsMax = 2;
        public double aiInaccuracyDeg = 5.0;
        public double movingInaccuracyDeg = 4.5;
        public double flinchInaccuracyDeg = 8.0;
        public double rightArmDestroyedInaccuracyDeg = 10.0;
        public int sustainedFireMaxShots = 8;
        public double sustainedFireMinMult = 0.6;
        public double nearMissDistance = 1.5;
        public int pumpSlideOutDelayTicks = 3;
        public int pumpSlideInDelayTicks = 7;
    }

    public Grenade grenade = new Grenade();

    public static final class Grenade {
        public double minRange = 6.0;
        public double maxRange = 22.0;
        public double throwChance = 0.35;
        public double coverThrowChance = 0.5;
        public int windupTicks = 24;
        /**
         * Ticks run at 20 per second, so a cooldown of 240 to 420 ticks is 12 to 21 seconds.
         */
        public int cooldownMinTicks = 240;
        public int cooldownMaxTicks = 420;
        /**
         * This is in radians: 0.10 is about 5.7 degrees.
         */
        public double aimSpreadRad = 0.10;
        public double minLaunchSpeed = 0.85;
        public double maxLaunchSpeed = 1.9;
    }

    public Cover cover = new Cover();

    public static final class Cover {
        public int panicSearchAttempts = 16;
        public int panicSearchRadius = 24;
        public int panicSearchRadiusHobbled = 10;
        public int panicSearchVerticalRange = 8;
        public double panicMoveSpeed = 1.0;
        /**
         * This is a squared distance: 1.0 means within 1 block.
         */
        public double panicArriveDistSqr = 1.0;
        public int panicMaxDurationTicks = 160;
        public int panicMaxDurationTicksHobbled = 400;
        public int coverHoldMinTicks = 20;
        public int coverHoldMaxTicks = 60;
        public int peekBurstMinShots = 2;
        public int peekBurstMaxShots = 5;
        public int shotIntervalTicks = 6;
        public double peekDistance = 2.0;
        public int midFightSearchAttempts = 8;
        public int midFightSearchRadius = 12;
        public int midFightSearchVerticalRange = 6;
        public double suppressorPeekDistance = 2.5;
        public int suppressorPeekOutMinTicks = 20;
        public int suppressorPeekOutMaxTicks = 30;
        public int suppressorPeekCoverMinTicks = 30;
        public int suppressorPeekCoverMaxTicks = 50;
    }

    public Squad squad = new Squad();

    public static final class Squad {
        public double alertRadius = 20.0;
        public double suppressionAllyRadius = 20.0;
        public double idleGroupRadius = 18.0;
        public double idleGroupFollowMinDistance = 4.0;
        public double idleGroupFollowMaxDistance = 10.0;
        public int idleGroupMaxSize = 3;
        public double flankAngleMinDeg = 70.0;
        public double flankAngleMaxDeg = 110.0;
        public double flankRadiusMin = 6.0;
        public double flankRadiusMax = 10.0;
        public int flankCommitMinTicks = 100;
        public int flankCommitMaxTicks = 180;
    }

    public Objective objective = new Objective();

    public static final class Objective {
        public boolean scavExtractEnabled = true;
        public int extractMinLifetimeTicks = 2400;   // ~2 min
        public int extractMaxLifetimeTicks = 4800;   // ~4 min
        public double extractMoveSpeed = 0.75;
        public double extractArriveDistance = 3.0;   // blocks
        public int extractStuckTimeoutTicks = 140;
        public int extractRetryDelayTicks = 200;     // ~10s
    }

    /**
     * The ArriveDistSqr values are squared. 1.0 is 1 block, and lostContactArriveDistSqr 4.0 is 2
     * blocks.
     */
    public Perception perception = new Perception();

    /**
     * Gunshot/footstep/reload alert tuning.
     */
    public static final class Perception {
        /** Ticks a scav keeps investigating a cover alarm. */
        public int coverAlarmDuration = 100;
        /** Ticks a scav keeps investigating a gunshot/explosion it can hear. */
        public int gunshotDuration = 240;
        /** Ticks a scav keeps investigating a footstep. */
        public int footstepDuration = 60;
        /** Ticks a scav keeps sweeping a player's last-known position. */
        public int lostContactDuration = 200;
        /** Blocks; gunshots beyond this are inaudible. */
        public double gunshotHearRadius = 120.0;
        /** Loudness threshold below which a gunshot is not heard. */
        public double gunshotHearThreshold = 0.04;
        /** Blocks; radius around a reloading player a scav may self-alert within. */
        public double reloadAlertRadius = 8.0;
        /** Blocks; an explosion this close causes panic. */
        public double explosionPanicRadius = 16.0;
        /** Blocks; an explosion is audible out to this distance. */
        public double explosionHearRadius = 150.0;
        /** Blocks; scan radius for thrown grenades. */
        public double grenadeSpotRadius = 20.0;
        /** Blocks; a scav within this of a known grenade flees it. */
        public double grenadeNearRadius = 7.0;
        /** Ticks between grenade scans. */
        public int grenadeSpotCheckTicks = 5;
        /** Blocks; radius within which a grenade pin is heard. */
        public double grenadePinHearRadius = 24.0;

        // Patrol/investigate (disturbance-search) motion tuning.
        /** Walk speed while moving to an investigation point. */
        public double investigateSpeed = 0.55;
        /** Faster walk used for a gunshot disturbance. */
        public double gunshotInvestigateSpeed = 1.1;
        /** Squared-distance arrival radius for the approach phase. */
        public double investigateArriveDistSqr = 1.0;
        /** Minimum ticks before a look target is re-picked. */
        public int investigateScanRetargetTicksMin = 20;
        /** Maximum ticks before a look target is re-picked. */
        public int investigateScanRetargetTicksMax = 45;
        /** Max degrees a look target may deviate from the base yaw. */
        public double investigateScanSweepDeg = 55.0;

        // Lost-contact ("search for a missing player") motion tuning.
        /** Walk speed toward a last-known player position. */
        public double lostContactMoveSpeed = 0.85;
        /** Squared-distance arrival radius for the search move. */
        public double lostContactArriveDistSqr = 4.0;
        /** Search look target re-pick lower delay in ticks. */
        public int lostContactScanRetargetTicksMin = 20;
        /** Search look target re-pick upper delay in ticks. */
        public int lostContactScanRetargetTicksMax = 45;
        /** Search look sweep in degrees. */
        public double lostContactScanSweepDeg = 60.0;
    }

    /**
     * healHealthFraction is a fraction of max health. With 20 max health, a scav may heal below 9.
     */
    public Medical medical = new Medical();

    /**
     * Self-heal and splint tuning.
     */
    public static final class Medical {
        /** Health fraction below which a scav may self-heal. */
        public float healHealthFraction = 0.45F;
        /** Blocks; target distance considered safe to hold still to heal. */
        public double healSafeTargetDistance = 4.0;
        /** Ticks to stand still self-healing. */
        public int healingDurationTicks = 100;
        /** Blocks; target distance considered safe to hold still to splint. */
        public double splintSafeTargetDistance = 4.0;
        /** Ticks to stand still splinting. */
        public int splintingDurationTicks = 100;
    }

    // ---- Weapon behaviors -----------------------------------------------------

    public static final class WeaponBehavior {
        public double preferredDistanceMin = 4.0;
        public double preferredDistanceMax = 48.0;
        public int burstSizeMin = 2;
        public int burstSizeMax = 4;
        // Burst size used instead of burstSizeMin/Max for semi-automatic fire.
        public int semiAutoBurstSizeMin = 2;
        public int semiAutoBurstSizeMax = 4;
        public int burstIntervalMinTicks = 4;
        public int burstIntervalMaxTicks = 7;
        public double accuracyMultiplier = 1.0;
        public int reactionMinTicks = 6;
        public int reactionMaxTicks = 16;
        public int reloadPriority = 2;
        public double aggression = 1.0;
    }

    /**
     * Every new instance starts with the full default map, including the one Gson fills and each
     * fallback.
     */
    public Map<WeaponClass, WeaponBehavior> weapons = defaultWeaponBehaviors();

    /**
     * This builds fresh objects on every call, so maps from different calls never share entries.
     */
    private static Map<WeaponClass, WeaponBehavior> defaultWeaponBehaviors() {
        Map<WeaponClass, WeaponBehavior> map = new HashMap<>();

        WeaponBehavior pistol = new WeaponBehavior();
        map.put(WeaponClass.PISTOL, pistol);

        WeaponBehavior shotgun = new WeaponBehavior();
        shotgun.preferredDistanceMin = 4.0;
        shotgun.preferredDistanceMax = 25.0;
        shotgun.burstSizeMin = 1;
        shotgun.burstSizeMax = 1;
        shotgun.semiAutoBurstSizeMin = 3;
        shotgun.semiAutoBurstSizeMax = 5;
        shotgun.burstIntervalMinTicks = 4;
        shotgun.burstIntervalMaxTicks = 6;
        map.put(WeaponClass.SHOTGUN, shotgun);

        WeaponBehavior smg = new WeaponBehavior();
        smg.preferredDistanceMin = 3.0;
        smg.preferredDistanceMax = 30.0;
        smg.burstSizeMin = 20;
        smg.burstSizeMax = 30;
        smg.burstIntervalMinTicks = 2;
        smg.burstIntervalMaxTicks = 2;
        smg.accuracyMultiplier = 0.85;
        smg.reactionMinTicks = 5;
        smg.reactionMaxTicks = 12;
        map.put(WeaponClass.SMG, smg);

        WeaponBehavior assaultRifle = new WeaponBehavior();
        assaultRifle.preferredDistanceMin = 5.0;
        assaultRifle.preferredDistanceMax = 60.0;
        assaultRifle.burstSizeMin = 3;
        assaultRifle.burstSizeMax = 6;
        assaultRifle.burstIntervalMinTicks = 3;
        assaultRifle.burstIntervalMaxTicks = 4;
        assaultRifle.accuracyMultiplier = 0.75;
        assaultRifle.reactionMinTicks = 7;
        assaultRifle.reactionMaxTicks = 18;
        map.put(WeaponClass.ASSAULT_RIFLE, assaultRifle);
        // Rifle and carbine map to one object. Changing the fields of either entry through this
        // map changes the other.
        map.put(WeaponClass.ASSAULT_CARBINE, assaultRifle);

        WeaponBehavior sniper = new WeaponBehavior();
        sniper.preferredDistanceMin = 12.0;
        sniper.preferredDistanceMax = 96.0;
        sniper.burstSizeMin = 1;
        sniper.burstSizeMax = 1;
        sniper.burstIntervalMinTicks = 8;
        sniper.burstIntervalMaxTicks = 12;
        sniper.accuracyMultiplier = 0.6;
        sniper.reactionMinTicks = 10;
        sniper.reactionMaxTicks = 24;
        sniper.reloadPriority = 2;
        sniper.aggression = 0.8;
        map.put(WeaponClass.SNIPER, sniper);

        return map;
    }

    /** Convenience lookup with a safe default for undeclared weapon classes. */
    public WeaponBehavior getWeaponBehavior(WeaponClass weaponClass) {
        WeaponBehavior behavior = weapons.get(weaponClass);
        // A class with no entry gets a fresh default object on each call, so changes made to it
        // are not kept.
        return behavior != null ? behavior : new WeaponBehavior();
    }
}
