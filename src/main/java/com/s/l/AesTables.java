/*
 * Builds AES-style lookup tables once, when the class loads, and expands a 16-byte key into round
 * keys. Tables built: the S-box and its inverse, four 256-entry word tables and ten round
 * constants. The key schedules read sbox, rcon and the word tables, so they rely on the static
 * block having run. Despite the enc names, each word table maps a byte s to inverse-MixColumns
 * multiples of invSbox[s]. The tables and invKeySchedule therefore serve decryption: the
 * encryption schedule is built first and then reversed.
 */
package com.s.l;

public class AesTables {

	static final byte[] sbox;
	static final byte[] invSbox;
	static final int[] encTable0;
	static final int[] encTable1;
	static final int[] encTable2;
	static final int[] encTable3;
	static final int[] rcon;

	static {
		sbox = new byte[256];
		invSbox = new byte[256];
		encTable0 = new int[256];
		encTable1 = new int[256];
		encTable2 = new int[256];
		encTable3 = new int[256];
		rcon = new int[10];
		// x steps through every nonzero field element while xInv tracks its inverse, filling 255
		// S-box entries until x returns to 1.
		int x = 0x01;
		int xInv = 0x01;
		do {
			// x <= root^n
			x = (x << 1) ^ ((x & 0x80) != 0 ? 0x1B : 0x00) ^ x;
			// y <= root^(256-1-n)
			xInv = xInv ^ (xInv << 1);
			xInv = xInv ^ (xInv << 2);
			xInv = xInv ^ (xInv << 4);
			xInv = xInv ^ ((xInv & 0x80) != 0 ? 0x09 : 0x00);
			// affine transform
			sbox[x & 0xFF] = (byte) (xInv ^ 0x63 ^ rotl8((byte) xInv, 1)
					^ rotl8((byte) xInv, 2) ^ rotl8((byte) xInv, 3) ^ rotl8(
					(byte) xInv, 4));
		} while ((x & 0xFF) != 1);
		// zero has no inverse, its entry is set directly
		sbox[0x00] = 0x63;
		// Since value = sbox[i], each word table indexed by value holds multiples of
		// invSbox[value].
		for (int i = 0; i < 256; i++) {
			int value = sbox[i];
			value &= 0xFF;
			invSbox[value] = (byte) i;
			// Field doubling: a result of 0x100 or more is reduced by 0x11B, the polynomial
			// computeRcon also uses.
			int u1 = i << 1;
			if (u1 >= 0x100) {
				u1 ^= 0x11B;
			}
			int u2 = u1 << 1;
			if (u2 >= 0x100) {
				u2 ^= 0x11B;
			}
			int u3 = u2 << 1;
			if (u3 >= 0x100) {
				u3 ^= 0x11B;
			}
			// u1 = 2i, u2 = 4i, u3 = 8i, s9 = 9i; the column holds 14i, 9i, 13i, 11i
			int s9 = u3 ^ i;
			// Packs the multiples big-endian; i = 1 gives 0x0E090D0B.
			int t1 = (u1 ^ u2 ^ u3) << 24 | s9 << 16 | (s9 ^ u2) << 8 | (s9 ^ u1);
			encTable0[value] = t1;
			// The other tables hold the same word rotated right by 8, 16 and 24 bits, one per byte
			// lane.
			encTable1[value] = t1 << 24 | (t1 >>>  8);
			encTable2[value] = t1 << 16 | (t1 >>> 16);
			encTable3[value] = t1 <<  8 | (t1 >>> 24);
		}
		computeRcon(0x11B);
	}

	/**
	 * Only 16-byte keys pass; the result has 4 × (rounds + 1) words, and each group of four new
	 * words uses one of the ten rcon entries, so rounds can be at most 10.
	 */
	static int[] encryptKeySchedule(byte[] inputKey, int rounds)
			throws IllegalArgumentException {
		if (inputKey.length != 16) {
			throw new IllegalArgumentException();
		}
		int[] roundKeys = new int[4 * (rounds + 1)];
		int in = 0;
		for (int i = 0; i < 4; i++) {
			roundKeys[i] = inputKey[in++] << 24
					| (inputKey[in++] & 0xFF) << 16
					| (inputKey[in++] & 0xFF) << 8
					| (inputKey[in++] & 0xFF);
		}
		int ptr = 0;
		int rcFlag = 0;
		for (int i = 4; i < roundKeys.length;) {
			int temp = roundKeys[i - 1];
			// Every fourth word, when ptr reaches 0, the previous word is rotated left a byte,
			// substituted through sbox and XORed with the next round constant.
			if (ptr == 0) {
				temp = ((sbox[temp >>> 16 & 0xFF] << 24) 
						| ((sbox[temp >>> 8 & 0xFF] & 0xFF) << 16) 
						| ((sbox[temp & 0xFF] & 0xFF) << 8) 
						| (sbox[temp >>> 24] & 0xFF))
						^ rcon[rcFlag++];
				ptr = 4;
			}
			roundKeys[i] = temp ^ roundKeys[i - 4];
			i++;
			ptr--;
		}
		return roundKeys;
	}

