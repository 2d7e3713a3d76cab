/*
 * Generates and carries 16-byte identifiers: the first four bytes hold the low 32 bits of the
 * creation time, and the rest come from one shared, lazily seeded Random. toString and fromString
 * convert between the bytes and a 36-character hyphenated hex form. Each reverses the other's byte
 * order per group, so a value survives a round trip. equals and hashCode both read exactly the
 * first 16 bytes.
 */
package com.belretra.util;

import java.io.Serializable;
import java.util.Random;

/**
 * Class for globally unique ids. Attempts to guarantee uniqueness over time.
 */
public class GUID implements Serializable {
	private byte[] bytes;
	/**
	 * Created on the first no-argument construction and reused by all later ones, so it is seeded
	 * only once.
	 */
	private static Random random;

	/**
	 * Creates a new unique id.
	 */
	public GUID() {
		if (random == null) {
			long seed = System.currentTimeMillis() - Runtime.getRuntime().freeMemory();
			random = new Random(seed);
		}
		bytes = new byte[16];
		random.nextBytes(bytes);
		// Bytes 0 to 3 get the time's low 32 bits, highest byte first; higher bits are dropped.
		long msCurr = System.currentTimeMillis();
		bytes[0] = (byte) (msCurr >> 24);
		bytes[1] = (byte) (msCurr >> 16);
		bytes[2] = (byte) (msCurr >> 8);
		bytes[3] = (byte) msCurr;
	}

	/**
	 * Create from string representation
	 * @see #toString()
	 */
	public static GUID fromString(String sGuid) {
		if (sGuid == null || sGuid.length() != 36)
			return null;
		try {
			byte[] bytes = new byte[16];
			long lTmp;
			// The first group fills bytes 0 to 3 lowest byte first, e.g. 01020304 gives
			// bytes[0]=0x04 and bytes[3]=0x01, matching toString.
			long lFirst = Long.parseLong(sGuid.substring(0, 8), 16);
			for (int i = 0; i <= 3; ++i)
				bytes[i] = (byte) (lFirst >>> i * 8);
			lTmp = Long.parseLong(sGuid.substring(9, 13), 16);
			bytes[4] = (byte) lTmp;
			bytes[5] = (byte) (lTmp >>> 8);
			lTmp = Long.parseLong(sGuid.substring(14, 18), 16);
			bytes[6] = (byte) lTmp;
			bytes[7] = (byte) (lTmp >>> 8);
			// The fourth group is stored high byte first, unlike the two groups before it.
			lTmp = Long.parseLong(sGuid.substring(19, 23), 16);
			bytes[8] = (byte) (lTmp >>> 8);
			bytes[9] = (byte) lTmp;
			long lLast = Long.parseLong(sGuid.substring(24), 16);
			for (int i = 5; i >= 0; --i)
				bytes[15 - i] = (byte) (lLast >>> i * 8);
			return new GUID(bytes);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns string representation of the guid
	 * @return A string
	 */
	public String toString() {
		String result = null;
		long lTmp = 0L;
		String sTmp = null;
		StringBuffer sb = new StringBuffer();
		lTmp = (long) bytes[3] << 24 & 0xFF000000L | (long) bytes[2] << 16 & 0xFF0000 | (long) bytes[1] << 8 & 0xFF00
				| (long) bytes[0] & 0xFF;
		sTmp = Long.toHexString(lTmp);
		// Left-pads with zeros to 8 digits because toHexString drops leading zeros, e.g. 0x1a
		// becomes 0000001a.
		sb.append("000000000000".substring(0, 8 - sTmp.length()));
		sb.append(sTmp);
		sb.append("-");
		lTmp = (long) bytes[5] << 8 & 0xFF00 | (long) bytes[4] & 0xFF;
		sTmp = Long.toHexString(lTmp);
		sb.append("000000000000".substring(0, 4 - sTmp.length()));
		sb.append(sTmp);
		sb.append("-");
		lTmp = (long) bytes[7] << 8 & 0xFF00 | (long) bytes[6] & 0xFF;
		sTmp = Long.toHexString(lTmp);
		sb.append("000000000000".substring(0, 4 - sTmp.length()));
		sb.append(sTmp);
		sb.append("-");
		lTmp = (long) bytes[8] << 8 & 0xFF00 | (long) bytes[9] & 0xFF;
		sTmp = Long.toHexString(lTmp);
		sb.append("000000000000".substring(0, 4 - sTmp.length()));
		sb.append(sTmp);
		sb.append("-");
		lTmp = (long) bytes[10] << 40 & 0xFF0000000000L | (long) bytes[11] << 32 & 0xFF00000000L | (long) bytes[12] << 24
				& 0xFF000000L | (long) bytes[13] << 16 & 0xFF0000L | (long) bytes[14] << 8 & 0xFF00L | (long) bytes[15] & 0xFF;
		sTmp = Long.toHexString(lTmp);
		sb.append("000000000000".substring(0, 12 - sTmp.length()));
		sb.append(sTmp);
		result = sb.toString();
		return result;
	}

	/**
	 * Keeps the given array itself; it needs at least 16 bytes for toString, equals and hashCode
	 * to work.
	 */
	public GUID(byte[] baByteArray) {
		bytes = baByteArray;
	}

	/**
	 * Returns true of argument is an identical guid.
	 * @param obj The guid to compare to
	 * @return A boolean
	 */
	public boolean equals(Object obj) {
		if (obj instanceof GUID) {
			byte[] other = ((GUID) obj).bytes;
			for (int i = 0; i <= 15; ++i) {
				if (bytes[i] != other[i])
					return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns a hash code for this guid.
	 * @return An int
	 */
	public int hashCode() {
		int sum = 0;
		for (int i = 0; i <= 15; ++i) {
			// Sums signed byte values, so GUIDs with equal bytes always get equal hashes.
			sum = sum + (int) bytes[i];
		}
		return sum;
	}
}
