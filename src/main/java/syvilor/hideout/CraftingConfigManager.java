/*
 * Keeps overrides of built-in crafting recipes and fully specified custom recipes in two
 * insertion-ordered static maps, and turns them into runtime CraftingRecipe values. On a dedicated
 * server or an integrated one, the maps are filled lazily from a JSON file in the config directory
 * the first time any public accessor runs. On a pure client they change only through loadFromJson.
 * Each successful mutator validates and clamps its arguments, updates one map and rewrites the
 * whole file through toJson. sendSnapshotTo and broadcast send that same JSON string to players.
 * resolve and resolveAll lay overrides over the base recipes from CraftingRecipes and append the
 * custom recipes after them.
 */
package syvilor.hideout;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.items.firearm.FirearmItem;
import syvilor.network.hideout.SyncCraftingConfigPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * เจ้าของความจริงเรื่องค่า crafting recipe (dual-side).
 * - server/SP: โหลด/บันทึก/ประกาศ. JSON ที่ server เก็บ = source of truth.
 * - client: ไม่อ่านไฟล์ — รับ snapshot JSON จาก server แล้ว loadFromJson() (ผ่าน SyncCraftingConfigPacket).
 *
 * Override ต่อสูตร: เปิด/ปิด, เปลี่ยน module+lvl, duration, inputs (item+count), outputCount.
 * ไม่เปลี่ยน output.id — แก้ได้แค่ outputCount. สูตร runtime ที่ resolve() คืน = ผลรวม base + override.
 */
public final class CraftingConfigManager {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Upper bound on duration, applied only by the setRecipe and setOverride write paths.
     * loadFromJson, resolve and toRecipe enforce only a minimum of 1, so a larger value written
     * directly in the file passes through unchanged.
     */
    private static final int MAX_DURATION_SECONDS = 86_400;
    /**
     * Upper bound on output count, applied only on the write paths. For example, setRecipe with
     * outputCount 5000 stores 999, and 0 stores 1.
     */
    private static final int MAX_OUTPUT_COUNT = 999;
    /**
     * Limit on each input entry before merging. An entry above it rejects the whole recipe instead
     * of being clamped.
     */
    private static final int MAX_INPUT_COUNT = 1_000_000;

    /** ส่วนประกอบของสูตร override/custom. */
    public record RecipeInput(String itemId, int count) {}

    /** override ของสูตร base (recipeId เดิม). */
    public record RecipeOverride(String id, boolean enabled, String moduleName,
                                 int moduleLevel, int durationSeconds, List<RecipeInput> inputs,
                                 int outputCount) {}

    /**
     * สูตร custom ที่สร้างเอง — module/output/inputs ระบุครบ (ไม่มี base ให้ merge).
     */
    public record CustomRecipe(String id, String outputItemId, int outputCount, String moduleName,
                               int moduleLevel, int durationSeconds, List<RecipeInput> inputs) {}

    /**
     * Keyed by base recipe id and holding at most one override per id. Insertion order fixes the
     * order of the "recipes" array in toJson. Putting an existing key replaces the value but keeps
     * its position.
     */
    private static final Map<String, RecipeOverride> OVERRIDES = new LinkedHashMap<>();
    /**
     * Keyed by custom id. Its order fixes the "customRecipes" array order and the order in which
     * custom recipes are appended by resolveAll and getAllCustomRecipes.
     */
    private static final Map<String, CustomRecipe> CUSTOM = new LinkedHashMap<>();
    /**
     * Cached by file() on first use and never reset.
     */
    private static Path file;
    /**
     * Set once by ensureLoaded. loadFromJson does not touch it, so a client snapshot never blocks
     * a later server-side file load in the same process.
     */
    private static boolean loaded = false;

    private CraftingConfigManager() {}

    // ----------------------------------------------------------------- file

