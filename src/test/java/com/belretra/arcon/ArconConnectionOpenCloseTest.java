package com.belretra.arcon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The client's connection to ArCon: the native side loads, the handshake opens it, closing signs off. */
class ArconConnectionOpenCloseTest
{
	@Test
	void openLoadsTheLibraryAndCloseSignsOff()
	{
		// Opening and closing need no more than a null argument here.
		ArconConnection arcon = new ArconConnection(null);
		assertTrue(arcon.openConnection());
		assertTrue(arcon.isConnectionOpen());
		// Opening again while connected returns false and keeps the open connection.
		assertFalse(arcon.openConnection(), "a second open while connected");
		arcon.closeConnection();
		assertFalse(arcon.isConnectionOpen());
	}
}
