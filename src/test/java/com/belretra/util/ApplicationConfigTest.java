/*
 * Exercises ApplicationConfig and ApplicationConfigBuilder on files in a temporary folder created
 * for each test. The tests cover saving and loading the gzip .xdat format, splitting a
 * configuration of several documents into user and system files, converting XML to .xdat, and
 * looking up localised strings with locale fallback. Property paths are split at dots, as the
 * selector's getSegment(0) shows for TimeVerifier.licensed.
 */
package com.belretra.util;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.xml.Document;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationConfigTest
{
    @TempDir
    Path dir;

    private String file(String name)
    {
        return dir.resolve(name).toString();
    }

    @Test
    void xdatRoundTrip() throws Exception
    {
        ApplicationConfig config = new ApplicationConfig();
        config.init("Configuration");
        config.setPropertyM("LicenseManager.finalDate", "2030-01-01");
        // The value holds the XML special characters <, >, & and double quotes plus a non-ASCII
        // letter, and all of them must come back unchanged.
        config.setPropertyM("Wall.name", "Wand <Süd> & \"Nord\"");
        config.save(file("a.xdat"));
        // Opening the stream reads the gzip header and throws if there is none, so this checks
        // that the saved file is gzip.
        new GZIPInputStream(new FileInputStream(file("a.xdat"))).close();

        ApplicationConfig loaded = new ApplicationConfig();
        assertTrue(loaded.load(file("a.xdat")));
        assertEquals("2030-01-01", loaded.getPropertyM("LicenseManager.finalDate"));
        assertEquals("Wand <Süd> & \"Nord\"", loaded.getPropertyM("Wall.name"));
        assertNull(loaded.getPropertyM("Wall.height"));
        // A missing file makes load return false rather than throw.
        assertFalse(loaded.load(file("missing.xdat")));
        assertEquals(2, loaded.getConfiguration().getDocumentCount());
    }

    @Test
    void slotsAreReadInOrderAndRotated() throws Exception
    {
        ApplicationConfig config = new ApplicationConfig();
        CompositeConfiguration c = config.getConfiguration();
        for (int i = 0; i < 3; i++)
            c.addDocument(CompositeConfiguration.createEmptyDocument());
        c.getDocument(2).getDocumentElement().appendChild(c.getDocument(2).createElement("Wall"));
        // Sends every path whose first segment is TimeVerifier to document 1; for any other path
        // it returns null, and merging does nothing.
        c.selector = new CompositeConfiguration.ConfigurationSelector() {
            public Document selectDocument(CompositeConfiguration cc, CompositeConfiguration.Path path)
            {
                return path.getSegment(0).equals("TimeVerifier") ? cc.getDocument(1) : null;
            }
            public void mergeConfiguration(CompositeConfiguration cc, int i)
            {
            }
        };
        config.setPropertyM("TimeVerifier.licensed", "false");
        config.setPropertyM("Wall.height", "2500");
        assertEquals("2500", config.getPropertyM("Wall.height"));

        // Wall.height is then read from the user file, which lacks TimeVerifier.licensed; that
        // value is read from the system file.
        ApplicationConfigBuilder.rotateSlots(config, file("user.xdat"), file("system.xdat"));
        ApplicationConfig user = new ApplicationConfig();
        user.load(file("user.xdat"));
        ApplicationConfig system = new ApplicationConfig();
        system.load(file("system.xdat"));
        assertEquals("2500", user.getPropertyM("Wall.height"));
        assertNull(user.getPropertyM("TimeVerifier.licensed"));
        assertEquals("false", system.getPropertyM("TimeVerifier.licensed"));

        ApplicationConfig single = new ApplicationConfig();
        single.init("Configuration");
        single.setPropertyM("Wall.depth", "240");
        ApplicationConfigBuilder.rotateSlots(single, file("user2.xdat"), file("system2.xdat"));
        // With a single document, rotating writes no user file, only the system one.
        assertFalse(new File(file("user2.xdat")).exists());
        assertTrue(single.load(file("system2.xdat")));
    }

    @Test
    void convertKeepsTheLicensingSections() throws Exception
    {
        Files.writeString(dir.resolve("c.xml"), "<Configuration><LicenseVerifier>MaschineVerifier</LicenseVerifier>"
            + "<Wall><height>2500</height></Wall></Configuration>");
        // The converted file keeps the base name with a .xdat extension; the LicenseVerifier
        // section survives and the Wall section does not.
        ApplicationConfigBuilder.convertXmlToXdat(file("c.xml"));
        ApplicationConfig config = new ApplicationConfig();
        assertTrue(config.load(file("c.xdat")));
        assertEquals("MaschineVerifier", config.getPropertyM("LicenseVerifier"));
        assertNull(config.getPropertyM("Wall.height"));
    }

    @Test
    void localisationFallsBackToLanguageAndBase() throws Exception
    {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/T.properties"), "a=base\nb=base\nc=$a$\n");
        Files.writeString(dir.resolve("config/T_de.properties"), "b=deutsch\n");
        ApplicationConfig.instance.setCodeBase(dir.toUri().toURL());
        try {
            ApplicationConfig config = new ApplicationConfig();
            // Locale.GERMANY is German in Germany. With no T_de_DE file, b comes from T_de, while
            // a and c come from the base file, where c=$a$ resolves to the value of a.
            config.initializeLocalisationM("config/T", Locale.GERMANY);
            assertEquals("base", config.getLocalizedStringM("a"));
            assertEquals("deutsch", config.getLocalizedStringM("b"));
            assertEquals("base", config.getLocalizedStringM("c"));
            // With true, a missing key yields null; without it, a RuntimeException is thrown.
            assertNull(config.getLocalizedStringM("d", true));
            assertThrows(RuntimeException.class, () -> config.getLocalizedStringM("d"));
        } finally {
            // The code base lives on the shared instance, so it is reset even when an assertion
            // fails.
            ApplicationConfig.instance.setCodeBase(null);
        }

        // getLocalizedFile returns T_de.properties for Germany, where that file exists, and the
        // base file for France, which has no T_fr file.
        assertEquals("T_de.properties",
            ApplicationConfig.getLocalizedFile(file("config/T.properties"), Locale.GERMANY, null).getName());
        assertEquals("T.properties",
            ApplicationConfig.getLocalizedFile(file("config/T.properties"), Locale.FRANCE, null).getName());
    }
}