    private static Path file() {
        // The path is resolved once. Every later save and load uses the same location, even if the
        // config directory would now resolve differently.
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/crafting_recipes.json");
            } catch (Exception e) {
                // Fallback used when the loader's config path cannot be obtained. This path is
                // relative to the process working directory.
                file = Path.of("config/syvilor/crafting_recipes.json");
            }
        }
        return file;
    }

    /** โหลดจาก file ครั้งแรก — เฉพาะ server-side (SP integrated server ก็นับ server-side). */
    private static void ensureLoaded() {
        if (loaded) return;
        // The flag is set only once the side check passes and before the read, so a client never
        // reads the file and a failed read is not retried. Until an integrated server exists, the
        // side is checked again on each call and the maps stay as loadFromJson() left them.
        if (!isServerSide()) return; // client รอรับ snapshot จาก server
        loaded = true;
        try {
            // A missing file is not an error. The maps keep whatever they held, which on a fresh
            // server means empty.
            if (Files.exists(file())) {
                loadFromJson(Files.readString(file()));
            }
        } catch (Exception e) {
            LOGGER.warn("[CraftingConfig] ไม่สามารถโหลดไฟล์ crafting_recipes ได้: {}", e.getMessage());
        }
    }

    /**
     * A dedicated server returns true before any client class is touched. Otherwise this is true
     * only while a client has an integrated server running. Any error while querying the client
     * instance counts as not server side.
     */
    private static boolean isServerSide() {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        try {
            Minecraft mc = Minecraft.getInstance();
            return mc != null && mc.hasSingleplayerServer();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Writes the full state, not a diff. A failed write is only logged, so the in-memory maps and
     * the returned true from a mutator can disagree with the file until the next successful save.
     */
    private static void save() {
        try {
            // The parent directory is created first so the first save on a new installation does
            // not fail.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), toJson());
        } catch (Exception e) {
            LOGGER.warn("[CraftingConfig] บันทึกไฟล์ crafting_recipes ไม่สำเร็จ: {}", e.getMessage());
        }
    }

    // ----------------------------------------------------------------- JSON (sync payload format)

    public static String toJson() {
        // On the server this triggers the file load, so a snapshot sent before any other access
        // still carries the stored overrides.
        ensureLoaded();
        JsonObject root = new JsonObject();
        JsonArray recipes = new JsonArray();
        for (RecipeOverride o : OVERRIDES.values()) {
            JsonObject jo = new JsonObject();
            jo.addProperty("id", o.id());
            jo.addProperty("enabled", o.enabled());
            jo.addProperty("moduleName", o.moduleName());
            jo.addProperty("moduleLevel", o.moduleLevel());
            jo.addProperty("durationSeconds", o.durationSeconds());
            jo.addProperty("outputCount", o.outputCount());
            JsonArray inputs = new JsonArray();
            for (RecipeInput in : o.inputs()) {
                JsonObject io = new JsonObject();
                io.addProperty("itemId", in.itemId());
                io.addProperty("count", in.count());
                inputs.add(io);
            }
            jo.add("inputs", inputs);
            recipes.add(jo);
        }
        root.add("recipes", recipes);
        // สูตร custom
        JsonArray customs = new JsonArray();
        for (CustomRecipe c : CUSTOM.values()) {
            JsonObject jo = new JsonObject();
            jo.addProperty("id", c.id());
            jo.addProperty("outputItemId", c.outputItemId());
            jo.addProperty("outputCount", c.outputCount());
            jo.addProperty("moduleName", c.moduleName());
            jo.addProperty("moduleLevel", c.moduleLevel());
            jo.addProperty("durationSeconds", c.durationSeconds());
            JsonArray inputs = new JsonArray();
            for (RecipeInput in : c.inputs()) {
                JsonObject io = new JsonObject();
                io.addProperty("itemId", in.itemId());
                io.addProperty("count", in.count());
                inputs.add(io);
            }
            jo.add("inputs", inputs);
            customs.add(jo);
        }
        root.add("customRecipes", customs);
        // The same pretty-printed text is both the file content and the network payload, so
        // loadFromJson must accept exactly this shape.
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }

    /** แทนที่ overrides และสูตร custom ทั้งหมดจาก JSON (ใช้ทั้งตอนโหลดไฟล์และตอนรับ snapshot). */
    public static void loadFromJson(String json) {
        // Both maps are cleared first, so null or blank JSON leaves no overrides and no custom
        // recipes. An entry that fails to parse is logged and skipped, and the others still load.
        OVERRIDES.clear();
        CUSTOM.clear();
        if (json == null || json.isBlank()) return;
        try {
            // A root that is not an object throws here and is caught at the end, leaving both maps
            // empty. A later failure, such as "customRecipes" not being an array, keeps overrides
            // already read.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (root.has("recipes")) {
                for (JsonElement el : root.getAsJsonArray("recipes")) {
                    try {
                        JsonObject o = el.getAsJsonObject();
                        String id = o.get("id").getAsString();
                        // ข้าม override ของสูตรที่ไม่มีใน base
                        if (CraftingRecipes.byId(id) == null) continue;
                        List<RecipeInput> inputs = new ArrayList<>();
                        if (o.has("inputs")) {
                            for (JsonElement ie : o.getAsJsonArray("inputs")) {
                                JsonObject io = ie.getAsJsonObject();
                                // Counts below 1 are raised to 1. There is no upper clamp and no
                                // item check here, so unknown items survive until resolve or
                                // toRecipe skips them.
                                inputs.add(new RecipeInput(io.get("itemId").getAsString(),
                                        Math.max(1, io.get("count").getAsInt())));
                            }
                        }
                        // A missing "enabled" means true. A missing moduleName, moduleLevel,
                        // durationSeconds or outputCount throws, which skips only this entry. A
                        // repeated id replaces the earlier entry.
                        OVERRIDES.put(id, new RecipeOverride(id,
                                !o.has("enabled") || o.get("enabled").getAsBoolean(),
                                o.get("moduleName").getAsString(),
                                Math.max(1, o.get("moduleLevel").getAsInt()),
                                Math.max(1, o.get("durationSeconds").getAsInt()),
                                inputs,
                                Math.max(1, o.get("outputCount").getAsInt())));
                    } catch (Exception ex) {
                        LOGGER.warn("[CraftingConfig] parse JSON ไม่สำเร็จ: {}", ex.getMessage());
                    }
                }
            }
            // custom recipes
            if (root.has("customRecipes")) {
                for (JsonElement el : root.getAsJsonArray("customRecipes")) {
                    try {
                        JsonObject o = el.getAsJsonObject();
                        String id = o.get("id").getAsString();
                        // ข้าม id ว่างหรือซ้ำ
                        if (id == null || id.isBlank() || CUSTOM.containsKey(id)) continue;
                        List<RecipeInput> inputs = new ArrayList<>();
                        if (o.has("inputs")) {
                            for (JsonElement ie : o.getAsJsonArray("inputs")) {
                                JsonObject io = ie.getAsJsonObject();
                                inputs.add(new RecipeInput(io.get("itemId").getAsString(),
                                        Math.max(1, io.get("count").getAsInt())));
                            }
                        }
                        CUSTOM.put(id, new CustomRecipe(id,
                                o.get("outputItemId").getAsString(),
                                Math.max(1, o.get("outputCount").getAsInt()),
                                o.get("moduleName").getAsString(),
                                Math.max(1, o.get("moduleLevel").getAsInt()),
                                Math.max(1, o.get("durationSeconds").getAsInt()),
                                inputs));
                    } catch (Exception ex) {
                        LOGGER.warn("[CraftingConfig] parse JSON ไม่สำเร็จ: {}", ex.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[CraftingConfig] parse JSON ไม่สำเร็จ: {}", e.getMessage());
        }
    }

    // ----------------------------------------------------------------- mutators (server side)

    /** ตั้ง/แก้สูตร — auto-clamp + validate. คืน false ถ้า module/item ไม่รู้จัก หรือ input ค่าพัง.
     *  - recipeId ตรง built-in ({@code CraftingRecipes.byId}) → override.
     *  - recipeId เดิมเป็น custom (มีใน {@link #CUSTOM}) → แก้ custom (ใช้ outputItemId เดิมถ้า param null).
     *  - ไม่อยู่ใน 2 อัน → สร้าง/ทับ custom ใหม่ (ต้อง outputItemId รู้จัก). */
    public static boolean setRecipe(String recipeId, boolean enabled, String moduleName,
                                    int moduleLevel, int durationSeconds, List<RecipeInput> inputs,
                                    int outputCount, String outputItemId) {
        ensureLoaded();
        if (recipeId == null || recipeId.isBlank()) return false;
        // Any id known to CraftingRecipes goes to the override path, so outputItemId is ignored
        // there and a base recipe's output item can never be changed.
        if (CraftingRecipes.byId(recipeId) != null) {
            return setOverride(recipeId, enabled, moduleName, moduleLevel, durationSeconds, inputs, outputCount);
        }
        // custom: ใช้ outputItemId จาก param ถ้ามี ไม่งั้นใช้ของ custom เดิม
        CustomRecipe existing = CUSTOM.get(recipeId);
        // A null or blank argument falls back to the stored custom's output. For example, editing
        // an existing custom with outputItemId null keeps its old item. A brand-new id with no
        // item gives null and is rejected below.
        String outId = (outputItemId != null && !outputItemId.isBlank()) ? outputItemId
                : (existing != null ? existing.outputItemId() : null);
        if (outId == null || !isValidItem(outId)) return false;
        HideoutModuleType module = moduleName == null ? null : HideoutModuleType.byName(moduleName);
        if (module == null) return false;
        // Example: moduleLevel 7 against a module whose max is 3 becomes 3, and moduleLevel 0
        // becomes 1.
        int lvl = Math.max(1, Math.min(moduleLevel, module.getMaxLevel()));
        // Example: 100000 seconds becomes 86400, and a negative value becomes 1.
        int dur = Math.max(1, Math.min(durationSeconds, MAX_DURATION_SECONDS));
        int count = Math.max(1, Math.min(outputCount, MAX_OUTPUT_COUNT));
        List<RecipeInput> clean = validateInputs(inputs);
        // Rejection happens before anything is stored, so a false return leaves both maps and the
        // file untouched.
        if (clean == null) return false;
        // List.copyOf stores an unmodifiable copy, so later changes to the caller's list cannot
        // alter the stored recipe. An existing custom with this id is replaced in place.
        CUSTOM.put(recipeId, new CustomRecipe(recipeId, outId, count,
                module.getSerializedName(), lvl, dur, List.copyOf(clean)));
        save();
        return true;
    }

    /**
     * Uses the same module lookup, clamps and input validation as the custom path, but the result
     * only layers over the base recipe.
     */
    private static boolean setOverride(String recipeId, boolean enabled, String moduleName,
                                       int moduleLevel, int durationSeconds, List<RecipeInput> inputs,
                                       int outputCount) {
        HideoutModuleType module = moduleName == null ? null : HideoutModuleType.byName(moduleName);
        if (module == null) return false;
        int lvl = Math.max(1, Math.min(moduleLevel, module.getMaxLevel()));
        int dur = Math.max(1, Math.min(durationSeconds, MAX_DURATION_SECONDS));
        int count = Math.max(1, Math.min(outputCount, MAX_OUTPUT_COUNT));
        List<RecipeInput> clean = validateInputs(inputs);
        if (clean == null) return false;
        // An empty validated input list is stored as is. resolve then gives the recipe no inputs
        // rather than falling back to the base inputs.
        OVERRIDES.put(recipeId, new RecipeOverride(recipeId, enabled, module.getSerializedName(),
                lvl, dur, List.copyOf(clean), count));
        save();
        return true;
    }

    /** ลบสูตร — custom: ลบจาก CUSTOM (ทิ้งสิ้น); built-in: ใส่ override enabled=false
     *  (base จริงยังอยู่ใน code แต่ resolveAll จะไม่แสดง). คืน true เมื่อมี effect. */
    public static boolean removeRecipe(String recipeId) {
        ensureLoaded();
        if (recipeId == null) return false;
        // Custom ids are checked first and deleted outright. A base id is never looked up for
        // them.
        if (CUSTOM.remove(recipeId) != null) { save(); return true; }
        CraftingRecipe base = CraftingRecipes.byId(recipeId);
        if (base != null) {
            // Disables a built-in recipe by replacing any existing override with a copy of the
            // base module, level, duration and count, empty inputs and enabled false. This returns
            // true even when the recipe was already disabled. resetRecipe is the way back.
            OVERRIDES.put(recipeId, new RecipeOverride(recipeId, false,
                    base.module().getSerializedName(), base.moduleLevel(),
                    base.durationSeconds(), List.of(), base.getOutputCount()));
            save();
            return true;
        }
        return false;
    }

    /** ล้าง override ของ recipeId (base กลับเป็นค่า default).
     *  ถ้าเป็น custom จะลบ custom ทิ้งด้วย. คืน true เมื่อมีการลบ. */
    public static boolean resetRecipe(String recipeId) {
        ensureLoaded();
        if (recipeId == null) return false;
        // Both maps are checked on separate lines, so an id present in both is removed from both.
        boolean removedOverride = OVERRIDES.remove(recipeId) != null;
        boolean removedCustom = CUSTOM.remove(recipeId) != null;
        if (removedOverride || removedCustom) { save(); return true; }
        return false;
    }

    /** validate inputs — พัง 1 อัน = reject ทั้งสูตร (ห้ามบันทึก inputs พัง). item ซ้ำจะรวม count. */
    private static List<RecipeInput> validateInputs(List<RecipeInput> inputs) {
        // Merges repeated items in first-seen order. For example, [a×2, b×1, a×3] becomes [a×5,
        // b×1]. A null list yields an empty list, which counts as valid.
        LinkedHashMap<String, Integer> merged = new LinkedHashMap<>();
        if (inputs != null) {
            for (RecipeInput in : inputs) {
                // One bad entry rejects the whole list by returning null. Callers treat null as
                // failure and save nothing.
                if (in.itemId() == null || in.count() < 1 || in.count() > MAX_INPUT_COUNT) return null;
                if (!isValidItem(in.itemId())) return null;
                merged.merge(in.itemId(), in.count(), Integer::sum);
            }
        }
        List<RecipeInput> clean = new ArrayList<>();
        for (Map.Entry<String, Integer> e : merged.entrySet()) {
            clean.add(new RecipeInput(e.getKey(), e.getValue()));
        }
        return clean;
    }

    private static boolean isValidItem(String itemId) {
        // tryParse returns null for malformed ids instead of throwing, so bad text is rejected
        // here.
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null) return false;
        Item item = BuiltInRegistries.ITEM.get(id);
        // Only a non-null, non-air registry result counts as a real item.
        return item != null && item != Items.AIR;
    }

    // ----------------------------------------------------------------- resolve (runtime)

    /**
     * คืนสูตร runtime ของ recipeId (custom หรือ base + override); null ถ้าไม่รู้จักหรือถูกปิด.
     */
    public static CraftingRecipe resolve(String recipeId) {
        // custom: ไม่ merge กับ base, แค่ lookup CUSTOM
        if (isCustom(recipeId)) return getCustomRecipe(recipeId);
        // Custom ids are checked first, so a custom sharing a base id shadows that base in this
        // lookup, although resolveAll still lists both.
        CraftingRecipe base = CraftingRecipes.byId(recipeId);
        return base == null ? null : resolve(base);
    }

    public static CraftingRecipe resolve(CraftingRecipe base) {
        ensureLoaded();
        RecipeOverride ov = OVERRIDES.get(base.id());
        // A disabled override hides the recipe: resolve returns null and resolveAll omits it.
        if (ov != null && !ov.enabled()) return null;
        if (ov == null) return base; // ไม่มี override = ใช้ base
        HideoutModuleType module = HideoutModuleType.byName(ov.moduleName());
        // An override whose stored module name no longer resolves keeps the base module instead of
        // failing.
        if (module == null) module = base.module();
        // The level is clamped again because overrides loaded from JSON were only floored at 1.
        // Example: a stored 9 with max 4 gives 4.
        int lvl = Math.max(1, Math.min(ov.moduleLevel(), module.getMaxLevel()));
        int dur = Math.max(1, ov.durationSeconds());
        int count = Math.max(1, ov.outputCount());
        List<ItemStack> inputs;
        if (ov.inputs().isEmpty()) {
            inputs = List.of();
        } else {
            inputs = new ArrayList<>();
            for (RecipeInput in : ov.inputs()) {
                ResourceLocation id = ResourceLocation.tryParse(in.itemId());
                // Inputs that cannot be parsed or resolved are dropped silently instead of voiding
                // the recipe. The recipe can end up with fewer inputs than stored.
                if (id == null) continue;
                Item item = BuiltInRegistries.ITEM.get(id);
                if (item == null || item == Items.AIR) continue;
                inputs.add(new ItemStack(item, Math.max(1, in.count())));
            }
        }
        // The base stack is copied so it is never mutated. Only the count is replaced, and its
        // components are kept.
        ItemStack output = base.output().copy();
        output.setCount(count); // รักษา components (อาวุธ = mods)
        return new CraftingRecipe(base.id(), module, lvl, dur, List.copyOf(inputs), output);
    }

    /**
     * Lists the base recipes in CraftingRecipes order, then the custom recipes in map order.
     * Disabled ones and custom recipes that toRecipe cannot convert are left out. The result is
     * unmodifiable.
     */
    public static List<CraftingRecipe> resolveAll() {
        ensureLoaded();
        List<CraftingRecipe> out = new ArrayList<>();
        for (CraftingRecipe base : CraftingRecipes.getAll()) {
            CraftingRecipe r = resolve(base);
            if (r != null) out.add(r);
        }
        // เพิ่ม custom recipes
        for (CustomRecipe c : CUSTOM.values()) {
            CraftingRecipe r = toRecipe(c);
            if (r != null) out.add(r);
        }
        return List.copyOf(out);
    }

    /** enabled = built-in ไม่ถูก override ปิด; custom เป็น enabled เสมอ. */
    public static boolean isEnabled(String recipeId) {
        ensureLoaded();
        // Custom recipes report enabled even when toRecipe would return null for them.
        if (CUSTOM.containsKey(recipeId)) return true;
        RecipeOverride ov = OVERRIDES.get(recipeId);
        // An id with no override, including one unknown to CraftingRecipes, reports enabled.
        return ov == null || ov.enabled();
    }

    public static boolean isCustom(String recipeId) {
        ensureLoaded();
        return CUSTOM.containsKey(recipeId);
    }

    public static CraftingRecipe getCustomRecipe(String recipeId) {
        ensureLoaded();
        CustomRecipe c = CUSTOM.get(recipeId);
        return c == null ? null : toRecipe(c);
    }

    /** list ของสูตร custom ที่แปลงเป็น runtime ได้. */
    public static List<CraftingRecipe> getAllCustomRecipes() {
        ensureLoaded();
        List<CraftingRecipe> out = new ArrayList<>();
        for (CustomRecipe c : CUSTOM.values()) {
            CraftingRecipe r = toRecipe(c);
            if (r != null) out.add(r);
        }
        return List.copyOf(out);
    }

    /** แปลง CustomRecipe (จาก JSON, primitive form) → CraftingRecipe runtime (Item refs).
     *  คืน null ถ้า module หรือ output item ไม่รู้จัก; input ที่ไม่รู้จักจะถูกข้าม. */
    private static CraftingRecipe toRecipe(CustomRecipe c) {
        // An unknown module or output item voids the whole custom recipe, while unknown inputs
        // only drop that input. This asymmetry means a recipe can lose ingredients but never its
        // result.
        HideoutModuleType module = HideoutModuleType.byName(c.moduleName());
        if (module == null) return null;
        ResourceLocation outId = ResourceLocation.tryParse(c.outputItemId());
        if (outId == null) return null;
        Item outItem = BuiltInRegistries.ITEM.get(outId);
        if (outItem == null || outItem == Items.AIR) return null;
        List<ItemStack> inputs = new ArrayList<>();
        for (RecipeInput in : c.inputs()) {
            ResourceLocation id = ResourceLocation.tryParse(in.itemId());
            if (id == null) continue;
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == null || item == Items.AIR) continue;
            inputs.add(new ItemStack(item, Math.max(1, in.count())));
        }
        // Level and duration get the same floor and module-max clamp as resolve. There is no
        // duration cap here.
        return new CraftingRecipe(c.id(), module,
                Math.max(1, Math.min(c.moduleLevel(), module.getMaxLevel())),
                Math.max(1, c.durationSeconds()),
                List.copyOf(inputs),
                FirearmItem.withDefaultMods(
                        new ItemStack(outItem, Math.max(1, c.outputCount()))));
    }

    /**
     * Returns the raw stored record, or null when there is none. A recipe disabled by removeRecipe
     * also has a record here, with enabled false.
     */
    public static RecipeOverride getOverride(String recipeId) {
        ensureLoaded();
        return OVERRIDES.get(recipeId);
    }

    /** ส่ง snapshot ครบเซ็ตให้ player 1 คน. เรียกจาก server เท่านั้น. */
    public static void sendSnapshotTo(ServerPlayer player) {
        // The full state is serialized on each call. On the server, toJson's ensureLoaded means
        // the file is read before the first snapshot is built.
        PacketDistributor.sendToPlayer(player, new SyncCraftingConfigPacket(toJson()));
    }

    /** broadcast snapshot ให้ทุกคน. เรียกจาก server เท่านั้น. */
    public static void broadcast() {
        // Sends the complete JSON to every player rather than a diff, so each receiver's
        // loadFromJson replaces its whole state.
        PacketDistributor.sendToAllPlayers(new SyncCraftingConfigPacket(toJson()));
    }
}
