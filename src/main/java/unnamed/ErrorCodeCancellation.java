package unnamed;

import java.util.concurrent.CancellationException;

// CancellationException subclass carrying an int code.
public final class ErrorCodeCancellation extends CancellationException {
    public final int code;

    /**
     * No message is set, so the code is the only detail carried.
     */
    public ErrorCodeCancellation(int code) {
        this.code = code;
    }
}
