// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

/** The vanilla data components the mod uses; BuiltInRegistries registers them when it loads. */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = DataComponentType.<CustomData>builder()
            .persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC).build();
    /**
     * Saving accepts any int here; Minecraft's codec limits the stack size to 1 through 99.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = DataComponentType.<Integer>builder()
            .persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build();

    private DataComponents() {
    }

    public static DataComponentType<?> bootstrap(Registry<DataComponentType<?>> registry) {
        Registry.register(registry, ResourceLocation.withDefaultNamespace("custom_data"), CUSTOM_DATA);
        Registry.register(registry, ResourceLocation.withDefaultNamespace("max_stack_size"), MAX_STACK_SIZE);
        return CUSTOM_DATA;
    }
}
