package syvilor.network.uniform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static syvilor.event.GameplayTestSupport.clickText;
import static syvilor.event.GameplayTestSupport.hub;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.uniform.LowerClothing;
import syvilor.uniform.UpperClothing;

import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** SetUniformPacketHandler: only unlocked sets can be worn, any in creative. */
class SetUniformPacketHandlerTest {

    @Test
    void lockedSetsStayOff() throws Exception {
        Host host = hub("Plainclothes");
        CharacterData character = host.player().getData(ModAttachments.CHARACTER.get());

        // Nothing unlocked: the picker has only the default to step to.
        clickText(host, "OVERALL");
        host.tick(1);
        clickText(host, ">");
        host.tick(2);
        assertEquals(UpperClothing.DEFAULT, character.getUpperClothing());

        // A client that asks for a locked set anyway is refused by the server.
        PacketDistributor.sendToServer(new SetUniformPacket(UpperClothing.SCAV_TAC, LowerClothing.DEFAULT));
        host.tick(2);
        assertEquals(UpperClothing.DEFAULT, character.getUpperClothing());
    }

    @Test
    void aCreativePlayersPickerOffersAndWearsEverySet() throws Exception {
        Host host = hub("Outfitter");
        CharacterData character = host.player().getData(ModAttachments.CHARACTER.get());
        // As the admin panel's Creative does: the client learns its new game mode.
        host.player().setGameMode(GameType.CREATIVE);

        clickText(host, "OVERALL");
        host.tick(1);
        clickText(host, ">");
        host.tick(2);
        assertNotEquals(UpperClothing.DEFAULT, character.getUpperClothing());
    }
}
