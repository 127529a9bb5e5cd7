package syvilor.items.weaponmod;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * One entry of a host's WEAPON_MODS list: the slot name and the mod stack seated in it. The stack
 * may itself carry WEAPON_MODS, which is how nested parts are stored.
 */
public record InstalledMod(String slot, ItemStack stack) {

    public static final Codec<InstalledMod> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("slot").forGetter(InstalledMod::slot),
            ItemStack.CODEC.fieldOf("stack").forGetter(InstalledMod::stack)
    ).apply(instance, InstalledMod::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, InstalledMod> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, InstalledMod::slot,
            ItemStack.STREAM_CODEC, InstalledMod::stack,
            InstalledMod::new);
}
