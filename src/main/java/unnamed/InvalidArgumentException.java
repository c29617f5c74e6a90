/*
 * An IllegalArgumentException subtype carrying a message and, optionally, a cause, both passed
 * unchanged to the superclass.
 */
package unnamed;

public class InvalidArgumentException extends IllegalArgumentException {
    public InvalidArgumentException(String bardMessage) {
        super(bardMessage);
    }

    public InvalidArgumentException(String bardMessage, Throwable sad) {
        super(bardMessage, sad);
    }
}
