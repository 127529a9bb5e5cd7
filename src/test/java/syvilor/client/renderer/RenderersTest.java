/*
 * Checks that client setup registered a renderer for each of the mod's entity and block entity
 * types. It then draws real instances through those renderers into the client's shared buffers, so
 * a renderer that throws fails the test. Server entities are mirrored onto the client with
 * clientCopy, which copies the id, position and non-default synced data. For corpses, clientCopy
 * also round-trips the extra spawn data. A second test spawns the shot's short-lived effect
 * entities on the server and checks that their client copies exist after one tick.
 */
package syvilor.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.blocks.ModBlocks;
import syvilor.blocks.entity.ModBlockEntities;
import syvilor.client.screen.HubTestSupport;
import syvilor.entity.CorpseEntity;
import syvilor.entity.ModEntities;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 38: the mod's renderers are made at client setup and draw its entities, gear, weapons and blocks. */
class RenderersTest {

    /**
     * The packed light value passed to every render call below.
     */
    private static final int LIGHT = 15728880;

    /**
     * Raw types let one helper pass any entity to any renderer without matching their generic
     * types. The partial tick is fixed at 0.5.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void draw(EntityRenderer renderer, Entity entity) {
        renderer.render(entity, entity.getYRot(), 0.5f, new PoseStack(), buffers(), LIGHT);
    }

    private static MultiBufferSource buffers() {
        // Uses the client's own buffer source, so draws go into the same buffers the frame uses.
        return Minecraft.getInstance().renderBuffers().bufferSource();
    }

    /** A client copy of the server's entity, as the entity's spawn packet makes it. */
    private static <T extends Entity> T clientCopy(T entity) {
        Minecraft mc = Minecraft.getInstance();
        @SuppressWarnings("unchecked")
        T copy = (T) entity.getType().create(mc.level);
        // The copy takes the server entity's id, so client lookups by id find it.
        copy.setId(entity.getId());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        // Only non-default values are copied, just as the spawn packet carries them.
        copy.getEntityData().assignValues(entity.getEntityData().getNonDefaultValues());
        if (entity instanceof CorpseEntity corpse) {
            // The buffer carries the client level's registry access so that registry-backed values
            // in the spawn data can be written and read.
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), mc.level.registryAccess());
            corpse.writeSpawnData(buf);
            ((CorpseEntity) copy).readSpawnData(buf);
        }
        mc.level.addFreshEntity(copy);
        return copy;
    }

    @Test
    void scavsCorpsesGearWeaponsAndBlocksRenderThroughTheRegisteredRenderers() throws Exception {
        Host host = HubTestSupport.hub("Render38", 0);
        Minecraft mc = Minecraft.getInstance();
        for (EntityType<?> type : List.of(ModEntities.GROUND_LOOT.get(), ModEntities.F1_GRENADE.get(), ModEntities.M67_GRENADE.get(),
                ModEntities.F1_SHRAPNEL.get(), ModEntities.BULLET_TRACER.get(), ModEntities.KILLA.get(), ModEntities.C130.get(),
                ModEntities.AIR_DROP.get())) {
            // The type's registry key is the failure message, so a missing renderer names its
            // entity.
            assertNotNull(host.entityRenderer(type), BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        }
        assertInstanceOf(ScavRenderer.class, host.entityRenderer(ModEntities.SCAV.get()));
        assertInstanceOf(CorpseRenderer.class, host.entityRenderer(ModEntities.CORPSE.get()));
        assertInstanceOf(SceneryBlockRenderer.class, host.blockEntityRenderer(ModBlockEntities.SCENERY.get()));

        // A scav as the raid spawns it, with its rolled gear, as its equipment packet gives it to the client.
        ServerLevel level = host.server().overworld();
        ScavEntity scav = ModEntities.SCAV.get().create(level);
        scav.moveTo(3.5, 0, 3.5, 180f, 0f);
        level.addFreshEntity(scav);
        // finalizeSpawn runs after the scav is added to the level, with no spawn group data, and
        // rolls its gear as the raid's event spawn does.
        scav.finalizeSpawn(level, level.getCurrentDifficultyAt(scav.blockPosition()), MobSpawnType.EVENT, null);
        ScavEntity shownScav = clientCopy(scav);
        // The gear does not travel in entity data, so the copy loads it from the same tag the
        // server syncs.
        shownScav.loadEquipmentFromNetwork(scav.buildEquipmentTagForSync());
        // The roll must leave a weapon on the sling, so the scav renderer draws a held gun.
        assertTrue(shownScav.getEquipmentSlot(EquipmentSlotType.ON_SLING) != null);
        draw(host.entityRenderer(ModEntities.SCAV.get()), shownScav);

        // Killed, it leaves a corpse with its gear.
        scav.die(level.damageSources().generic());
        // Takes the first corpse within two blocks of the scav's box. Only one corpse is expected
        // there.
        CorpseEntity corpse = level.getEntitiesOfClass(CorpseEntity.class, scav.getBoundingBox().inflate(2)).get(0);
        draw(host.entityRenderer(ModEntities.CORPSE.get()), clientCopy(corpse));
        // die() leaves it standing, armed, by the spawn: it goes, or it would shoot the players of later tests.
        scav.discard();

        // The local player with a rifle in hand: its gear layers, and the rifle in first person and in the inventory.
        ItemStack rifle = new ItemStack(ModItems.AK74.get());
        // Besides equipping the rifle, holdWeapon syncs the character, so the client's player has
        // the rifle before the draw.
        HubTestSupport.holdWeapon(host, rifle);
        draw(host.playerRenderer(PlayerSkin.Model.WIDE), mc.player);
        // The same stack is drawn twice, in the first-person hand and in the inventory, with seed
        // 0.
        mc.getItemRenderer().renderStatic(rifle, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, LIGHT, OverlayTexture.NO_OVERLAY,
                new PoseStack(), buffers(), mc.level, 0);
        mc.getItemRenderer().renderStatic(rifle, ItemDisplayContext.GUI, LIGHT, OverlayTexture.NO_OVERLAY,
                new PoseStack(), buffers(), mc.level, 0);

        // A scenery block's block entity in the client's level.
        BlockPos pos = new BlockPos(6, 0, 6);
        // The block is set on the client level with flag 3, so its block entity is created there
        // without a server round trip.
        mc.level.setBlock(pos, ModBlocks.UN_TRUCK.get().defaultBlockState(), 3);
        BlockEntity truck = mc.level.getBlockEntity(pos);
        // The truck's block entity must be of the shared scenery type that the scenery renderer is
        // registered for.
        assertEquals(ModBlockEntities.SCENERY.get(), truck.getType());
        @SuppressWarnings({"unchecked", "rawtypes"})
        BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer) host.blockEntityRenderer(truck.getType());
        renderer.render(truck, 0.5f, new PoseStack(), buffers(), LIGHT, OverlayTexture.NO_OVERLAY);
    }

    @Test
    void aShotsCasingImpactAndFlashLightAreDrawnInTheFrame() throws Exception {
        Host host = HubTestSupport.hub("Casing38", 0);
        ServerLevel level = host.player().serverLevel();
        List<Entity> spawned = new java.util.ArrayList<>();
        for (EntityType<?> type : List.of(ModEntities.SHELL_CASING.get(), ModEntities.BULLET_IMPACT.get(), ModEntities.MUZZLE_FLASH_LIGHT.get())) {
            Entity entity = type.create(level);
            // Each effect is placed one block east of and one block above the player.
            entity.moveTo(host.player().getX() + 1, host.player().getY() + 1, host.player().getZ(), 0f, 0f);
            level.addFreshEntity(entity);
            spawned.add(entity);
        }
        // The tick's frame draws the client's copies, each through the renderer registered for its type.
        host.tick(1);
        // A copy with the same id in the client level shows that the spawn reached the client
        // within that one tick.
        for (Entity entity : spawned) assertNotNull(Minecraft.getInstance().level.getEntity(entity.getId()));
    }
}
