/*
 * Declares the mod's item data component types through one deferred register. Each public field is
 * a supplier built by a typed helper that pairs a disk Codec with a network StreamCodec of the
 * same value type. The static initialisers queue every entry on DATA_COMPONENTS when the class
 * loads. The suppliers resolve only after register(IEventBus) has attached that register to the
 * mod bus and registration has run.
 */
package syvilor.component;

import com.mojang.serialization.Codec;

import syvilor.items.weaponmod.InstalledMod;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item data components of the mod. Every type is persistent (saved with the stack) and network
 * synchronized, so the client sees the same values as the server. The registry names are the keys
 * saved with stacks; renaming one leaves saved values unread.
 */
public class ModDataComponents {

    /**
     * Every name below becomes an id in the syvilor namespace, such as syvilor:in_raid.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "syvilor");

    // Currency amounts held by one money stack
    public static final Supplier<DataComponentType<Integer>> RUB_AMOUNT = integer("rub_amount");
    /**
     * Amounts are ints carried as VarInts, so a stack's amount cannot exceed Integer.MAX_VALUE.
     */
    public static final Supplier<DataComponentType<Integer>> USD_AMOUNT = integer("usd_amount");
    public static final Supplier<DataComponentType<Integer>> EUR_AMOUNT = integer("eur_amount");
    public static final Supplier<DataComponentType<Integer>> BS_COIN_AMOUNT = integer("bs_coin_amount");

    /** Set on items picked up or found during a raid. */
    public static final Supplier<DataComponentType<Boolean>> IN_RAID = bool("in_raid");

    // Dogtag data, written when the dogtag is created
    public static final Supplier<DataComponentType<String>> DOGTAG_NAME = string("dogtag_name");
    /**
     * All dogtag fields are independent components; a stack may carry any subset of them.
     */
    public static final Supplier<DataComponentType<String>> DOGTAG_FACTION = string("dogtag_faction");
    public static final Supplier<DataComponentType<String>> DOGTAG_KILLER = string("dogtag_killer");
    public static final Supplier<DataComponentType<String>> DOGTAG_WEAPON = string("dogtag_weapon");
    public static final Supplier<DataComponentType<Integer>> DOGTAG_LEVEL = integer("dogtag_level");
    public static final Supplier<DataComponentType<String>> DOGTAG_DATE = string("dogtag_date");
    public static final Supplier<DataComponentType<Integer>> DOGTAG_SURVIVED_SECONDS = integer("dogtag_survived_seconds");

    // Uses left on multi-use food and drink
    public static final Supplier<DataComponentType<Integer>> MRE_USES = integer("mre_uses");
    /**
     * Each food or drink has its own counter type rather than one shared one, so each item reads
     * only its own key.
     */
    public static final Supplier<DataComponentType<Integer>> OATFLAKES_USES = integer("oatflakes_uses");
    public static final Supplier<DataComponentType<Integer>> SUGAR_USES = integer("sugar_uses");
    public static final Supplier<DataComponentType<Integer>> DEVILDOG_MAYO_USES = integer("devildog_mayo_uses");
    public static final Supplier<DataComponentType<Integer>> APPLE_JUICE_USES = integer("apple_juice_uses");
    public static final Supplier<DataComponentType<Integer>> VITA_JUICE_USES = integer("vita_juice_uses");
    public static final Supplier<DataComponentType<Integer>> GRAND_JUICE_USES = integer("grand_juice_uses");
    public static final Supplier<DataComponentType<Integer>> PINEAPPLE_JUICE_USES = integer("pineapple_juice_uses");
    public static final Supplier<DataComponentType<Integer>> KVASS_USES = integer("kvass_uses");
    public static final Supplier<DataComponentType<Integer>> AQUAMARI_USES = integer("aquamari_uses");
    public static final Supplier<DataComponentType<Integer>> WATER_BOTTLE_USES = integer("water_bottle_uses");

    /** Uses (or HP points for medkits) left on a medical item; each item reads it with its own maximum as default. */
    public static final Supplier<DataComponentType<Integer>> MEDICAL_USES = integer("medical_uses");

    /** Durability left on worn equipment; a stack without it is at its maximum. */
    public static final Supplier<DataComponentType<Integer>> EQUIPMENT_DURABILITY = integer("equipment_durability");

    /** Set when the helmet visor is lowered or raised. */
    public static final Supplier<DataComponentType<Boolean>> VISOR_CLOSED = bool("visor_closed");

