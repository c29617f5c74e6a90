/*
 * Invalid-argument exception for parse failures, with a message-only constructor and a
 * message-plus-cause constructor.
 */
package unnamed;

public final class ParseFailureException extends InvalidArgumentException {
    public ParseFailureException (final String message) { super(message); }
	public ParseFailureException(String message, Throwable cause) { super(message, cause); }
}
