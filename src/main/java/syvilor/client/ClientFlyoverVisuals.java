/*
 * Draws a single client-side C-130 flyover. start stores a Flight as the current one, replacing
 * any earlier flight, and each client tick advances it. The level render after the entity stage
 * draws the model at a position interpolated between the last two ticks. The flight ends on clear,
 * when the client level is gone, or when its tick budget runs out. The item stack is built on
 * first render.
 */
package syvilor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.items.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-side C-130 flyover visual: draws the {@code c130_model} item model along the flight path,
 * following the plane entity while it is tracked and extrapolating from its direction and speed otherwise.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public final class ClientFlyoverVisuals {

    /** Render scale of the C-130 model item. */
    private static final float SCALE = 30.0f;

    /**
     * Holds the position for the current and previous tick so rendering can interpolate x and z. y
     * has no previous value, so height is not interpolated.
     */
    private static final class Flight {
        int planeId;
        double x, y, z, prevX, prevZ, dirX, dirZ, speed;
        int ticksLeft;
    }

    private static Flight current;
    private static ItemStack model = ItemStack.EMPTY;

    private ClientFlyoverVisuals() {}

    /**
     * prevX and prevZ start equal to the spawn point, so the first frame draws at the start
     * position instead of interpolating from the origin.
     */
    public static void start(int planeId, double x, double y, double z,
                             double dirX, double dirZ, double speed, int flightTicks) {
        Flight f = new Flight();
        f.planeId = planeId;
        f.x = x; f.y = y; f.z = z;
        f.prevX = x; f.prevZ = z;
        f.dirX = dirX; f.dirZ = dirZ;
        f.speed = speed;
        f.ticksLeft = flightTicks;
        current = f;
    }

    public static void clear() { current = null; }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Flight f = current;
        if (f == null) return;
        if (Minecraft.getInstance().level == null) { current = null; return; }
        // The counter is decremented before the check, so flightTicks of 1 ends the flight on its
        // first tick, and zero or negative values do too.
        if (--f.ticksLeft <= 0) { current = null; return; }
        f.prevX = f.x;
        f.prevZ = f.z;
        // Follow the plane entity while it is tracked; otherwise extrapolate along the flight direction.
        Entity tracked = Minecraft.getInstance().level.getEntity(f.planeId);
        if (tracked != null && tracked.isAlive()) {
            f.x = tracked.getX(); f.y = tracked.getY(); f.z = tracked.getZ();
            // The entity's own previous position is used, so the model interpolates exactly along
            // the plane's last move.
            f.prevX = tracked.xo; f.prevZ = tracked.zo;
        } else {
            f.x += f.dirX * f.speed; // blocks per tick
            f.z += f.dirZ * f.speed;
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Flight f = current;
        if (f == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (model.isEmpty()) model = new ItemStack(ModItems.C130_MODEL.get());

        // With prevX 100, x 110 and a partial tick of 0.5, the model is drawn at x 105.
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double px = f.prevX + (f.x - f.prevX) * pt;
        double pz = f.prevZ + (f.z - f.prevZ) * pt;
        Vec3 cam = event.getCamera().getPosition();

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(px - cam.x, f.y - cam.y, pz - cam.z);
        // Face the model along the flight direction.
        float yaw = (float) Math.toDegrees(Math.atan2(f.dirX, f.dirZ));
        pose.mulPose(Axis.YP.rotationDegrees(yaw - 90.0f));
        pose.scale(SCALE, SCALE, SCALE);
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        mc.getItemRenderer().renderStatic(model, ItemDisplayContext.FIXED, 15728880,
                OverlayTexture.NO_OVERLAY, pose, bufferSource, mc.level, 0);
        // The buffer is flushed while this pose is still pushed, so the model is drawn with this
        // transform before popPose.
        bufferSource.endBatch();
        pose.popPose();
    }
}
