// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An item, a count and a component map that starts as the item's default components.
 * Saved and sent as the item id, the count and the components that differ from the item's defaults
 * ("!id" for a default component that was removed), each through its type's codec.
 */
public final class ItemStack {
    private static final Logger LOGGER = LoggerFactory.getLogger(ItemStack.class);
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());

    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public Object write(ItemStack stack) {
            if (stack.isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
            out.put("count", stack.count);
            Map<String, Object> patch = new LinkedHashMap<>();
            stack.forEachPatchEntry((type, value) -> {
                if (type.codec() == null) return;
                String key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
                if (value == null) {
                    patch.put("!" + key, Map.of());
                } else {
                    patch.put(key, writeComponent(type, value));
                }
            });
            if (!patch.isEmpty()) out.put("components", patch);
            return out;
        }

        @Override
        public ItemStack read(Object plain) {
            Map<?, ?> in = (Map<?, ?>) plain;
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse((String) in.get("id")));
            // Any count is taken, with 1 when absent; the game's codec accepts only counts from 1
            // to 99.
            int count = in.get("count") instanceof Number n ? n.intValue() : 1;
            ItemStack stack = new ItemStack(item, count);
            if (in.get("components") instanceof Map<?, ?> patch) {
                for (Map.Entry<?, ?> e : patch.entrySet()) {
                    String key = (String) e.getKey();
                    boolean removed = key.startsWith("!");
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(removed ? key.substring(1) : key));
                    // An unknown component id is skipped quietly, where the game's codec fails to
                    // read the stack.
                    if (type == null || type.codec() == null) continue;
                    if (removed) {
                        stack.components.remove(type);
                    } else {
                        stack.components.put(type, type.codec().read(e.getValue()));
                    }
                }
            }
            return stack;
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) return EMPTY;
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
            int changed = buf.readVarInt();
            for (int i = 0; i < changed; i++) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(buf.readResourceLocation());
                if (buf.readBoolean()) {
                    stack.components.put(type, decodeComponent(type, buf));
                } else {
                    stack.components.remove(type);
                }
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            // The wire format is this stub's own: the item and each changed component go by
            // resource location with a present flag, unlike the game's numeric ids and separate
            // added and removed lists.
            buf.writeVarInt(stack.count);
            buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
            Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();
            stack.forEachPatchEntry((type, value) -> {
                if (type.streamCodec() != null) patch.put(type, value);
            });
            buf.writeVarInt(patch.size());
            patch.forEach((type, value) -> {
                buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
                buf.writeBoolean(value != null);
                if (value != null) encodeComponent(type, buf, value);
            });
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
    };

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>(item.asItem().components()));
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    // ---- item and count ----

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    // ---- components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (value == null) {
            return (T) components.remove(type);
        }
        return (T) components.put(type, value);
    }

    public <T> T update(DataComponentType<T> type, T defaultValue, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, defaultValue)));
    }

    public <T, U> T update(DataComponentType<T> type, T defaultValue, U context, BiFunction<T, U, T> updater) {
        return set(type, updater.apply(getOrDefault(type, defaultValue), context));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    @SuppressWarnings("unchecked")
    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder patch = DataComponentPatch.builder();
        forEachPatchEntry((type, value) -> {
            if (value == null) patch.remove(type);
            else patch.set((DataComponentType<Object>) type, value);
        });
        return patch.build();
    }

    public void applyComponents(DataComponentPatch patch) {
        patch.entrySet().forEach(e -> {
            if (e.getValue().isPresent()) components.put(e.getKey(), e.getValue().get());
            else components.remove(e.getKey());
        });
    }

    /** Each component that differs from the item's defaults; a null value for a default that was removed. */
    private void forEachPatchEntry(java.util.function.BiConsumer<DataComponentType<?>, Object> action) {
        Map<DataComponentType<?>, Object> defaults = item.components();
        components.forEach((type, value) -> {
            if (!Objects.equals(defaults.get(type), value)) action.accept(type, value);
        });
        defaults.keySet().forEach(type -> {
            if (!components.containsKey(type)) action.accept(type, null);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Object writeComponent(DataComponentType<T> type, Object value) {
        return type.codec().write((T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeComponent(DataComponentType<T> type, RegistryFriendlyByteBuf buf, Object value) {
        ((StreamCodec<RegistryFriendlyByteBuf, T>) type.streamCodec()).encode(buf, (T) value);
    }

    private static <T> Object decodeComponent(DataComponentType<T> type, RegistryFriendlyByteBuf buf) {
        return type.streamCodec().decode(buf);
    }

    // ---- comparison ----

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- names ----

    public Component getHoverName() {
        // Always the item's own name; the game first uses a custom name or item name component on
        // the stack.
        return getItem().getName(this);
    }

    public Component getDisplayName() {
        // Brackets only; the game also colors the name by rarity and adds a hover event.
        return Component.literal("[").append(getHoverName()).append("]");
    }

    public Rarity getRarity() {
        // Always common; the game reads the rarity component and raises it for enchanted stacks.
        return Rarity.COMMON;
    }

    // ---- saving ----

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        // The registries are ignored; the game encodes through a registry-aware context.
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        Tag saved = save(registries);
        if (prefix instanceof CompoundTag into && saved instanceof CompoundTag from) {
            into.merge(from);
            return into;
        }
        return saved;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // As in save, the registries are not used here.
        return CODEC.parse(NbtOps.INSTANCE, tag).resultOrPartial(error -> LOGGER.error("Tried to load invalid item: '{}'", error));
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
