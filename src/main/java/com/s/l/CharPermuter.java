package com.s.l;

public class CharPermuter {

	public int rounds;
	public int blockSize;

	/**
	 * Reorders the characters of line: characters whose bit in target equals
	 * p fill the first four slots, the others follow from slot four on.
	 */
	public static char[] permute(long target, char[] line, int p) {
		char[] result = new char[line.length];
		int i = 0;
		int e = 4;
		for (int k=0; k < line.length; k++) {
			if ((target >>> k & 0x1) == p && i < 4) {
				result[i] = line[k];
				i++;
			} else if (e < result.length) {
				result[e] = line[k];
				e++;
			} else {
				result[i] = line[k];
				i++;
			}
		}
		return result;
	}

}
