/*
 * Wraps a byte array as a ByteSequence whose size is the array length and whose bytes start at
 * offset zero. Equality is content-based: sizes are checked first, then cached hashes reject
 * mismatches cheaply when both are known, and finally the bytes are compared one by one.
 */
package unnamed;

import java.util.Iterator;

public class ByteArrayString extends ByteSequence {
    public final byte[] bytes;

    public ByteArrayString(byte[] bArr) {
        this.hash = 0;
        // Dereferences the array so a null argument fails here rather than on first use.
        bArr.getClass();
        this.bytes = bArr;
    }

    @Override // unnamed.ByteSequence
    public byte getByte(int i) {
        return this.bytes[i];
    }

    @Override // unnamed.ByteSequence
    public void copyTo(int i, byte[] bArr) {
        // Copies the first i bytes of the backing array into the start of bArr; i must not exceed
        // either array's length, or arraycopy throws.
        System.arraycopy(this.bytes, 0, bArr, 0, i);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ByteSequence) || size() != ((ByteSequence) obj).size()) {
            return false;
        }
        if (size() == 0) {
            return true;
        }
        if (!(obj instanceof ByteArrayString)) {
            // Lets another ByteSequence type decide, using its own way of reading bytes.
            return obj.equals(this);
        }
        ByteArrayString byteArrayString = (ByteArrayString) obj;
        int i4 = this.hash;
        int i5 = byteArrayString.hash;
        // A zero hash means it has not been computed yet, so only differing computed hashes rule out equality
        if (i4 == 0 || i5 == 0 || i4 == i5) {
            int size = size();
            if (size > byteArrayString.size()) {
                throw new IllegalArgumentException("Length too large: " + size + size());
            }
            if (size <= byteArrayString.size()) {
                byte[] bArr = byteArrayString.bytes;
                int offset = offset() + size;
                int offset2 = offset();
                int offset3 = byteArrayString.offset();
                // Walks both arrays from their offsets; e.g. with size 3 and both offsets 0,
                // indices 0, 1 and 2 are compared and the first mismatch returns false.
                while (offset2 < offset) {
                    if (this.bytes[offset2] != bArr[offset3]) {
                        return false;
                    }
                    offset2++;
                    offset3++;
                }
                return true;
            }
            throw new IllegalArgumentException(DrawableFactory.labelBuilder(size, "Ran off end of other: 0, ", ", ").append(byteArrayString.size()).toString());
        }
        return false;
    }

    @Override // unnamed.ByteSequence, java.lang.Iterable
    public final Iterator iterator() {
        return new ByteSequenceIterator(this);
    }

    public int offset() {
        return 0;
    }

    public byte byteAt(int i) {
        return this.bytes[i];
    }

    @Override // unnamed.ByteSequence
    public int size() {
        return this.bytes.length;
    }
}
