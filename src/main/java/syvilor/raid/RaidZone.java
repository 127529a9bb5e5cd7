/*
 * Defines the fixed raid zones, each pairing candidate spawn positions with the extraction points
 * that serve it. A caller picks a zone, draws a spawn with getRandomSpawn and reads its exits with
 * getExtractions. Both arrays are set once at construction.
 */
package syvilor.raid;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;

/**
 * FACTORY_WEST has a single spawn, so getRandomSpawn always returns (-80, 64, -10) for it.
 */
public enum RaidZone {
    // FACTORY MAP ZONES
    FACTORY_WEST("FACTORY WEST", new BlockPos[]{
            new BlockPos(-80, 64, -10)
    },
    ExtractionPoint.STEEL_BRIDGE,
    ExtractionPoint.Rail_Tunnel_Cnaba,
    ExtractionPoint.East_Tunnel),
     

    /**
     * FACTORY_EAST lists the same three extraction points as FACTORY_WEST; only its spawn differs.
     */
    FACTORY_EAST("FACTORY EAST", new BlockPos[]{
            new BlockPos(85, 64, -20)
    },
    ExtractionPoint.STEEL_BRIDGE,
    ExtractionPoint.Rail_Tunnel_Cnaba,
    ExtractionPoint.East_Tunnel),
     

    // SKADOWSKY MAP ZONES
    SKADOWSKY_LEFT("SKADOWSKY_WEST", new BlockPos[]{
    		new BlockPos( -234, 33, -592 ),
    		new BlockPos( -254, 32, -540 ),
    		new BlockPos( -343, 30, -657 ),
    		new BlockPos( -309, 31, -584 ),
    		new BlockPos( -205, 29, -751 )
    },
    ExtractionPoint.STEEL_BRIDGE,
    ExtractionPoint.Rail_Tunnel_Cnaba,
    ExtractionPoint.East_Tunnel),
     

    /**
     * With six spawns, each is picked with a one-in-six chance per call, and this zone offers only
     * two extraction points.
     */
    SKADOWSKY_RIGHT("SKADOWSKY_EAST", new BlockPos[] {
    		new BlockPos( -330, 20, -955 ),
    		new BlockPos( -351, 27, -831 ),
    		new BlockPos( -191, 17, -975 ),
    		new BlockPos( -222, 24, -836 ),
    		new BlockPos( -68, 22, -857 ),
    		new BlockPos( -124, 31, -772 )
    },
    ExtractionPoint.Main_Road,
    ExtractionPoint.STEEL_BRIDGE),


    // CUSTOMS MAP ZONES
    CUSTOMS_WEST("CUSTOMS WEST", new BlockPos[] {
    		new BlockPos( -484, 70, 79 ),		// sign loot
    		new BlockPos( -483, 70, 185 ),		// dumpster
    		new BlockPos( -421, 70, 123 ),		// dumspter
    		new BlockPos( -404, 70, 71 ),		// trailer
    		new BlockPos( -380, 70, 111 ),		// dumspter
    		new BlockPos( -329, 70, 22 ),		// pallet
    		new BlockPos( -304, 70, 71 ),		// train
    		new BlockPos( -296, 70, 215 ),		// dormbot
    		new BlockPos( -279, 70, -37 ),		// haybale
    		new BlockPos( -182, 69, -121 ),		// suv
    		new BlockPos( -133, 70, 145 ),		// dormtop
    		new BlockPos( -100, 70, 126 )		// top gate
    },
    ExtractionPoint.CUSTOMS_ZB1011,
    ExtractionPoint.CUSTOMS_ZB1012,
    ExtractionPoint.CUSTOMS_DORMS_VEX,			// in the dorm basement
    ExtractionPoint.CUSTOMS_OLD_GAS),

    /**
     * Fourteen spawns and seven extraction points; ZB1012, DORMS_VEX and OLD_GAS are shared with
     * CUSTOMS_WEST.
     */
    CUSTOMS_EAST("CUSTOMS EAST", new BlockPos[] {
    		new BlockPos( 173, 81, -218 ),		// wall near trailer
    		new BlockPos( 280, 74, -221 ),		// sign
    		new BlockPos( 394, 75, -188 ),		// green house
    		new BlockPos( 445, 73, -156 ),		// near woods
    		new BlockPos( 479, 76, -77 ),		// branch
    		new BlockPos( 382, 75, -59 ),		// cn trailer
    		new BlockPos( 450, 68, 94 ),		// tree near horse
    		new BlockPos( 401, 70, 61 ),		// train
    		new BlockPos( 399, 70, 108 ),		// white train
    		new BlockPos( 344, 70, 59 ),		// meadow shed
    		new BlockPos( 289, 70, 82 ),		// wall near military 
    		new BlockPos( 250, 70, 105 ),		// military truck
    		new BlockPos( 190, 70, 82 ),		// near vector
    		new BlockPos( 127, 70, 190 )		// chainlink
    },
    ExtractionPoint.CUSTOMS_TRAILER_PARK,
    ExtractionPoint.CUSTOMS_RUAF_ROADBLOCK,
    ExtractionPoint.CUSTOMS_CROSSROADS,
    ExtractionPoint.CUSTOMS_ZB1012,
    ExtractionPoint.CUSTOMS_SMUGGLERS_BOAT,
    ExtractionPoint.CUSTOMS_DORMS_VEX,			// in the dorm basement
    ExtractionPoint.CUSTOMS_OLD_GAS);
     
     

    /**
     * Must hold at least one entry, because getRandomSpawn calls nextInt(spawns.length) and
     * nextInt throws on a zero bound.
     */
    private final BlockPos[] spawns;
    private final ExtractionPoint[] extractions;
    
    /**
     * The varargs tail collects every ExtractionPoint listed after the spawn array, in declaration
     * order.
     */
    RaidZone(String name, BlockPos[] spawns, ExtractionPoint... extractPoints) {
        this.spawns = spawns;
        this.extractions = extractPoints;
     }
     
     /**
      * Draws an index uniformly in [0, spawns.length); for CUSTOMS_WEST's twelve spawns each is
      * returned with probability 1/12.
      */
     public BlockPos getRandomSpawn() {
        return spawns[ThreadLocalRandom.current().nextInt(spawns.length)];
     }

     public BlockPos[] getSpawns() { return spawns; }
     /**
      * Both getters return the stored arrays themselves, so a caller writing into them changes the
      * zone for every later call.
      */
     public ExtractionPoint[] getExtractions() { return extractions; }
}
