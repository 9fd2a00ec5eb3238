/*
 * Seeds and advances the four-word key states used by KeyStreamInputStream; initState packs two
 * ints into word 0 and derives the rest by multiply and xorshift.
 */
package com.s.l;

public class StateMixer {

	static long[] initState(int p1, int p2) {
		long[] state = new long[4];
		state[0] = (long) (p2 & 0xFFFFFFFFL) | (((long)p1 & 0xFFFFFFFFL) << 32);
		for (int i=1; i < 4; i++) {
			state[i] = nextState(state[i - 1], i);
		}
		return state;
	}

	private static long nextState(long prevState, int seq) {
		return mix(prevState, 1812433253L, 30, seq);
	}

	private static long mix(long in, long a, int b, int r) {
		return a * (long) (in ^ (in >> b)) + (long) r;
	}

	static void stepState(long[] sa, long[] sb, int step) {
		long sst;
		// Products wrap in 64 bits, and % truncates toward zero, so a negative sst gives a
		// negative na.
		sst = (sa[step % 4] * 2147483085L) + sb[(step + 2) % 4];
		long na = sst % (long) 2147483647L;
		long nb = ((sa[(step + 3) % 4] * 2147483085L) + sb[(step + 2) % 4]) / 2147483647L;
		sa[(step + 3) % 4] = na;
		sb[(step + 3) % 4] = nb;
	}

}
