/*
 * Declares the per-player data attachment types under the syvilor namespace and hands them to
 * NeoForge through one DeferredRegister. Each field is a Supplier that resolves only after
 * register has attached the DeferredRegister to the mod event bus and registration has run. Every
 * type pairs a default factory, used the first time a player's value is read, with a codec or
 * serializer for saving to disk. Types built with copyOnDeath are copied to the respawned player.
 * All others start again from their default after death, which separates long-lived progress and
 * money from moment-to-moment combat and status state.
 */
package syvilor.attachments;

import com.mojang.serialization.Codec;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSerializer;
import syvilor.consumable.ConsumableEffect;
import syvilor.discovery.ItemDiscoveryData;
import syvilor.friends.FriendData;
import syvilor.friends.FriendSerializer;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutSerializer;
import syvilor.lean.LeanState;
import syvilor.medical.BodyPartHpData;
import syvilor.quest.QuestProgress;
import syvilor.quest.QuestProgressSerializer;
import syvilor.raid.RaidZone;
import syvilor.reputation.ReputationData;
import syvilor.reputation.ReputationSerializer;
import syvilor.skill.SkillData;
import syvilor.stance.StanceType;
import syvilor.stash.StashData;
import syvilor.stash.StashSerializer;
import syvilor.trade.TraderReputationData;
import syvilor.trade.TraderReputationSerializer;

