/*
 * Converts between byte arrays and standard Base64 text, using the A-Z, a-z, 0-9, '+', '/'
 * alphabet with '=' padding. A static initializer fills two lookup tables. ENCODE_TABLE maps each
 * 6-bit value to its character, and DECODE_TABLE maps each ASCII code back to its value, or to -1
 * when the code is not in the alphabet. encode packs every 3 input bytes into 4 characters and
 * pads a final 1- or 2-byte tail. decode first compacts whitespace out of the text, then reverses
 * the packing and reports malformed input by returning null.
 */
package com.pelvodex;

public final class Base64 {

    /**
     * Indexed by a char code below 128; holds the 6-bit value 0..63 for alphabet characters and -1
     * for everything else, including '=' and whitespace.
     */
    public final static byte[] DECODE_TABLE = new byte[128];

    /**
     * Maps each 6-bit value 0..63 to its output character; index 62 is '+' and 63 is '/'.
     */
    public final static char[] ENCODE_TABLE = new char[64];

    static {
        int i;
        int j;
        // Every entry starts at -1, so any code not set below counts as invalid in isValidChar.
        for (i = 0; i < 128; i++) {
            DECODE_TABLE[i] = -1;
        }
        // ASCII 65..90 are 'A'..'Z' and get 0..25; the next loops give 'a'..'z' 26..51 and
        // '0'..'9' 52..61, and 43 '+' and 47 '/' take 62 and 63.
        for (i = 65; i <= 90; i++) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }
        for (i = 97; i <= 122; i++) {
            DECODE_TABLE[i] = (byte) ((i - 97) + 26);
        }
        for (i = 48; i <= 57; i++) {
            DECODE_TABLE[i] = (byte) ((i - 48) + 52);
        }
        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;

