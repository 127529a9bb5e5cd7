// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * The type of a piece of item stack data: its codec (saving; null when not saved) and its stream codec (sync).
 * Registered in BuiltInRegistries.DATA_COMPONENT_TYPE, whose id names it in saved stacks.
 */
public interface DataComponentType<T> {
    Codec<T> codec();

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public Builder<T> cacheEncoding() {
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> codec = this.codec;
            // Without a stream codec the value is synced as the NBT of its codec.
            StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec = this.streamCodec != null || codec == null ? this.streamCodec
                    : StreamCodec.<RegistryFriendlyByteBuf, T>of(
                            (buf, value) -> buf.writeNbt(codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow()),
                            buf -> codec.parse(NbtOps.INSTANCE, FriendlyByteBuf.readNbt(buf)).getOrThrow());
            return new DataComponentType<>() {
                @Override
                public Codec<T> codec() {
                    return codec;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                    return streamCodec;
                }

                @Override
                public String toString() {
                    return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
                }
            };
        }
    }
}
