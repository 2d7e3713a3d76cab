package com.belretra.parkettstudio;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.eroom.FloorRegion;

import esign.Appearance2;
import esign.CatalogBrowser;
import esign.CatalogManager;
import esign.InstallStats;
import esign.WallBuilder;

import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/**
 * The client's pattern list: the patterns shipped in app/patterns, read when the room editor is created
 * (run in app/ under a display with Java 3D), and each of them laid in a floor region.
 */
class ClientPatternTest
{
    @Test
    void shippedPatternsAreListedAndEachIsLaidInARoom() throws Exception
    {
        // With no arguments and no licence step, the test builds the parts itself, in the order
        // the client's start uses.
        ParkettstudioClient client = new ParkettstudioClient(new String[0]);
        client.createFrame();
        // the price catalog, as the client's start loads it
        CatalogManager.setInstance(client.priceCatalog = CatalogBrowser.loadCatalog("catalog.xml.gz"));
        client.create3DView();
        client.createMenus();
        client.createRoomEditor();

        ListModel patterns = client.eroomViewer.getPatterns();
        assertEquals(2, patterns.getSize());
        Appearance2 herringbone = (Appearance2)patterns.getElementAt(0);
        assertEquals("herringbone", herringbone.pattern.key);
        assertEquals("LD-1", herringbone.getItem(0).getKey());
        assertEquals("regular_1_2", ((Appearance2)patterns.getElementAt(1)).pattern.key);

        // The first row holds the x and the second the y of the corners: a 4 by 3 rectangle with
        // 12 m² of floor.
        new WallBuilder(client, new double[][] {{0, 4, 4, 0}, {0, 0, 3, 3}}, false).start();
        FloorRegion region = (FloorRegion)client.getFloorRegions().get(0);
        assertEquals(2, region.getMainPatterns().size());
        for (int i = 0; i < 2; i++)
        {
            // The choice must be set before doUpdateParquet, which lays the chosen pattern.
            region.setMainPatternsChoice(i);
            region.doUpdateParquet();
            // On 12 m² of floor, up to 0.5 m² may be left unlaid.
            assertTrue(region.getAreaOfParquet() > 11.5, "laid " + region.getAreaOfParquet());
            double installed = 0;
            for (Object stats : region.getInstalledItems())
            {
                // Both totals of every installed item count, and together they must cover at least
                // the laid area.
                installed += ((InstallStats)stats).getTotalA() + ((InstallStats)stats).getTotalB();
            }
            assertTrue(installed >= region.getAreaOfParquet(), "installed " + installed);
        }
        client.frame.dispose();
    }
}
