package syvilor.event;

import syvilor.entity.AirDropEntity;
import syvilor.entity.C130Entity;
import syvilor.entity.ModEntities;
import syvilor.loot.AirDropPoints;
import syvilor.loot.AirDropVariant;
import syvilor.network.flyover.FlyoverSoundPacket;
import syvilor.raid.RaidInstanceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;

/**
 * Runs at most one automatic plane per raid dimension per occupancy and releases queued crates
 * when the plane reaches its aim point.
 */
@net.neoforged.fml.common.EventBusSubscriber(modid = "syvilor")
public final class FlyoverHandler {

    /** The plane comes 3 to 12 minutes after players are present in a raid dimension. */
    private static final int MIN_DELAY_TICKS = 20 * 60 * 3;
    /**
     * nextInt is exclusive, so the delay is 3,600 to 14,399 ticks.
     */
    private static final int DELAY_SPREAD_TICKS = 20 * 60 * 9;

    /** Marks a dimension whose plane has already flown. */
    private static final int ALREADY_FLOWN = -1;

    private static final int HEIGHT_ABOVE_PLAYER = 200;
    private static final int MIN_HEIGHT = 200;
    private static final int MAX_HEIGHT = 260;
    private static final double APPROACH_DISTANCE = 500.0;
    private static final double FLIGHT_DISTANCE = 1000.0;

    private static final int DROP_CHANCE = 100;
    private static final double SIDE_SPREAD = 0.0;

    /**
     * A crate waiting to be released from the plane.
     *
     * @param ticksLeft ticks until the crate is released
     */
    private record PendingDrop(ServerLevel level, BlockPos point, double height, int ticksLeft, AirDropVariant variant) {}

    /**
     * Like NEXT_FLYOVER, this is unsynchronized and only safe to touch from the server thread.
     */
    private static final List<PendingDrop> PENDING_DROPS = new ArrayList<>();

    /** Ticks until the next plane, per dimension. */
    private static final Map<ServerLevel, Integer> NEXT_FLYOVER = new HashMap<>();

    private static final Random RANDOM = new Random();

    private FlyoverHandler() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            if (!RaidGameplayEvents.isRaidDimension(level)) {
                continue;
            }
            List<ServerPlayer> players = level.players();
            // Emptying a dimension also clears its ALREADY_FLOWN mark, so a returning player
            // starts a new random delay and gets a new plane.
            if (players.isEmpty()) {
                NEXT_FLYOVER.remove(level);
                continue;
            }

            // The first tick with players present rolls the delay.
            int remaining = NEXT_FLYOVER.computeIfAbsent(level, l -> nextDelay());
            if (remaining == ALREADY_FLOWN) {
                continue;
            }
            if (remaining > 0) {
                NEXT_FLYOVER.put(level, remaining - 1);
                continue;
            }

