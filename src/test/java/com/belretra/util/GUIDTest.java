/*
 * Checks that a new GUID printed with toString and parsed back by fromString is equal and prints
 * the same text.
 */
package com.belretra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GUIDTest {

	@Test
	void stringFormRoundTrips() {
		GUID guid = new GUID();
		GUID parsed = GUID.fromString(guid.toString());
		assertEquals(guid, parsed);
		assertEquals(guid.toString(), parsed.toString());
	}
}
