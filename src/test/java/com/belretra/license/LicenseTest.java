/*
 * Checks the licence check against a request file and a licence file in the working folder; both
 * are deleted after each test, so every test starts unlicensed. The tests cover this machine's
 * request code, the refusal of a licence that does not belong to this machine, the rejection of
 * malformed command codes, and an unlicensed start that stops at the licence dialog showing the
 * request code.
 */
package com.belretra.license;

import static org.junit.jupiter.api.Assertions.*;

import com.belretra.util.ApplicationConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LicenseTest {

	private final File request = new File("licenseRequest.dat");
	private final File licence = new File("license.exw");

	@AfterEach
	void removeFiles() {
		request.delete();
		licence.delete();
	}

	@Test
	void withoutLicenceTheRequestForThisMachineIsWritten() throws Exception {
		assertFalse(LicenseCheck.checkLicense());
		String code = MaschineVerifier.readRequestCode();
		// The code read back must begin with "+2" and carry more text after it.
		assertTrue(code.startsWith("+2") && code.length() > 2, code);
		// Deleting the request before the second check makes that check write it anew, so the
		// equality below compares two codes written independently.
		request.delete();
		assertEquals(0, new MaschineVerifier().checkLicense(true));
		assertEquals(code, MaschineVerifier.readRequestCode(), "the same machine gives the same request");
	}

	@Test
	void licenceOfAnotherMachineIsRefused() throws Exception {
		// The private encode is reached by reflection and applied three times to a fixed text. The
		// result is wrapped as request text, giving a licence file whose content was not issued
		// for this machine.
		Method encode = LicenseCheck.class.getDeclaredMethod("encode", byte[].class);
		encode.setAccessible(true);
		byte[] text = "0123456789-ABCDSIGNCHCK".getBytes();
		for (int i = 0; i < 3; i++)
			text = (byte[]) encode.invoke(null, (Object) text);
		Files.write(licence.toPath(), LicenseCheck.encodeRequestText(new String(text)).getBytes());
		// The test expects 0 for a refused licence, the same result as for no licence in the first
		// test, and it expects the refusal to write a fresh request.
		assertEquals(0, new MaschineVerifier().checkLicense(false));
		assertTrue(request.exists(), "a new request is written");
	}

	@Test
	void malformedCodeGivesNoCommand() {
		assertNull(LicenseCommand.createFromCode("no code"));
		assertNull(LicenseCommand.createFromCode("0011-2233"), "not a whole block");
		assertNull(LicenseCommand.createFromCode("00112233445566778899aabbccddeeff"), "does not decrypt to a command");
	}

	@Test
	void unlicensedStartEndsAtTheDialogWithTheRequestCode() throws Exception {
		// The configuration and the English texts are loaded before the start, so the dialog can
		// be built.
		ApplicationConfig.instance.init("Configuration");
		ApplicationConfig.instance.initializeLocalisationM("config/ParkettstudioClient", Locale.ENGLISH);
		// The flag is cleared so that closing the dialog lets the start thread end, which the join
		// below checks.
		LicenseManager.exitOnClose = false;
		// The start runs on its own thread, so this thread stays free to poll for the dialog and
		// close it.
		Thread start = new Thread(() -> LicenseManager.verifyWithFrame(null, null));
		start.start();
		Window dialog = null;
		// Polls every 100 ms for up to 100 rounds, about 10 seconds in all.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof LicenseDialog && w.isShowing())
					dialog = w;
		}
		assertNotNull(dialog, "the licence dialog is shown");
		String code = MaschineVerifier.readRequestCode();
		assertTrue(holdsText(dialog, code), "the dialog shows the request code");
		Window shown = dialog;
		// The close is sent on the event thread, where a user's close would arrive.
		SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
		start.join(5000);
		assertFalse(start.isAlive());
		assertFalse(dialog.isShowing());
	}

	/**
	 * A depth-first search for a text field whose text equals the given text; it returns true on
	 * the first match.
	 */
	private static boolean holdsText(Component c, String text) {
		if (c instanceof JTextField && text.equals(((JTextField) c).getText()))
			return true;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (holdsText(child, text))
					return true;
		return false;
	}
}
