/*
 * XORs a stream, in blocks of 4 to 8 bytes, with key bytes taken from two four-word states kept by
 * StateMixer, handing the result out byte by byte. fillBuffer frames blocks and drops the trailing
 * pad just as BlockDecryptInputStream does. Each block whose counter lies within rekeyPeriod costs
 * one stepState call and one key word. The states advance only on such blocks, so bytes must be
 * read in order for the key to line up.
 */
package com.s.l;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class KeyStreamInputStream extends FilterInputStream {

	private final int blockSize;
	private short keyPosition;
	private int counter = 1;
	private final int rekeyPeriod;
	private final int maxCounter;
	private int nextByte = Integer.MAX_VALUE;
	private int position;
	private int bufferLimit;
	private byte[] buffer;
	private long[] keyStateA;
	private long[] keyStateB;

	public KeyStreamInputStream(InputStream inputStream, int seedA, int seedB, short blockSizeHint, int seedBLow, int seedMask, int rekeyPeriod, int maxCounter) throws IOException {
		super(new BufferedInputStream(inputStream, 4096));
		// Hint 2 becomes 4 and 12 becomes 8, so one 64-bit key word always covers a block.
		blockSize = Math.min(Math.max(blockSizeHint, 4), 8);
		buffer = new byte[blockSize];
		keyStateA = new long[4];
		keyStateB = new long[4];
		// start with an empty buffer
		position = blockSize;
		bufferLimit = position;
		// Both seeds are masked; state A also folds in the clamped block size.
		keyStateA = StateMixer.initState(seedA ^ seedMask, blockSize ^ seedMask);
		keyStateB = StateMixer.initState(seedB ^ seedMask, seedBLow ^ seedMask);
		this.rekeyPeriod = rekeyPeriod;
		this.maxCounter = maxCounter;
	}

	public KeyStreamInputStream(InputStream inputStream, int seedA, int seedB, short blockSizeHint, int seedBLow,
			int seedMask) throws IOException {
		this(inputStream, seedA, seedB, blockSizeHint, seedBLow, seedMask, 100, 100);
	}

	public int read() throws IOException {
		int bufferLen = fillBuffer();
		if (position >= bufferLen) {
			return -1;
		} else {
			return buffer[position++] & 0xff;
		}
	}

	public int read(byte[] bs, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++) {
			int bufferLen = fillBuffer();
			if (position >= bufferLen) {
				return i == off ? -1 : len - (off + len - i);
			} else {
				bs[i] = buffer[position++];
			}
		}
		return len;
	}

	public long skip(long n) throws IOException {
		long i = 0;
		while (i < n && read() != -1) {
			i++;
		}
		return i;
	}

	public int available() throws IOException {
		fillBuffer();
		return bufferLimit - position;
	}

	public boolean markSupported() {
		return false;
	}

	private void applyKeyStream() {
		StateMixer.stepState(keyStateA, keyStateB, keyPosition);
		for (int i = 0; i < blockSize; i++) {
			// Byte i takes bits 8i to 8i+7 of the slot at keyPosition. stepState read that slot
			// but did not replace it. The slot was last written three steps earlier, or in the
			// first cycle holds its initial value.
			buffer[i]= (byte) (buffer[i] ^ (keyStateA[keyPosition] >> (i * 8) & 0xFFL));
		}
		// Cycles 0 to 3, choosing the slot the next stepState call starts from.
		keyPosition = (short) ((keyPosition + 1) % 4);
	}
	
	private int fillBuffer() throws IOException {
		if (nextByte == Integer.MAX_VALUE) {
			nextByte = in.read();
		}
		if (position == blockSize) {
			buffer[0] = (byte) nextByte;
			if (nextByte < 0) {
				throw new IllegalStateException("unexpected block size");
			}
			int offset = 1;
			int n;
			int remaining = blockSize - offset;
			do {
				n = in.read(buffer, offset, remaining);
				if (n <= 0) {
					break;
				}
				offset += n;
				remaining -= n;
			} while (remaining > 0);
			if (remaining > 0) {
				throw new IllegalStateException("unexpected block size");
			}
			if (rekeyPeriod == maxCounter) {
				applyKeyStream();
			} else {
				// Blocks past rekeyPeriod in a cycle pass through and leave both key states
				// unchanged.
				if (counter <= rekeyPeriod) {
					applyKeyStream();
				}
				advanceCounter();
			}
			nextByte = in.read();
			position = 0;
			// The final block's last byte is its pad count; 3 in an 8-byte block leaves 5 bytes.
			bufferLimit = nextByte < 0 ? blockSize - (buffer[blockSize-1] & 0xff)
					: blockSize;
		}
		return bufferLimit;
	}
	
	private void advanceCounter() {
		if (counter < maxCounter) {
			counter++;
		} else {
			counter = 1;
		}
	}
}