	static int[] invKeySchedule(byte[] inputKey, int rounds)
			throws IllegalArgumentException {
		int[] roundKeys = invertRoundKeys(inputKey,
				encryptKeySchedule(inputKey, rounds), rounds);
		return roundKeys;
	}

	private static int[] invertRoundKeys(byte[] inputKey, int[] encRoundKeys,
			int rounds) throws IllegalArgumentException {
		if (inputKey.length != 16) {
			throw new IllegalArgumentException();
		}
		int ptr = 0;
		// Round r's key starts at word 4 × r; the last round's key becomes the first output key.
		int encPtr = 4 * rounds;
		int[] result = new int[4 * (rounds + 1)];
		result[ptr++] = encRoundKeys[encPtr++];
		result[ptr++] = encRoundKeys[encPtr++];
		result[ptr++] = encRoundKeys[encPtr++];
		result[ptr++] = encRoundKeys[encPtr++];
		// walk the encryption round keys backwards
		encPtr -= 8;
		// Middle keys go in reverse order with each byte b replaced by encTable[sbox[b]], which
		// applies inverse MixColumns to b itself; encPtr then steps back eight words to the
		// previous key.
		for (int i = 1; i < rounds; i++) {
			int e0 = encRoundKeys[encPtr++];
			result[ptr++] = (encTable0[sbox[e0 >>> 24] & 0xFF]
					^ encTable1[sbox[e0 >>> 16 & 0xFF] & 0xFF]
					^ encTable2[sbox[e0 >>> 8 & 0xFF] & 0xFF])
					^ encTable3[sbox[e0 & 0xFF] & 0xFF];
			int e1 = encRoundKeys[encPtr++];
			result[ptr++] = (encTable0[sbox[e1 >>> 24] & 0xFF]
					^ encTable1[sbox[e1 >>> 16 & 0xFF] & 0xFF]
					^ encTable2[sbox[e1 >>> 8 & 0xFF] & 0xFF])
					^ encTable3[sbox[e1 & 0xFF] & 0xFF];
			int e2 = encRoundKeys[encPtr++];
			result[ptr++] = (encTable0[sbox[e2 >>> 24] & 0xFF]
					^ encTable1[sbox[e2 >>> 16 & 0xFF] & 0xFF]
					^ encTable2[sbox[e2 >>> 8 & 0xFF] & 0xFF])
					^ encTable3[sbox[e2 & 0xFF] & 0xFF];
			int e3 = encRoundKeys[encPtr++];
			result[ptr++] = (encTable0[sbox[e3 >>> 24] & 0xFF]
					^ encTable1[sbox[e3 >>> 16 & 0xFF] & 0xFF]
					^ encTable2[sbox[e3 >>> 8 & 0xFF] & 0xFF])
					^ encTable3[sbox[e3 & 0xFF] & 0xFF];
			encPtr -= 8;
		}
		result[ptr++] = encRoundKeys[encPtr++];
		result[ptr++] = encRoundKeys[encPtr++];
		result[ptr++] = encRoundKeys[encPtr++];
		result[ptr++] = encRoundKeys[encPtr++];
		return result;
	}

	/**
	 * rcon[i] is 2 to the power i in the field, kept in the top byte: 0x01, 0x02 up to 0x80, then
	 * 0x1B and 0x36.
	 */
	private static void computeRcon(int polynomial) {
		rcon[0] = 1 << 24;
		int rc = 1;
		for (int i = 1; i < 10; i++) {
			rc <<= 1;
			if (rc >= 0x100) {
				rc ^= polynomial;
			}
			rcon[i] = rc << 24;
		}
	}

	/**
	 * Rotates the low eight bits of v left by r, for r from 1 to 7; bits above bit 7 are dropped
	 * by the byte cast in the S-box loop.
	 */
	private static int rotl8(byte v, int r) {
		return (v & 0xFF) << r | (v & 0xFF) >>> (8 - r);
	}

	/**
	 * Splits each byte of index, lowest byte first, into four 2-bit fields from the low bits up,
	 * so every entry is 0 to 3; a low byte of 0xE4 yields {0, 1, 2, 3}.
	 */
	public static byte[][] splitIndexBits(int index) {
		byte[][] result = new byte[4][];
		for (int i = 0; i < 4; i++) {
			int v = index >>> (i * 8);
			byte m1 = (byte) (v & 0x03);
			byte m2 = (byte) ((v >> 2) & 0x03);
			byte m3 = (byte) ((v >> 4) & 0x03);
			byte m4 = (byte) ((v >> 6) & 0x03);
			result[i] = new byte[] { m1, m2, m3, m4 };
		}
		return result;
	}
}
