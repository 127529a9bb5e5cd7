package syvilor.client.flea;

import syvilor.flea.FleaOfferView;
import syvilor.network.flea.SyncFleaAccountPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side copy of the flea market: browse pages, the player's own offers, the account
 * (balance, returns, sales, slots), the last price stats asked for and the last result message.
 */
public final class ClientFleaData {

    private ClientFleaData() {}

    // Browse
    public static List<FleaOfferView> browseRows = List.of();
    public static int browsePage = 0;
    public static int browseTotalPages = 0;
    public static int browseTotalResults = 0;

    // Own offers
    public static List<FleaOfferView> myOffers = List.of();

    // Account
    public static long pendingBalance = 0L;
    public static List<SyncFleaAccountPacket.ReturnRow> returns = List.of();
    public static long totalSalesRub = 0L;
    public static int activeOffers = 0;
    public static int unlockedSlots = 0;

    // Price stats, filed under the stash cell they were asked for (-1 when none)
    public static int statsStashX = -1;
    public static int statsStashY = -1;
    public static long statsLowest = 0L;
    public static long statsAverage = 0L;
    public static long statsHighest = 0L;
    public static int statsSamples = 0;
    public static long statsTraderPrice = 0L;
    public static long statsListingFee = 0L;
    public static boolean statsSellable = false;
    public static String statsReason = "";

    // Last result
    public static String lastMessage = "";
    public static boolean lastMessageSuccess = false;
    public static long lastMessageAt = 0L;

    /** Adds a later browse page after the rows already held. */
    public static void appendBrowseRows(List<FleaOfferView> rows) {
        List<FleaOfferView> all = new ArrayList<>(browseRows);
        all.addAll(rows);
        browseRows = all;
    }
}
