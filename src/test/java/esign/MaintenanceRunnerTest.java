package esign;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.assortment.TextureDatabase;
import com.belretra.util.ApplicationConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The maintenance run backs the assortment up into an EDA file and restores it from there (run in app/, under a display). */
class MaintenanceRunnerTest
{
	@Test
	void backupThenRestoreKeepsTheAssortment() throws Exception
	{
		ApplicationConfig config = ApplicationConfig.instance;
		// the configuration of the program that runs the maintenance
		config.init("Configuration");
		assertTrue(config.load("config/ParkettstudioClient.xml"));
		File backup = new File("backup.eda"), catalog = new File("catalog.xml.gz");
		// The catalog file is kept so the finally block can write it back for later tests.
		byte[] shipped = Files.readAllBytes(catalog.toPath());
		try
		{
			MaintenanceRunner runner = new MaintenanceRunner();
			// Task "B" writes backup.eda, task "a" restores from it.
			assertTrue(runner.runTasks("B"));
			assertTrue(backup.length() > 0);
			int textures = TextureDatabase.getInstance().texturesById.size();
			assertTrue(textures > 0);
			assertTrue(runner.runTasks("a"));
			assertEquals(textures, TextureDatabase.getInstance().texturesById.size());
		}
		finally
		{
			backup.delete();
			Files.write(catalog.toPath(), shipped);
			// The run may replace the shared configuration; the one loaded here is put back.
			ApplicationConfig.instance = config;
		}
	}
}
