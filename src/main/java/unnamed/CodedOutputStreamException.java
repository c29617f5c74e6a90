/*
 * IOException for output to a flat byte array that runs out of space; two constructors keep the
 * IndexOutOfBoundsException as the cause, and the third takes any message.
 */
package unnamed;

import java.io.IOException;

public final class CodedOutputStreamException extends IOException {
    public CodedOutputStreamException(IndexOutOfBoundsException indexOutOfBoundsException) {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.", indexOutOfBoundsException);
    }

    public CodedOutputStreamException(String str, IndexOutOfBoundsException indexOutOfBoundsException) {
        // The caller's detail follows ": ", so "abc" yields the fixed text followed by ": abc".
        super("CodedOutputStream was writing to a flat byte array and ran out of space.: ".concat(str), indexOutOfBoundsException);
    }

    public CodedOutputStreamException(String str) {
        super(str);
    }
}