import java.util.List;
import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachments {

    /**
     * Every name registered below becomes an id in the syvilor namespace, such as syvilor:stash.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "syvilor");

    /**
     * Saved as the constant's name and read back with valueOf, so renaming a RaidZone constant
     * stops older saved values from decoding; the zone survives death.
     */
    public static final Supplier<AttachmentType<RaidZone>> PLAYER_ZONE =
            ATTACHMENT_TYPES.register("player_zone", () ->
                    AttachmentType.builder(() -> RaidZone.SKADOWSKY_LEFT)
                            .serialize(Codec.stringResolver(Enum::name, RaidZone::valueOf))
                            .copyOnDeath()
                            .build());

    /**
     * StashData::new gives each player a separate instance, and the stash is copied to the
     * respawned player.
     */
    public static final Supplier<AttachmentType<StashData>> STASH =
            ATTACHMENT_TYPES.register("stash", () ->
                    AttachmentType.builder(StashData::new)
                            .serialize(new StashSerializer())
                            .copyOnDeath()
                            .build());

    /**
     * Stored as an immutable Integer starting at 0, so changing the balance means setting a new
     * value rather than mutating the stored one; the balance is kept across death.
     */
    public static final Supplier<AttachmentType<Integer>> RUBLES =
            ATTACHMENT_TYPES.register("rubles", () ->
                    AttachmentType.builder(() -> 0)
                            .serialize(Codec.INT)
                            .copyOnDeath()
                            .build());

    public static final Supplier<AttachmentType<CharacterData>> CHARACTER =
            ATTACHMENT_TYPES.register("character", () ->
                    AttachmentType.builder(CharacterData::new)
                            .serialize(new CharacterSerializer())
                            .copyOnDeath()
                            .build());

    /**
     * Reads and writes through the codec on ItemDiscoveryData and keeps discoveries across death.
     */
    public static final Supplier<AttachmentType<ItemDiscoveryData>> ITEM_DISCOVERY =
            ATTACHMENT_TYPES.register("item_discovery", () ->
                    AttachmentType.builder(() -> new ItemDiscoveryData())
                            .serialize(ItemDiscoveryData.CODEC)
                            .copyOnDeath()
                            .build());
    /**
     * Without copyOnDeath, the respawned player starts again at the default of 100; ARM_STAMINA
     * below behaves the same way.
     */
    public static final Supplier<AttachmentType<Float>> STAMINA =
            ATTACHMENT_TYPES.register("stamina", () ->
                    AttachmentType.builder(() -> 100.0f)
                            .serialize(Codec.FLOAT)
                            .build());

    public static final Supplier<AttachmentType<Float>> ARM_STAMINA =
            ATTACHMENT_TYPES.register("arm_stamina", () ->
                    AttachmentType.builder(() -> 100.0f)
                            .serialize(Codec.FLOAT)
                            .build());

    /**
     * Saved by constant name like PLAYER_ZONE and not copied, so a respawned player is back to
     * STANDING.
     */
    public static final Supplier<AttachmentType<StanceType>> STANCE =
            ATTACHMENT_TYPES.register("stance", () ->
                    AttachmentType.builder(() -> StanceType.STANDING)
                            .serialize(Codec.stringResolver(Enum::name, StanceType::valueOf))
                            .build());

    /**
     * Unlike STAMINA, energy and HYDRATION below are copied on death, so a player respawns with
     * the values they died with rather than 100.
     */
    public static final Supplier<AttachmentType<Float>> ENERGY =
            ATTACHMENT_TYPES.register("energy", () ->
                    AttachmentType.builder(() -> 100.0f)
                            .serialize(Codec.FLOAT)
                            .copyOnDeath()
                            .build());

    public static final Supplier<AttachmentType<Float>> HYDRATION =
            ATTACHMENT_TYPES.register("hydration", () ->
                    AttachmentType.builder(() -> 100.0f)
                            .serialize(Codec.FLOAT)
                            .copyOnDeath()
                            .build());

    /**
     * This and the next three are paired Integer counters that default to 0; none is copied on
     * death, so any count in progress is lost and reset to 0 on respawn.
     */
    public static final Supplier<AttachmentType<Integer>> GOLDENSTAR_BUFF_DELAY =
            ATTACHMENT_TYPES.register("goldenstar_buff_delay", () ->
                    AttachmentType.builder(() -> 0)
                            .serialize(Codec.INT)
                            .build());

    public static final Supplier<AttachmentType<Integer>> GOLDENSTAR_BUFF_TICKS =
            ATTACHMENT_TYPES.register("goldenstar_buff_ticks", () ->
                    AttachmentType.builder(() -> 0)
                            .serialize(Codec.INT)
                            .build());

    public static final Supplier<AttachmentType<Integer>> AUGMENTIN_BUFF_DELAY =
            ATTACHMENT_TYPES.register("augmentin_buff_delay", () ->
                    AttachmentType.builder(() -> 0)
                            .serialize(Codec.INT)
                            .build());

    public static final Supplier<AttachmentType<Integer>> AUGMENTIN_BUFF_TICKS =
            ATTACHMENT_TYPES.register("augmentin_buff_ticks", () ->
                    AttachmentType.builder(() -> 0)
                            .serialize(Codec.INT)
                            .build());

    /**
     * The default is an immutable List.of(), so code must store a new list to add an effect
     * instead of calling add on the one returned; the list is cleared on death.
     */
    public static final Supplier<AttachmentType<List<ConsumableEffect>>> CONSUMABLE_EFFECTS =
            ATTACHMENT_TYPES.register("consumable_effects", () ->
                    AttachmentType.builder(() -> List.<ConsumableEffect>of())
                            .serialize(ConsumableEffect.CODEC.listOf())
                            .build());

    /**
     * This and the next two counters start at 0 and are not copied, so death clears any remaining
     * count.
     */
    public static final Supplier<AttachmentType<Integer>> PAINKILLER_TICKS =
            ATTACHMENT_TYPES.register("painkiller_ticks", () ->
                    AttachmentType.builder(() -> 0)
                            .serialize(Codec.INT)
                            .build());

    public static final Supplier<AttachmentType<Integer>> CONTUSION_TICKS =
            ATTACHMENT_TYPES.register("contusion_ticks", () ->
                    AttachmentType.builder(() -> 0)
                            .serialize(Codec.INT)
                            .build());

    public static final Supplier<AttachmentType<Integer>> POISONING_TICKS =
            ATTACHMENT_TYPES.register("poisoning_ticks", () ->
                    AttachmentType.builder(() -> 0)
                            .serialize(Codec.INT)
                            .build());

    /**
     * IS_AIMING and IS_HOLD_BREATH start false and reset to false on respawn.
     */
    public static final Supplier<AttachmentType<Boolean>> IS_AIMING =
            ATTACHMENT_TYPES.register("is_aiming", () ->
                    AttachmentType.builder(() -> false)
                            .serialize(Codec.BOOL)
                            .build());

    public static final Supplier<AttachmentType<Boolean>> IS_HOLD_BREATH =
            ATTACHMENT_TYPES.register("is_hold_breath", () ->
                    AttachmentType.builder(() -> false)
                            .serialize(Codec.BOOL)
                            .build());

    /**
     * Saved by constant name, so the same renaming rule as PLAYER_ZONE applies; the state resets
     * to NONE after death.
     */
    public static final Supplier<AttachmentType<LeanState>> LEAN_STATE =
            ATTACHMENT_TYPES.register("lean_state", () ->
                    AttachmentType.builder(() -> LeanState.NONE)
                            .serialize(Codec.stringResolver(Enum::name, LeanState::valueOf))
                            .build());

    /**
     * Not copied, so a respawned player gets a fresh BodyPartHpData from the constructor rather
     * than the parts they died with.
     */
    public static final Supplier<AttachmentType<BodyPartHpData>> BODY_PARTS =
            ATTACHMENT_TYPES.register("body_parts", () ->
                    AttachmentType.builder(BodyPartHpData::new)
                            .serialize(BodyPartHpData.CODEC)
                            .build());

    /**
     * Also without copyOnDeath, so after death the player holds a new SkillData built by its
     * constructor.
     */
    public static final Supplier<AttachmentType<SkillData>> SKILLS =
            ATTACHMENT_TYPES.register("skills", () ->
                    AttachmentType.builder(SkillData::new)
                            .serialize(SkillData.CODEC)
                            .build());

    /**
     * Passes the static CODEC held by FriendSerializer rather than a new serializer instance as
     * STASH does; friends survive death.
     */
    public static final Supplier<AttachmentType<FriendData>> FRIEND_DATA =
            ATTACHMENT_TYPES.register("friend_data", () ->
                    AttachmentType.builder(FriendData::new)
                            .serialize(FriendSerializer.CODEC)
                            .copyOnDeath()
                            .build());

    public static final Supplier<AttachmentType<ReputationData>> REPUTATION =
            ATTACHMENT_TYPES.register("reputation", () ->
                    AttachmentType.builder(ReputationData::new)
                            .serialize(new ReputationSerializer())
                            .copyOnDeath()
                            .build());

    /**
     * Starts as an immutable empty list like CONSUMABLE_EFFECTS, so adding an achievement means
     * storing a new list; unlike that list, this one is copied on death.
     */
    public static final Supplier<AttachmentType<List<String>>> ACHIEVEMENTS =
            ATTACHMENT_TYPES.register("achievements", () ->
                    AttachmentType.builder(() -> List.<String>of())
                            .serialize(Codec.STRING.listOf())
                            .copyOnDeath()
                            .build());

    /**
     * This, QUESTS and HIDEOUT each build a fresh object per player and save through a new
     * serializer instance, and all three carry over to the respawned player.
     */
    public static final Supplier<AttachmentType<TraderReputationData>> TRADER_REPUTATION =
            ATTACHMENT_TYPES.register("trader_reputation", () ->
                    AttachmentType.builder(TraderReputationData::new)
                            .serialize(new TraderReputationSerializer())
                            .copyOnDeath()
                            .build());

    public static final Supplier<AttachmentType<QuestProgress>> QUESTS =
            ATTACHMENT_TYPES.register("quests", () ->
                    AttachmentType.builder(QuestProgress::new)
                            .serialize(new QuestProgressSerializer())
                            .copyOnDeath()
                            .build());

    public static final Supplier<AttachmentType<HideoutData>> HIDEOUT =
            ATTACHMENT_TYPES.register("hideout", () ->
                    AttachmentType.builder(HideoutData::new)
                            .serialize(new HideoutSerializer())
                            .copyOnDeath()
                            .build());

    /**
     * Call this once with the mod's event bus; the Suppliers above resolve only after the
     * registration it hooks has run.
     */
    public static void register(IEventBus eventBus) {
        ATTACHMENT_TYPES.register(eventBus);
    }
}
