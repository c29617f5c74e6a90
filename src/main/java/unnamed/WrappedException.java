/*
 * A RuntimeException that carries an integer code with the Throwable it wraps.
 */
package unnamed;

public final class WrappedException extends RuntimeException {
    public final int code;
    public final Throwable cause;

    public WrappedException(int code, Throwable cause) {
        super(cause);
        this.code = code;
        this.cause = cause;
    }

    @Override // java.lang.Throwable
    public final Throwable getCause() {
        return this.cause;
    }
}
