/*
 * Converts between bytes and Base64 text in the standard alphabet with '=' padding. A static
 * reverse table built from the alphabet drives both decoders: decode reads a byte array and
 * decodeString reads a String. Each decoder first counts only alphabet characters to check that
 * the length is a multiple of four, then sizes the output from the trailing '=' signs. Characters
 * outside the alphabet are skipped wherever they appear, and encodeToString wraps the private
 * encoder.
 */
package com.draletro.mobile.daisy;

import java.util.Arrays;

/*
 * Base64 encoder and decoder using the standard alphabet. Decoding skips
 * characters that are not part of the alphabet.
 */
public final class Base64Codec {
	/** Alphabet to use for Base64 encoding. */
	private static final char[] base64Chars = {
	/* 0: */'A',
	/* 1: */'B',
	/* 2: */'C',
	/* 3: */'D',
	/* 4: */'E',
	/* 5: */'F',
	/* 6: */'G',
	/* 7: */'H',
	/* 8: */'I',
	/* 9: */'J',
	/*10: */'K',
	/*11: */'L',
	/*12: */'M',
	/*13: */'N',
	/*14: */'O',
	/*15: */'P',
	/*16: */'Q',
	/*17: */'R',
	/*18: */'S',
	/*19: */'T',
	/*20: */'U',
	/*21: */'V',
	/*22: */'W',
	/*23: */'X',
	/*24: */'Y',
	/*25: */'Z',
	/*26: */'a',
	/*27: */'b',
	/*28: */'c',
	/*29: */'d',
	/*30: */'e',
	/*31: */'f',
	/*32: */'g',
	/*33: */'h',
	/*34: */'i',
	/*35: */'j',
	/*36: */'k',
	/*37: */'l',
	/*38: */'m',
	/*39: */'n',
	/*40: */'o',
	/*41: */'p',
	/*42: */'q',
	/*43: */'r',
	/*44: */'s',
	/*45: */'t',
	/*46: */'u',
	/*47: */'v',
	/*48: */'w',
	/*49: */'x',
	/*50: */'y',
	/*51: */'z',
	/*52: */'0',
	/*53: */'1',
	/*54: */'2',
	/*55: */'3',
	/*56: */'4',
	/*57: */'5',
	/*58: */'6',
	/*59: */'7',
	/*60: */'8',
	/*61: */'9',
	/*62: */'+',
	/*63: */'/' };

	/** Reverse of <code>base64Chars</code> for Base64 decoding. */
	private static final int[] base64Index = new int[256];

	static {
		// Every entry starts at -1, so the decoders treat any byte that is not in the alphabet as
		// one to skip.
		Arrays.fill(base64Index, -1);
		for (int i = 0, iS = base64Chars.length; i < iS; i++) {
			base64Index[base64Chars[i]] = i;
		}
		// '=' maps to 0 so padding passes the length check and adds zero bits; the decoders tell
		// it apart from 'A' by comparing the character itself.
		base64Index['='] = 0;
	}

	private static char[] encode(byte[] in) {
		int iLen = (in != null ? in.length : 0);
		if (iLen == 0) { return new char[0]; }
		// Each started group of three bytes yields four characters, e.g. 4 input bytes give ((4 -
		// 1) / 3 + 1) << 2 = 8 output characters.
		int oLen = ((iLen - 1) / 3 + 1) << 2; // output length including padding
		char[] out = new char[oLen];

		// Main loop
		int ip = 0;
		int iEnd = iLen / 3 * 3;
		int op = 0;
		while (ip < iEnd) {
			int i0 = in[ip++] & 0xff;
			int i1 = in[ip++] & 0xff;
			int i2 = in[ip++] & 0xff;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3F;
			out[op++] = base64Chars[o0];
			out[op++] = base64Chars[o1];
			out[op++] = base64Chars[o2];
			out[op++] = base64Chars[o3];
		}

		// Last one or two bytes, padded with '='
		int left = iLen - iEnd;
		if (left > 0) {
			// Packs the one or two leftover bytes into the high bits, e.g. "Ma" (77, 97) gives 97
			// << 2 | 77 << 10 = 79236, which maps to 19, 22 and 4, so 'T', 'W', 'E' and one '='.
			int bits = (left == 2 ? (in[iLen - 1] & 0xff) << 2 : 0) | ((in[iEnd] & 0xff) << 10);
			out[oLen - 4] = base64Chars[bits >> 12];
			out[oLen - 3] = base64Chars[(bits >>> 6) & 0x3f];
			out[oLen - 2] = left == 2 ? base64Chars[bits & 0x3f] : '=';
			out[oLen - 1] = '=';
		}

		return out;
	}

