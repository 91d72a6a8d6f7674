package com.zenvetia.bcr.worldcard.utility;

import java.io.IOException;

/**
 * Static helper holding the two lookup tables; both are filled once when the class loads.
 */
public class Base64Coder {
	// Mapping table from 6-bit nibbles to Base64 characters.
	private static char[] map1 = new char[64];
	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			map1[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			map1[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			map1[i++] = c;
		map1[i++] = '+';
		map1[i++] = '/';
	}
	// Mapping table from Base64 characters to 6-bit nibbles.
	private static byte[] map2;

	static {
		map2 = new byte[128];
		for (int i = 0; i < map2.length; i++)
			map2[i] = -1;
		// Every other entry of the 128-entry reverse table stays -1, which decodeInPlace treats as
		// "skip this character".
		for (int i = 0; i < 64; i++)
			map2[map1[i]] = (byte) i;
	}

	/**
	 * Encodes a byte array into Base64 format and appends it to the output.
	 * The separator is appended after every linelength output characters, and
	 * the result is padded with '='.
	 * 
	 * @param out
	 *            the destination of the encoded characters.
	 * @param in
	 *            an array containing the data bytes to be encoded.
	 * @param linelength
	 *            number of characters after which the separator is inserted.
	 * @param sep
	 *            the line separator.
	 */
	public static void mimeEncode(Appendable out, byte[] in, int linelength,
			String sep) throws IOException {
		int outPos = 0;
		int bits = 0; // Number of bits currently in the queue.
		int val = 0; // Bits to be converted to Base64 format.
		for (byte b : in) {
			val <<= 8;
			val |= b & 0xff;
			bits += 8;
			// This runs at most once per input byte, so val never holds more than 24 bits before
			// it is flushed.
			while (bits >= 24) {
				for (int i = 0; i < 4; ++i) {
					out.append(map1[(val >>> 18) & 0x3f]);
					val <<= 6;
					// The separator goes after each full line, so output of exactly linelength
					// characters ends with a separator.
					if (++outPos % linelength == 0)
						out.append(sep);
				}
				bits -= 24;
				val = 0;
				break;
			}
		}
		// Example: 1 leftover byte gives pad (3-1)%3 = 2, 2 leftover bytes give 1, and 0 give 0.
		int pad = (3 - (bits / 8)) % 3;
		// With 8 bits left this emits two characters and with 16 bits three, each carrying the top
		// 6 bits.
		val <<= 24 - bits;
		while (bits > 0) {
			out.append(map1[(val >>> 18) & 0x3f]);
			val <<= 6;
			bits -= 6;
			if (++outPos % linelength == 0)
				out.append(sep);
		}
		while (pad-- > 0) {
			out.append('=');
		}
	}

	/**
	 * Decodes a Base64 StringBuffer into binary form in place. Whitespace and
	 * characters that are not part of the Base64 alphabet are skipped. The
	 * buffer is truncated to the length of the decoded data.
	 * 
	 * @return Length of the decoded/converted input.
	 */
	public static int decodeInPlace(StringBuffer inout) {
		int outPos = 0;
		int val = 0; // Bits from numeric value of character.
		int pad = 0; // Number of padding characters.
		int bits = 0; // Number of bits in the queue.
		int n = inout.length();
		for (int i = 0; i < n; ++i) {
			char c = inout.charAt(i);
			switch (c) {
				case 0x09:// TAB
				case 0x0A:// LF
				case 0x0D:// CR
				case 0x20: // space
					break;
				case '=':
					++pad;
					// Padding is decoded as the zero nibble 'A' so the group still reaches 24
					// bits; pad then drops those bytes.
					c = 'A';
					// - NO break.
				default: {
					// Characters above 0x7f would index past the 128-entry table.
					if (c > 0x7f)
						break;
					int bval = map2[c]; // Convert to value of nibble.
					if (bval >= 0) {
						val <<= 6;
						val |= bval;
						bits += 6;
						if (bits >= 24) {
							// Example: "QQ==" yields 24 bits with pad 2, so only 24 - 16 = 8 bits,
							// one byte, are written.
							for (bits -= pad * 8; bits > 0; bits -= 8) {
								inout.setCharAt(outPos++, (char) ((val >>> 16) & 0xff));
								val <<= 8;
							}
							pad = 0;
							val = 0;
						}
					}
				}
				break;
		    }
		}
		// Each group writes at most 3 bytes for the 4 characters read, so outPos never passes the
		// read position.
		inout.setLength(outPos);
		return outPos;
	}

	// Dummy constructor.
	private Base64Coder() {
	}

} // end class Base64Coder