        // Builds the inverse of DECODE_TABLE, so ENCODE_TABLE[DECODE_TABLE[c]] == c for every
        // alphabet char c.
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    public static boolean isWhitespace(char c) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }

    public static boolean isPadding(char c) {
        return (c == '=');
    }

    public static boolean isValidChar(char c) {
        // The c < 128 test comes first, so chars outside the table never index it.
        return ((c < 128) && (Base64.DECODE_TABLE[c] != -1));
    }

    /**
     * Removes space, CR, LF and tab in place by shifting the kept chars toward the front, and
     * returns how many remain. Entries at and past that count are left as they were, so callers
     * must read only the first count chars. Null input gives 0.
     */
    public static int stripWhitespace(char[] data) {
        int i = 0;
        int count = 0;
        int length;
        if (data != null) {
            length = data.length;
            for (; i < length; i++) {
                if (!isWhitespace(data[i])) {
                    data[count++] = data[i];
                }
            }
        } else {
            count = 0;
        }
        return count;
    }

    public static String encode(byte[] data) {
        if (data == null)
            return null;

        // Output is 4 chars per full 24-bit group, plus one padded group when 8 or 16 bits are
        // left over; for 5 bytes, 40 bits give one group, remainder 16, and an 8-char result.
        int bitCount = data.length * 8;
        if (bitCount == 0)
            return "";

        int remainderBits = bitCount % 24;
        int groupCount = bitCount / 24;
        int outLength = (remainderBits != 0 ? groupCount + 1 : groupCount) * 4;
        char out[] = new char[outLength];
        int outIndex = 0;
        int inIndex = 0;

        for (int group = 0; group < groupCount; group++) {
            int first = data[inIndex++];
            int second = data[inIndex++];
            int third = data[inIndex++];
            // Each group splits as 6 | 2+4 | 4+2 | 6 bits: firstHigh, then firstLow with
            // secondHigh, then secondLow with thirdHigh, then the low 6 bits of third. For "Man"
            // (77, 97, 110) the indexes are 19, 22, 5 and 46, giving "TWFu".
            byte secondLow = (byte) (second & 0xF);
            byte firstLow = (byte) (first & 0x3);
            // Bytes are sign-extended to int, so values from 0x80 up are negative. The XOR clears
            // the copied sign bits in the low byte, so the byte cast yields a valid index: for
            // 0x80, -128 >> 2 is 0xFFFFFFE0, XOR 0xC0 gives 0xFFFFFF20, and the cast leaves 32.
            byte firstHigh = (byte) ((first & 0xFFFFFF80) != 0 ? (first >> 2) ^ 0xC0 : first >> 2);
            byte secondHigh = (byte) ((second & 0xFFFFFF80) != 0 ? (second >> 4) ^ 0xF0 : second >> 4);
            byte thirdHigh = (byte) ((third & 0xFFFFFF80) != 0 ? (third >> 6) ^ 0xFC : third >> 6);
            int nextIndex = outIndex + 1;
            out[outIndex] = ENCODE_TABLE[firstHigh];
            outIndex = nextIndex + 1;
            out[nextIndex] = ENCODE_TABLE[(secondHigh | (firstLow << 4))];
            nextIndex = outIndex + 1;
            out[outIndex] = ENCODE_TABLE[(secondLow << 2) | thirdHigh];
            out[nextIndex] = ENCODE_TABLE[(third & 0x3F)];
            outIndex = nextIndex + 1;
        }
        // One leftover byte gives two chars: its 6 high bits, then its 2 low bits in the top of a
        // 6-bit value. Two '=' pad chars follow.
        if (remainderBits == 8) {
            int first = data[inIndex];
            byte firstLow = (byte) (first & 0x3);
            byte firstHigh = (byte) ((first & 0xFFFFFF80) != 0 ? 0xC0 ^ (first >> 2) : first >> 2);
            int nextIndex = outIndex + 1;
            out[outIndex] = ENCODE_TABLE[firstHigh];
            outIndex = nextIndex + 1;
            out[nextIndex] = ENCODE_TABLE[(firstLow << 4)];
            nextIndex = outIndex + 1;
            out[outIndex] = '=';
            out[nextIndex] = '=';
        } else if (remainderBits == 16) {
            // Two leftover bytes produce three data chars, the last holding secondLow's 4 bits
            // followed by two zero bits, then one '=' pad.
            int first = data[inIndex++];
            int second = data[inIndex++];
            byte secondLow = (byte) (second & 0xF);
            byte firstLow = (byte) (first & 0x3);
            byte firstHigh = (byte) ((first & 0xFFFFFF80) != 0 ? 0xC0 ^ first >> 2 : first >> 2);
            byte secondHigh = (byte) ((second & 0xFFFFFF80) != 0 ? 0xF0 ^ second >> 4 : second >> 4);
            int nextIndex = outIndex + 1;
            out[outIndex] = ENCODE_TABLE[firstHigh];
            outIndex = nextIndex + 1;
            out[nextIndex] = ENCODE_TABLE[(secondHigh | (firstLow << 4))];
            out[outIndex] = ENCODE_TABLE[(secondLow << 2)];
            // Pre-increment moves to the final slot of the output.
            out[++outIndex] = '=';
        }
        return new String(out);
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        char[] chars = encoded.toCharArray();
        // Whitespace anywhere is dropped first, and only the compacted length counts toward the
        // multiple-of-4 check.
        int length = stripWhitespace(chars);
        if ((length % 4) != 0) {
            return null;
        }
        int groupCount = length / 4;
        if (groupCount == 0) {
            // Empty or all-whitespace input decodes to an empty array, not null.
            return new byte[0];
        }
        // Sized for full groups; a padded last group later copies into a shorter array.
        byte[] decoded = new byte[3 * groupCount];
        int outIndex = 0;
        int charIndex = 0;

        int group = 0;
        // All groups but the last must be four alphabet chars, so '=' or any other non-alphabet
        // char here returns null.
        for (group = 0; group < groupCount - 1; group++) {
            if ((!isValidChar(chars[charIndex])) || (!isValidChar(chars[(charIndex + 1)])) || (!isValidChar(chars[(charIndex + 2)]))
                    || (!isValidChar(chars[(charIndex + 3)]))) {
                return null;
            }
            int sextet1 = DECODE_TABLE[chars[charIndex]];
            int sextet2 = DECODE_TABLE[chars[(charIndex + 1)]];
            int sextet3 = DECODE_TABLE[chars[(charIndex + 2)]];
            int sextet4 = DECODE_TABLE[chars[(charIndex + 3)]];
            // Reassembles 24 bits from the four sextets: 6 from sextet1, 2+4 across sextet2, 4+2
            // across sextet3 and 6 from sextet4. The byte casts keep only the low 8 bits.
            decoded[outIndex] = (byte) ((sextet1 << 2) | (sextet2 >> 4));
            decoded[(outIndex + 1)] = (byte) (((sextet2 & 0xF) << 4) | ((sextet3 >> 2) & 0xF));
            decoded[(outIndex + 2)] = (byte) ((sextet3 << 6) | sextet4);
            charIndex += 4;
            outIndex += 3;
        }
        // The last group always needs two alphabet chars before any padding.
        if ((!isValidChar(chars[charIndex])) || (!isValidChar(chars[(charIndex + 1)]))) {
            return null;
        } else {
            int pos = charIndex;
            int nextPos = pos + 1;
            int sextet1 = DECODE_TABLE[chars[pos]];
            pos = nextPos + 1;
            int sextet2 = DECODE_TABLE[chars[nextPos]];
            // A padded group is accepted in one of two shapes: data char then '=', or '=' twice.
            // '=' followed by a data char fails the both-padding check below.
            if ((chars[pos] == '=') || (chars[(pos + 1)] == '=')) {
                if ((!isPadding(chars[pos])) && (isPadding(chars[(pos + 1)]))) {
                    int sextet3 = DECODE_TABLE[chars[pos]];
                    // The unused low 2 bits of the third sextet must be zero, so only the
                    // canonical encoding of two bytes is accepted.
                    if ((sextet3 & 0x3) != 0) {
                        return null;
                    }
                    byte[] result = new byte[outIndex + 2];
                    System.arraycopy(decoded, 0, result, 0, outIndex);
                    result[outIndex] = (byte) (sextet1 << 2 | sextet2 >> 4);
                    result[(outIndex + 1)] = (byte) ((sextet2 & 0xF) << 4 | sextet3 >> 2 & 0xF);
                    return result;
                }
                if ((!isPadding(chars[(pos)])) || (!isPadding(chars[(pos + 1)]))) {
                    return null;
                }
                // The low 4 bits of sextet2 must likewise be zero. For "TQ==", the sextets are 19
                // and 16, giving (19 << 2) | (16 >> 4) = 77, and 16 & 0xF is 0.
                if ((sextet2 & 0xF) != 0) {
                    return null;
                }
                byte[] result = new byte[outIndex + 1];
                System.arraycopy(decoded, 0, result, 0, outIndex);
                result[outIndex] = (byte) (sextet1 << 2 | sextet2 >> 4);
                return result;
            } else if (isValidChar(chars[pos]) && isValidChar(chars[(pos + 1)])) {
                // An unpadded final group has both trailing chars in the alphabet, so all
                // 3*groupCount bytes are used and the buffer is returned as is.
                int sextet3 = DECODE_TABLE[chars[pos]];
                int sextet4 = DECODE_TABLE[chars[(pos + 1)]];
                decoded[outIndex] = (byte) ((sextet1 << 2) | (sextet2 >> 4));
                decoded[(outIndex + 1)] = (byte) (((sextet2 & 0xF) << 4) | ((sextet3 >> 2) & 0xF));
                decoded[(outIndex + 2)] = (byte) (sextet4 | (sextet3 << 6));
                return decoded;
            } else {
                return null;
            }
        }
    }

}