    // Magazines
    public static final Supplier<DataComponentType<Integer>> MAGAZINE_AMMO = integer("magazine_ammo");
    /**
     * An ordered list of round ids; both codecs keep the list order on disk and over the network.
     * It is stored separately from MAGAZINE_AMMO, so the two values are written independently.
     */
    public static final Supplier<DataComponentType<List<String>>> MAGAZINE_ROUNDS =
            register("magazine_rounds", Codec.STRING.listOf(), ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()));

    // Firearm state
    public static final Supplier<DataComponentType<Boolean>> MAGAZINE_LOADED = bool("magazine_loaded");
    /**
     * The magazine is kept as an item id string rather than an item reference.
     */
    public static final Supplier<DataComponentType<String>> LOADED_MAGAZINE_ITEM = string("loaded_magazine_item");
    public static final Supplier<DataComponentType<String>> CHAMBERED_ROUND = string("chambered_round");
    public static final Supplier<DataComponentType<Integer>> FIRE_MODE_INDEX = integer("fire_mode_index");
    public static final Supplier<DataComponentType<Boolean>> RELOADING = bool("reloading");
    /**
     * Tick values are longs, written as VarLongs so small values take few bytes.
     */
    public static final Supplier<DataComponentType<Long>> RELOAD_UNTIL = longValue("reload_until");
    public static final Supplier<DataComponentType<Long>> LAST_SHOT_TICK = longValue("last_shot_tick");
    public static final Supplier<DataComponentType<Boolean>> SLIDE_LOCKED = bool("slide_locked");
    public static final Supplier<DataComponentType<Integer>> WEAPON_HEAT = integer("weapon_heat");
    /**
     * There is no float helper, so the float codecs are passed to register directly.
     */
    public static final Supplier<DataComponentType<Float>> WEAPON_DURABILITY =
            register("weapon_durability", Codec.FLOAT, ByteBufCodecs.FLOAT);
    public static final Supplier<DataComponentType<Boolean>> WEAPON_JAMMED = bool("weapon_jammed");
    public static final Supplier<DataComponentType<Boolean>> REPEAT_MALFUNCTION_PROTECTION = bool("repeat_malfunction_protection");

    /** Id of the weapon preset the stack was built from. */
    public static final Supplier<DataComponentType<String>> WEAPON_PRESET = string("weapon_preset");

    // Weapon mods: the installed list, and flags for built-in parts that were taken off
    public static final Supplier<DataComponentType<List<InstalledMod>>> WEAPON_MODS =
            register("weapon_mods", InstalledMod.CODEC.listOf(), InstalledMod.STREAM_CODEC.apply(ByteBufCodecs.list()));
    /**
     * Each flag marks a built-in part removal as stored state on the stack.
     */
    public static final Supplier<DataComponentType<Boolean>> BARREL_REMOVED = bool("barrel_removed");
    public static final Supplier<DataComponentType<Boolean>> DUST_COVER_REMOVED = bool("dust_cover_removed");
    public static final Supplier<DataComponentType<Boolean>> GAS_BLOCK_REMOVED = bool("gas_block_removed");
    public static final Supplier<DataComponentType<Boolean>> GRIP_REMOVED = bool("grip_removed");
    public static final Supplier<DataComponentType<Boolean>> MUZZLE_BRAKE_REMOVED = bool("muzzle_brake_removed");
    public static final Supplier<DataComponentType<Boolean>> REAR_SIGHT_REMOVED = bool("rear_sight_removed");
    public static final Supplier<DataComponentType<Boolean>> STOCK_REMOVED = bool("stock_removed");

    /**
     * VAR_INT writes small non-negative numbers in one or two bytes; negative values always take
     * five bytes.
     */
    private static Supplier<DataComponentType<Integer>> integer(String name) {
        return register(name, Codec.INT, ByteBufCodecs.VAR_INT);
    }

    private static Supplier<DataComponentType<Boolean>> bool(String name) {
        return register(name, Codec.BOOL, ByteBufCodecs.BOOL);
    }

    /**
     * Uses the default maximum length of the UTF-8 stream codec.
     */
    private static Supplier<DataComponentType<String>> string(String name) {
        return register(name, Codec.STRING, ByteBufCodecs.STRING_UTF8);
    }

    private static Supplier<DataComponentType<Long>> longValue(String name) {
        return register(name, Codec.LONG, ByteBufCodecs.VAR_LONG);
    }

    /**
     * persistent makes the value save with the stack, and networkSynchronized makes it travel to
     * clients. Both codecs must describe the same type T, or saved and synced values would not
     * match.
     */
    private static <T> Supplier<DataComponentType<T>> register(String name, Codec<T> codec,
                                                                StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        // The builder runs lazily, when the deferred register fires, not when the field is
        // initialised.
        return DATA_COMPONENTS.register(name, () -> DataComponentType.<T>builder()
                .persistent(codec)
                .networkSynchronized(streamCodec)
                .build());
    }

    /**
     * Must be given the mod event bus before registration runs; calling it also loads this class,
     * which queues every field above.
     */
    public static void register(IEventBus eventBus) {
        DATA_COMPONENTS.register(eventBus);
    }
}
