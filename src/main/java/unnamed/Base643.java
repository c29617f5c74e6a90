/*
 * Converts between bytes and base-64 text using the lookup tables in Base64Tables. decode runs a
 * state machine over each character, with a fast path for four characters at a time while it sits
 * at a group boundary. It reports malformed input by logging and returning null. encode writes
 * each full three-byte group as four characters, then pads a one- or two-byte tail with '='.
 */
package unnamed;

import java.nio.charset.Charset;

public abstract class Base643 {
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] decode(String str) {
        byte[] bytes = str.getBytes(UTF8);
        int length = bytes.length;
        // Upper bound on the output size, since four characters give three bytes: length 4 gives 3
        // and length 3 gives 2. Skipped characters or padding leave the array partly unused, and
        // it is trimmed at the end.
        int capacity = length * 3 / 4;
        byte[] out = new byte[capacity];
        int[] table = Base64Tables.decodeTable;
        int pos = 0;
        // state counts the data characters of the current group, from 0 to 3. State 4 means one
        // '=' came after two characters and a second '=' is required. State 5 means padding is
        // complete and only skippable characters may follow.
        int state = 0;
        // word takes in six bits for each data character, so after three characters it holds 18
        // bits.
        int word = 0;
        int outPos = 0;
        while (true) {
            input: {
                if (pos < length) {
                    if (state == 0) {
                        // Fast path: decode whole groups of four characters at once.
                        while (true) {
                            int groupEnd = pos + 4;
                            if (groupEnd <= length) {
                                word = table[bytes[pos] & 0xff] << 18 | table[bytes[pos + 1] & 0xff] << 12
                                        | table[bytes[pos + 2] & 0xff] << 6 | table[bytes[pos + 3] & 0xff];
                                // Any negative table entry makes the combined word negative,
                                // because its sign bit survives the shift and OR. So a group is
                                // written only when all four characters are data, and otherwise
                                // the slow path below handles it one character at a time.
                                if (word >= 0) {
                                    out[outPos + 2] = (byte) word;
                                    out[outPos + 1] = (byte) (word >> 8);
                                    out[outPos] = (byte) (word >> 16);
                                    outPos += 3;
                                    pos = groupEnd;
                                    continue;
                                }
                            }
                            if (pos >= length) {
                                break input;
                            }
                            break;
                        }
                    }
                    int next = pos + 1;
                    // -1 marks skippable characters, -2 the '=' padding
                    int value = table[bytes[pos] & 0xff];
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                if (state != 3) {
                                    if (state != 4) {
                                        if (state == 5 && value != -1) {
                                            break;
                                        }
                                    } else if (value == -2) {
                                        state++;
                                    } else if (value != -1) {
                                        break;
                                    }
                                } else if (value >= 0) {
                                    value |= word << 6;
                                    out[outPos + 2] = (byte) value;
                                    out[outPos + 1] = (byte) (value >> 8);
                                    out[outPos] = (byte) (value >> 16);
                                    outPos += 3;
                                    state = 0;
                                    word = value;
                                } else if (value == -2) {
                                    // '=' after three characters: the 18 bits hold two bytes, the
                                    // top 8 at word >> 10 and the next 8 at word >> 2, and the low
                                    // 2 bits are dropped.
                                    out[outPos + 1] = (byte) (word >> 2);
                                    out[outPos] = (byte) (word >> 10);
                                    outPos += 2;
                                    state = 5;
                                } else if (value != -1) {
                                    break;
                                }
                            } else if (value < 0) {
                                if (value == -2) {
                                    // '=' after two characters: the 12 bits give one byte at word
                                    // >> 4, and state 4 then requires a second '='.
                                    out[outPos] = (byte) (word >> 4);
                                    state = 4;
                                    outPos++;
                                } else if (value != -1) {
                                    break;
                                }
                            } else {
                                value |= word << 6;
                                state++;
                                word = value;
                            }
                        } else if (value < 0) {
                            if (value != -1) {
                                break;
                            }
                        } else {
                            value |= word << 6;
                            state++;
                            word = value;
                        }
                    } else if (value < 0) {
                        if (value != -1) {
                            break;
                        }
                    } else {
                        state++;
                        word = value;
                    }
                    pos = next;
                    continue;
                }
            }
            // End of input: flush the bytes of a partial group.
            if (state != 1) {
                if (state != 2) {
                    if (state != 3) {
                        if (state == 4) {
                            break;
                        }
                    } else {
                        // Unpadded tail: three characters give two bytes and two characters give
                        // one, the same as the padded cases.
                        int second = outPos + 1;
                        out[outPos] = (byte) (word >> 10);
                        outPos += 2;
                        out[second] = (byte) (word >> 2);
                    }
                } else {
                    out[outPos] = (byte) (word >> 4);
                    outPos++;
                }
                // Padded input stops short of capacity: four characters ending in '=' fill 2 of 3
                // bytes, so a trimmed copy is returned.
                if (outPos == capacity) {
                    return out;
                }
                byte[] trimmed = new byte[outPos];
                System.arraycopy(out, 0, trimmed, 0, outPos);
                return trimmed;
            }
            break;
        }
        Logger2.error("bad base-64");
        return null;
    }

    public static byte[] encode(byte[] data) {
        int length = data.length;
        byte[] table = Base64Tables.encodeTable;
        // Output size is four characters for each started group of three bytes: 4 bytes give 8, 3
        // give 4 and 0 give an empty array.
        int fullSize = length / 3 * 4;
        byte[] out = new byte[length % 3 > 0 ? fullSize + 4 : fullSize];
        int pos = 0;
        int outPos = 0;
        int lineGroups = -1;
        while (true) {
            int next = pos + 3;
            if (next > length) {
                break;
            }
            int high = (data[pos] & 0xff) << 16 | (data[pos + 1] & 0xff) << 8;
            // pos now points at the third byte of the group, whose bits join the first two to form
            // 24 bits.
            pos += 2;
            int group = data[pos] & 0xff | high;
            out[outPos] = table[group >> 18 & 0x3f];
            out[outPos + 1] = table[group >> 12 & 0x3f];
            out[outPos + 2] = table[group >> 6 & 0x3f];
            out[outPos + 3] = table[group & 0x3f];
            int afterGroup = outPos + 4;
            if (--lineGroups == 0) {
                outPos += 5;
                out[afterGroup] = 10;
                lineGroups = 19;
            } else {
                outPos = afterGroup;
            }
            pos = next;
        }
        // 61 is the '=' padding character
        if (pos == length - 1) {
            int bits = (data[pos] & 0xff) << 4;
            out[outPos] = table[bits >> 6 & 0x3f];
            int padPos = outPos + 2;
            out[outPos + 1] = table[bits & 0x3f];
            outPos += 3;
            out[padPos] = 61;
            out[outPos] = 61;
            return out;
        }
        // Two bytes left: 16 bits shifted left by 2 make 18 bits, which give three characters and
        // one '='. For empty input neither tail test matches, since pos 0 equals neither -1 nor
        // -2.
        length -= 2;
        if (pos == length) {
            int bits = (data[pos] & 0xff) << 10;
            int combined = (data[pos + 1] & 0xff) << 2 | bits;
            out[outPos] = table[combined >> 12 & 0x3f];
            int lastPos = outPos + 2;
            out[outPos + 1] = table[combined >> 6 & 0x3f];
            outPos += 3;
            out[lastPos] = table[combined & 0x3f];
            out[outPos] = 61;
        }
        return out;
    }
}
