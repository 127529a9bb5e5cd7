// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

/** NeoForge's own registries; each joins BuiltInRegistries.REGISTRY when this class loads. */
public class NeoForgeRegistries {
    /**
     * NeoForge builds this registry with RegistryBuilder and adds it to the root registry during
     * NewRegistryEvent, not when this class loads.
     */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = register(Keys.ATTACHMENT_TYPES);

    private static <T> Registry<T> register(ResourceKey<Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        Registry.register(BuiltInRegistries.REGISTRY, key.location(), registry);
        return registry;
    }

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"));
    }
}