            // The dimension is marked before the spawn, so it never gets a second automatic plane
            // while it stays occupied.
            NEXT_FLYOVER.put(level, ALREADY_FLOWN);
            // A random player in the dimension is the fallback target if the map has no drop points.
            spawnFlyover(level, players.get(RANDOM.nextInt(players.size())));
        }

        // Pending crates count down on every server tick even if their dimension has emptied.
        tickPendingDrops();

        // Drop entries for dimensions that are gone.
        NEXT_FLYOVER.keySet().removeIf(level -> event.getServer().getLevel(level.dimension()) != level);
    }

    private static void tickPendingDrops() {
        if (PENDING_DROPS.isEmpty()) {
            return;
        }
        // The loop goes backwards so remove(i) never shifts an entry that is still unvisited.
        // Records are immutable, so the countdown stores a decremented copy.
        for (int i = PENDING_DROPS.size() - 1; i >= 0; i--) {
            PendingDrop drop = PENDING_DROPS.get(i);
            // A drop queued with N ticks left is released on the (N+1)th call.
            if (drop.ticksLeft() > 0) {
                PENDING_DROPS.set(i, new PendingDrop(drop.level(), drop.point(), drop.height(), drop.ticksLeft() - 1, drop.variant()));
                continue;
            }

            PENDING_DROPS.remove(i);
            releaseCrate(drop);
        }
    }

    private static void releaseCrate(PendingDrop drop) {
        ServerLevel level = drop.level();
        AirDropEntity crate = new AirDropEntity(ModEntities.AIR_DROP.get(), level);
        // The crate is centred on the block, at the plane's height rather than the point's Y.
        crate.setPos(drop.point().getX() + 0.5, drop.height(), drop.point().getZ() + 0.5);
        crate.setVariant(drop.variant());
        /* Tag the crate with the current raid before it enters the level. */
        crate.stampCurrentRaid();
        crate.forceChunkWhileFalling();
        boolean spawned = level.addFreshEntity(crate);
        LogManager.getLogger().info("[Flyover] Crate released over {}, {}, {} at height {} (spawned={})",
                drop.point().getX(), drop.point().getY(), drop.point().getZ(), (int) drop.height(), spawned);
        crate.broadcastVisual(false);
    }

    private static int nextDelay() {
        return MIN_DELAY_TICKS + RANDOM.nextInt(DELAY_SPREAD_TICKS);
    }

    /** Fly a plane over the viewer's level toward the drop point nearest them and return that point, or null. */
    public static BlockPos spawnFlyoverFor(ServerPlayer viewer, int height) {
        if (viewer.level() instanceof ServerLevel level) {
            // Manual planes always carry a crate and aim at the drop point nearest the viewer. A
            // negative height still selects the automatic height.
            return spawnFlyover(level, viewer, height, true, true);
        }
        return null;
    }

    private static void spawnFlyover(ServerLevel level, ServerPlayer viewer) {
        // ALREADY_FLOWN (-1) doubles as the "pick height automatically" value. With DROP_CHANCE at
        // 100, nextInt(100) < 100 always holds, so every automatic plane carries a crate.
        spawnFlyover(level, viewer, ALREADY_FLOWN, RANDOM.nextInt(DROP_CHANCE) < DROP_CHANCE, false);
    }

    /**
     * One plane. The drop point is either the one nearest {@code viewer} or a random one of the map;
     * a crate is only queued when the plane carries one and a drop point exists. Every player in the
     * level is sent the flyover sound. A negative {@code requestedHeight} picks the height automatically.
     */
    private static BlockPos spawnFlyover(ServerLevel level, ServerPlayer viewer, int requestedHeight,
                                         boolean carriesDrop, boolean nearestPoint) {
        double heading = RANDOM.nextDouble() * Math.PI * 2.0;
        Vec3 dir = new Vec3(Math.sin(heading), 0.0, Math.cos(heading));

        String mapName = RaidInstanceManager.getMapForInstance(level.dimension());
        BlockPos dropPoint = nearestPoint
                ? AirDropPoints.nearest(mapName, viewer.blockPosition())
                : AirDropPoints.roll(mapName, RANDOM);

        // Aim at the drop point, or at the viewer if the map has none.
        Vec3 aim = dropPoint != null
                ? new Vec3(dropPoint.getX() + 0.5, dropPoint.getY(), dropPoint.getZ() + 0.5)
                : viewer.position();

        // Automatic height is aim Y + 200, clamped to 200..260. For example, aim Y 64 gives 264,
        // which is clamped to 260, and aim Y -30 gives 200.
        int height = requestedHeight >= 0 ? requestedHeight : Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, (int) aim.y + HEIGHT_ABOVE_PLAYER));
        // With SIDE_SPREAD at 0.0 this offset is zero, and the plane passes straight over the aim
        // point.
        Vec3 side = new Vec3(-dir.z, 0.0, dir.x).scale((RANDOM.nextDouble() - 0.5) * SIDE_SPREAD);
        // The plane starts 500 blocks before the aim point and flies 1,000, so it crosses the aim
        // point halfway through.
        Vec3 origin = aim.subtract(dir.scale(APPROACH_DISTANCE)).add(side).with(Direction.Axis.Y, height);

        // Speed is 1.1 to 1.5 blocks per tick, the unit implied by flightTicks = distance / speed.
        double speed = 1.1 + RANDOM.nextDouble() * 0.4;
        C130Entity plane = new C130Entity(ModEntities.C130.get(), level);
        plane.setup(origin, dir, FLIGHT_DISTANCE, speed);
        if (dropPoint == null) {
            // Without a drop point the plane targets the viewer.
            plane.setTarget(viewer.getUUID());
        }
        if (carriesDrop && dropPoint != null) {
            // The crate is released when the plane reaches the aim point. At speed 1.25 that is
            // round(500 / 1.25) = 400 ticks.
            PENDING_DROPS.add(new PendingDrop(level, dropPoint, height, (int) Math.round(APPROACH_DISTANCE / speed), AirDropVariant.roll(RANDOM)));
        }
        level.addFreshEntity(plane);

        // For example, 1000 / 1.25 = 800 ticks of flight.
        int flightTicks = (int) Math.ceil(FLIGHT_DISTANCE / speed);
        // Only players in the level at spawn time are sent the sound.
        for (ServerPlayer listener : level.players()) {
            PacketDistributor.sendToPlayer(listener, new FlyoverSoundPacket(
                    plane.getId(), origin.x, origin.y, origin.z, dir.x, dir.z, speed, flightTicks));
        }
        return dropPoint;
    }
}
