/*
 * Decrypts a stream in 16-byte blocks with the round keys and tables of AesTables, handing out
 * plaintext byte by byte. fillBuffer is the one path that reads the wrapped stream. It loads a
 * whole block, decrypts or copies it by a block counter, then reads one byte ahead so the final
 * block's trailing pad bytes can be dropped. The read, skip and available methods all go through
 * fillBuffer and the shared position and blockLimit fields. The order in which each round picks
 * state words comes from the caller's tables, not a fixed row shift.
 */
package com.s.l;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlockDecryptInputStream extends FilterInputStream {

	private static final byte[] invSbox = AesTables.invSbox;

	private static final int[] encTable0 = AesTables.encTable0;
	private static final int[] encTable1 = AesTables.encTable1;
	private static final int[] encTable2 = AesTables.encTable2;
	private static final int[] encTable3 = AesTables.encTable3;

	private final int rounds;
	private final int[] roundKeys;
	/**
	 * Inverted caller tables: decTables[row][col] names the state word whose byte in that row
	 * feeds output column col in every round.
	 */
	private final byte[][] decTables;
	/**
	 * Scratch words for decryptBlock, reused for every block.
	 */
	private final int[] state = new int[4];
	private final byte[] inputBlock = new byte[16];
	// decrypted block handed out by read()
	private final byte[] outputBlock = new byte[16];
	/**
	 * Place of the current block in its cycle, running 1 to counterMax, then back to 1.
	 */
	private int counter = 1;
	private final int resetPeriod;
	private final int counterMax;
	/**
	 * Integer.MAX_VALUE means nothing read yet; otherwise the look-ahead byte, or -1 at end of
	 * input.
	 */
	private int nextByte = Integer.MAX_VALUE;
	/**
	 * Read position within outputBlock.
	 */
	private int position;
	// number of valid bytes in outputBlock; smaller for the padded last block
	private int blockLimit;
	
	/**
	 *
	 * @param in          The input stream to read from
	 * @param rounds      number of cipher rounds
	 * @param inputKey    16-byte key
	 * @param decTables   column orders, inverted before use
	 * @param resetPeriod number of blocks decrypted in each cycle; the rest of
	 *                    the cycle is passed through unchanged
	 * @param counterMax  cycle length in blocks
	 */
	public BlockDecryptInputStream(InputStream in, int rounds, byte[] inputKey,
			byte[][] decTables, int resetPeriod, int counterMax) {
		super(new BufferedInputStream(in, 4096));
		this.rounds = rounds;
		// invKeySchedule throws IllegalArgumentException unless inputKey has 16 bytes.
		this.roundKeys = AesTables.invKeySchedule(inputKey, rounds);
		this.decTables = invertTables(decTables);
		// Position at the block length means no block is loaded, so the first fillBuffer call
		// reads one.
		position = blockLimit = inputBlock.length;
		this.resetPeriod = resetPeriod;
		this.counterMax = counterMax;
	}
	
	/**
	 * 
	 * Returns an input stream for decrypting data
	 *
	 * @param in The input stream to read from
	 */
	public BlockDecryptInputStream(InputStream in, int rounds, byte[] inputKey, byte[][] decTables) {
		// Equal period and cycle length make fillBuffer decrypt every block without counting.
		this(in, rounds, inputKey, decTables,
				100, 100);
	}

	// Simple read methods
	// ----------------------------------------------------------------
	public int read() throws IOException {
		// fillBuffer returns the valid byte count of the current block; reaching it means end of
		// data.
		int bufferLen = fillBuffer();
		if (position >= bufferLen) {
			return -1;
		} else {
			return outputBlock[position++] & 0xff;
		}
	}
	
	public int read(byte[] bytes) throws IOException {
		return read(bytes, 0, bytes.length);
	}

	public int read(byte[] bytes, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++) {
			int bufferLen = fillBuffer();
			if (position >= bufferLen) {
				// Returns i - off, the bytes copied so far, as len - (off + len - i) reduces to
				// that; -1 only if nothing was copied, and len 0 returns 0.
				return i == off ? -1 : len - (off + len - i);
			} else {
				bytes[i] = outputBlock[position++];
			}
		}
		return len;
	}

	/**
	 * Reads byte by byte, so skipped blocks are still decrypted in order and the counter stays
	 * aligned.
	 */
	public long skip(long n) throws IOException {
		long i = 0;
		while (i < n && read() != -1) {
			i++;
		}
		return i;
	}

	/**
	 * May read and decrypt a new block from the wrapped stream, then counts only the bytes left in
	 * it.
	 */
	public int available() throws IOException {
		fillBuffer();
		return blockLimit - position;
	}

	public void close() throws IOException {
		super.close();
	}

	public boolean markSupported() {
		return false;
	}

	public synchronized void mark(int readlimit) {
	}

	public synchronized void reset() throws IOException {
	}

	/**
	 * Inverts each row as a permutation: p[i][k] = j sets result[i][j] = k, so {1, 2, 3, 0}
	 * becomes {3, 0, 1, 2}; each row must hold every index from 0 to its length - 1 once.
	 */
	private byte[][] invertTables(byte[][] p) {
		byte[][] result = new byte[p.length][];
		for (int i=0; i<p.length; i++) {
			result[i] = new byte[p[i].length];
			for (int k=0; k<p[i].length; k++) {
				result[i][p[i][k]] = (byte) k;
			}
		}
		return result;
	}
	
	private int fillBuffer() throws IOException {
		// read the first byte lazily
		if (nextByte == Integer.MAX_VALUE) {
			nextByte = in.read();
		}
		// A block loads only when the current one is used up; after a short final block, position
		// stays below 16 and nothing more is read.
		if (position == inputBlock.length) {
			// current block consumed: load and decode the next one
			inputBlock[0] = (byte) nextByte;
			// Empty input arrives here with nextByte = -1, so the stream must hold at least one
			// whole block.
			if (nextByte < 0) {
				throw new IllegalStateException("unexpected block size");
			}
			int offset = 1;
			int n;
			int remaining = inputBlock.length - offset;
			// Loops because read may return fewer bytes than asked; input whose length is not a
			// multiple of 16 ends in the exception below.
			do {
				n = in.read(inputBlock, offset, remaining);
				if (n <= 0) {
					break;
				}
				offset += n;
				remaining -= n;
			} while (remaining > 0);
			if (remaining > 0) {
				throw new IllegalStateException("unexpected block size");
			}
			if (resetPeriod == counterMax) {
				decryptBlock(inputBlock, 0, outputBlock, 0);
			} else {
				// With resetPeriod 2 and counterMax 5, blocks 1 and 2 of each five are decrypted
				// and blocks 3 to 5 are copied unchanged.
				if (counter <= resetPeriod) {
					decryptBlock(inputBlock, 0, outputBlock, 0);
				} else {
					System.arraycopy(inputBlock, 0, outputBlock, 0, inputBlock.length);
				}
				advanceCounter();
			}
			// look ahead one byte to detect the last, padded block
			nextByte = in.read();
			position = 0;
			// At end of input the final decrypted byte is the pad count: 4 leaves 12 valid bytes,
			// 16 leaves none.
			blockLimit = nextByte < 0 ? inputBlock.length - (outputBlock[outputBlock.length-1] & 0xff)
					: inputBlock.length;
		}
		return blockLimit;
	}
	
	/**
	 * One equivalent inverse cipher pass: XOR with the last encryption round key, rounds - 1 table
	 * rounds, then a final round of invSbox and round key only.
	 */
	private void decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
		int[] state = this.state;
		// Big-endian packing; the first byte needs no mask because the shift by 24 drops its sign
		// extension.
		state[0] = (in[inOff++] << 24
				| ((in[inOff++] & 0xff) << 16)
				| ((in[inOff++] & 0xff) << 8)
				| ((in[inOff++] & 0xff))) ^ roundKeys[0];
		state[1] = (in[inOff++] << 24
				| ((in[inOff++] & 0xff) << 16)
				| ((in[inOff++] & 0xff) << 8)
				| ((in[inOff++] & 0xff))) ^ roundKeys[1];
		state[2] = (in[inOff++] << 24
				| ((in[inOff++] & 0xff) << 16)
				| ((in[inOff++] & 0xff) << 8)
				| ((in[inOff++] & 0xff))) ^ roundKeys[2];
		state[3] = (in[inOff++] << 24
				| ((in[inOff++] & 0xff) << 16)
				| ((in[inOff++] & 0xff) << 8)
				| ((in[inOff++] & 0xff))) ^ roundKeys[3];
		int ptr = 4;
		int s0;
		int s1;
		int s2;
		int s3;
		for (int i = 1; i < rounds; i++, ptr += 4) {
			// New words go to s0 to s3 first, since each reads four old state words and writing
			// state directly would mix old and new values.
			s0 = encTable0[state[decTables[0][0]] >>> 24] ^
				 encTable1[state[decTables[1][0]] >>> 16 & 0xff] ^
				 encTable2[state[decTables[2][0]] >>> 8 & 0xff] ^
				 encTable3[state[decTables[3][0]] & 0xff] ^ 
				 roundKeys[ptr];
			s1 = encTable0[state[decTables[0][1]] >>> 24] ^
				 encTable1[state[decTables[1][1]] >>> 16 & 0xff] ^
				 encTable2[state[decTables[2][1]] >>> 8 & 0xff] ^
				 encTable3[state[decTables[3][1]] & 0xff] ^
				 roundKeys[ptr + 1];
			s2 = encTable0[state[decTables[0][2]] >>> 24] ^
				 encTable1[state[decTables[1][2]] >>> 16 & 0xff] ^
				 encTable2[state[decTables[2][2]] >>> 8 & 0xff] ^
				 encTable3[state[decTables[3][2]] & 0xff] ^
				 roundKeys[ptr + 2];
			s3 = encTable0[state[decTables[0][3]] >>> 24] ^
				 encTable1[state[decTables[1][3]] >>> 16 & 0xff] ^
				 encTable2[state[decTables[2][3]] >>> 8 & 0xff] ^
				 encTable3[state[decTables[3][3]] & 0xff] ^
				 roundKeys[ptr + 3];
			state[0] = s0;
			state[1] = s1;
			state[2] = s2;
			state[3] = s3;
		}
		// Each output byte XORs an invSbox byte, shifted into its lane, with the whole round-key
		// word, then shifts that lane down; the byte cast drops the rest, including invSbox sign
		// bits.
		int e8 = (roundKeys[ptr] ^
				  (invSbox[state[decTables[0][0]] >>> 24] << 24)) >>> 24;
		int f8 = (roundKeys[ptr] ^
				  (invSbox[state[decTables[1][0]] >>> 16 & 0xff] << 16)) >>> 16;
		int g8 = (roundKeys[ptr] ^
				  (invSbox[state[decTables[2][0]] >>> 8 & 0xff] << 8)) >>> 8;
		int h8 = roundKeys[ptr] ^
				 invSbox[state[decTables[3][0]] & 0xff];
		out[outOff++] = (byte) e8;
		out[outOff++] = (byte) f8;
		out[outOff++] = (byte) g8;
		out[outOff++] = (byte) h8;
		ptr++;
		e8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[0][1]] >>> 24] << 24)) >>> 24;
		f8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[1][1]] >>> 16 & 0xff] << 16)) >>> 16;
		g8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[2][1]] >>> 8 & 0xff] << 8)) >>> 8;
		h8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[3][1]] & 0xff]));
		out[outOff++] = (byte) e8;
		out[outOff++] = (byte) f8;
		out[outOff++] = (byte) g8;
		out[outOff++] = (byte) h8;
		ptr++;
		e8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[0][2]] >>> 24] << 24)) >>> 24;
		f8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[1][2]] >>> 16 & 0xff] << 16)) >>> 16;
		g8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[2][2]] >>> 8 & 0xff] << 8)) >>> 8;
		h8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[3][2]] & 0xff]));
		out[outOff++] = (byte) e8;
		out[outOff++] = (byte) f8;
		out[outOff++] = (byte) g8;
		out[outOff++] = (byte) h8;
		ptr++;
		e8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[0][3]] >>> 24] << 24)) >>> 24;
		f8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[1][3]] >>> 16 & 0xff] << 16)) >>> 16;
		g8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[2][3]] >>> 8 & 0xff] << 8)) >>> 8;
		h8 = (roundKeys[ptr] ^
			  (invSbox[state[decTables[3][3]] & 0xff]));
		out[outOff++] = (byte) e8;
		out[outOff++] = (byte) f8;
		out[outOff++] = (byte) g8;
		out[outOff] = (byte) h8;
	}

	/**
	 * Wraps from counterMax to 1, so a cycle holds counterMax blocks.
	 */
	private void advanceCounter() {
		if (counter < counterMax) {
			counter++;
		} else {
			counter = 1;
		}
	}

}
