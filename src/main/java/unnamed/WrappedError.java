/*
 * Unchecked Error that only passes its message and cause to Error's constructor.
 */
package unnamed;

public final class WrappedError extends Error {
    public WrappedError(String message, Throwable cause) {
        super(message, cause);
    }
}