	public static final byte[] decode(byte[] in) {

		// Check the input length
		int iLen = in.length;
		int iLenPad = iLen;
		for (int i = 0; i < iLen; i++) {
			// Non-alphabet bytes are dropped from the count; a count that is not divisible by four
			// makes the method return null.
			if (base64Index[in[i] & 0xff] < 0) iLenPad--;
		}
		if (iLenPad % 4 != 0) return null;

		// Determine the output size
		int ip = iLen;
		int equalCount = 0;
		// Walks back over trailing padding, 'A' or skipped characters, counting only the '=' signs
		// that must be trimmed from the output.
		while (ip > 1 && base64Index[in[--ip] & 0xff] <= 0) {
			if (in[ip] == (byte) '=') equalCount++;
		}
		// e.g. "TWE=" has 4 counted characters, so 24 bits >> 3 gives 3 bytes, and one '=' leaves
		// 2.
		int oLenPad = iLenPad * 6 >> 3;
		int oLen = oLenPad - equalCount;

		// Main decoding loop
		byte[] out = new byte[oLen];
		int op = 0;
		ip = 0;
		while (op < oLen) {
			int i0 = 0;
			for (int i = 0; i < 4; i++) {
				int c = base64Index[in[ip++] & 0xff];
				// Each valid character fills the next 6 bits from the top of a 24-bit group, while
				// an invalid one undoes the i++, so a group is built only from alphabet
				// characters.
				if (c >= 0) i0 |= (c << (18 - i * 6));
				else i--;
			}
			out[op++] = (byte) (i0 >> 16);
			if (op < oLen) {
				out[op++] = (byte) (i0 >> 8);
				if (op < oLen) {
					out[op++] = (byte) i0;
				}
			}
		}

		return out;
	}

	public static final String encodeToString(byte[] in) {
		return new String(encode(in));
	}

	public static final byte[] decodeString(String in) {
		// Check the input length
		int iLen = (in != null ? in.length() : 0);
		// Null and empty input both give an empty array here, unlike decode, which reads in.length
		// directly.
		if (iLen == 0) return new byte[0];
		int iLenPad = iLen;
		for (int i = 0; i < iLen; i++) {
			if (indexOf(in.charAt(i)) < 0) iLenPad--;
		}
		if (iLenPad % 4 != 0) return null;

		// Determine the output size
		int ip = iLen;
		int equalCount = 0;
		while (ip > 1 && indexOf(in.charAt(--ip)) <= 0) {
			if (in.charAt(ip) == '=') equalCount++;
		}
		int oLenPad = iLenPad * 6 >> 3;
		int oLen = oLenPad - equalCount;

		// Main decoding loop
		byte[] out = new byte[oLen];
		int op = 0;
		ip = 0;
		while (op < oLen) {
			int i0 = 0;
			for (int i = 0; i < 4; i++) {
				int c = indexOf(in.charAt(ip++));
				if (c >= 0) i0 |= (c << (18 - i * 6));
				else i--;
			}
			out[op++] = (byte) (i0 >> 16);
			if (op < oLen) {
				out[op++] = (byte) (i0 >> 8);
				if (op < oLen) {
					out[op++] = (byte) i0;
				}
			}
		}

		return out;
	}

	/** A char past the 256-entry table is not part of the alphabet. */
	private static int indexOf(char c) {
		return c < base64Index.length ? base64Index[c] : -1;
	}
}
